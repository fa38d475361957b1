package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.data.SafeJsonObject;

/**
 * A model that writes itself as JSON.
 */
public interface IDataModel {
    /**
     * Returns SafeJsonObject, unlike IRequestModel.getJson, which returns a plain JSONObject.
     */
    SafeJsonObject getJson();
}

package io.selvedex.sdk.eventqueue;

import io.selvedex.sdk.domain.model.IdType;

import org.json.JSONObject;

/**
 * The remote config's event sampling: a percentage kept per event key, over the hashed id type,
 * as {"id_type":"adid","probabilities":{"custom:purchase":50}}.
 */
public class SamplingConfig {
    public final JSONObject probabilities;
    public final IdType idType;

    public SamplingConfig(JSONObject probabilities, IdType idType) {
        this.probabilities = probabilities;
        this.idType = idType;
    }

    /**
     * A missing probabilities object becomes an empty one. id_type is never read, so the id type
     * is always ADID.
     */
    public static SamplingConfig fromJson(JSONObject json) {
        JSONObject probabilities = json.optJSONObject("probabilities");
        return new SamplingConfig(probabilities == null ? new JSONObject() : probabilities, IdType.ADID);
    }
}

/*
 * Holds the parameters of a growth scenario step, parsed from a branch parameter JSON string and
 * written back out under colon-separated abx:gf: keys. fromJSON reads the nested growth_scenario
 * object and returns null on any failure. getJson, toMap and toString all derive from the same
 * JSON output.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.SafeJsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class DfnGrowthEventParam implements IDataModel {

    public final String campaignId;
    public final int campaignRevisionNo;
    public final String stepId;
    public final String cycleTime;

    @Override
    public SafeJsonObject getJson() {
        try {
            SafeJsonObject data = new SafeJsonObject();
            data.put("abx:gf:campaign_id", campaignId);
            data.put("abx:gf:cycle_time", cycleTime);
            data.put("abx:gf:step_id", stepId);
            // A revision of -1, which is the default when fromJSON finds none, leaves the key out;
            // null strings are written as JSON null by SafeJsonObject.
            if (campaignRevisionNo != -1) {
                data.put("abx:gf:campaign_revision_no", campaignRevisionNo);
            }
            return data;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public DfnGrowthEventParam(String campaignId, int campaignRevisionNo, String stepId, String cycleTime) {
        this.campaignId = campaignId;
        this.campaignRevisionNo = campaignRevisionNo;
        this.stepId = stepId;
        this.cycleTime = cycleTime;
    }

    public static DfnGrowthEventParam fromJSON(String branchParameter) {
        try {
            JSONObject branchJSON = new JSONObject(branchParameter);
            // A missing or non-object growth_scenario throws, and the catch below turns that into
            // a null result.
            JSONObject dfnGrowthParameter = branchJSON.getJSONObject("growth_scenario");

            // optString yields an empty string, not null, when the campaign ID is absent, whereas
            // the step ID and cycle time below become null when absent or empty.
            String campaignId = dfnGrowthParameter.optString("abx_gf_campaign_id");
            int campaignRevisionNo = dfnGrowthParameter.optInt("abx_gf_campaign_revision_no", -1);
            String stepId = dfnGrowthParameter.optString("abx_gf_step_id").equals("")
                    ? null
                    : dfnGrowthParameter.optString("abx_gf_step_id");
            String cycleTime = dfnGrowthParameter.optString("abx_gf_cycle_time").equals("")
                    ? null
                    : dfnGrowthParameter.optString("abx_gf_cycle_time");

            return new DfnGrowthEventParam(
                    campaignId,
                    campaignRevisionNo,
                    stepId,
                    cycleTime
            );
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
        return null;
    }

    /** The parameters as a map that the caller may change. */
    public java.util.Map<String, Object> toMap() {
        // The map is built from a fresh getJson result, so a revision of -1 is absent from it and
        // null fields appear as JSON null.
        return io.selvedex.sdk.utils.CommonUtils.getMapFromJSONObject(getJson());
    }

    @Override
    public String toString() {
        try {
            return getJson().toString();
        } catch (Exception e) {
            // getJson() may rethrow a JSONException undeclared
            if (e instanceof JSONException) {
                return "";
            }
            throw e;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

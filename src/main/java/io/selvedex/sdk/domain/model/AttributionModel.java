/*
 * Builds the request body and URL for an attribution lookup from the stored ad ID, the stored app
 * key and a log ID. getJson and getUrlString read the DataRegistry each time they are called, so
 * they reflect storage at the moment of serialization rather than at construction. The body is
 * built with SafeJsonObject, so a missing ad ID or log ID is written as JSON null instead of the
 * key being left out.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.data.SafeJsonObject;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.eventqueue.IRequestModel;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONObject;

public class AttributionModel implements IRequestModel {

	/**
	 * These are the two keys that getJson writes to the request body.
	 */
	public static final String	REQUEST_LAST_OPEN_ID	= "log_id";
	public static final String	REQUEST_AD_ID			= "adid";

	/**
	 * These name JSON keys; neither getJson nor getUrlString references any of them.
	 */
	public static final String	RESPONSE_RESULT					= "result";
	public static final String	RESPONSE_I_REQUEST_TYPE			= "i_request_type";
	public static final String	RESPONSE_ATTRIBUTE_DATETIME		= "attribute_datetime";
	public static final String	RESPONSE_ATTRIBUTION_RESULT		= "attribution_result";
	public static final String	RESPONSE_ATTR_TYPE				= "attr_type";
	public static final String	RESPONSE_EVT_LOG_ID				= "evt_log_id";
	public static final String	RESPONSE_EVENT_DATETIME			= "event_datetime";
	public static final String	RESPONSE_M_COST				 	= "m_cost";
	public static final String	RESPONSE_M_COST_CURRENCY		= "m_cost_currency";
	public static final String	RESPONSE_M_MEDIA				= "m_media";
	public static final String	RESPONSE_M_KEYWORD				= "m_keyword";
	public static final String	RESPONSE_M_MATCH				= "m_match";
	public static final String	RESPONSE_M_PLACEMENT			= "m_placement";
	public static final String	RESPONSE_M_CAMPAIGN				= "m_campaign";
	public static final String	RESPONSE_M_ACCOUNT_ID			= "m_account_id";
	public static final String	RESPONSE_M_NETWORK				= "m_network";
	public static final String	RESPONSE_M_RANK					= "m_rank";
	public static final String	RESPONSE_M_CAMPAIGN_ID			= "m_campaign_id";
	public static final String	RESPONSE_M_ADGROUP_ID			= "m_adgroup_id";
	public static final String	RESPONSE_M_KEYWORD_ID			= "m_keyword_id";
	public static final String	RESPONSE_M_CAMPAIGN_TYPE		= "m_campaign_type";
	public static final String	RESPONSE_M_CONTRACT				= "m_contract";
	public static final String	RESPONSE_M_COST_MODEL			= "m_cost_model";
	public static final String	RESPONSE_M_CREATIVE				= "m_creative";
	public static final String	RESPONSE_M_AD_EXTENSION			= "m_ad_extension";
	public static final String	RESPONSE_TRACKER_ID				= "tracker_id";
	public static final String	RESPONSE_TRACKER_NAME			= "tracker_name";
	public static final String	RESPONSE_CAMPAIGN_ID			= "campaign_id";
	public static final String	RESPONSE_CAMPAIGN_NAME			= "campaign_name";
	public static final String	RESPONSE_PARTNER				= "partner";
	public static final String	RESPONSE_PARTNER_NAME			= "partner_name";
	public static final String	RESPONSE_ADTOUCH_DATETIME		= "adtouch_datetime";
	public static final String	RESPONSE_ADV_PLACEMENT			= "adv_placement";
	public static final String	RESPONSE_M_VIEW_SECOND			= "m_view_second";
	public static final String	RESPONSE_M_VIEW_PERCENT			= "m_view_percent";
	public static final String	RESPONSE_M_PLAY_SECOND			= "m_play_second";
	public static final String	RESPONSE_M_PLAY_PERCENT			= "m_play_percent";
	public static final String	RESPONSE_ADV_AD					= "adv_ad";
	public static final String	RESPONSE_ADV_ADGROUP			= "adv_adgroup";
	public static final String	RESPONSE_ADV_AGENCY				= "adv_agency";
	public static final String	RESPONSE_ADV_CAMPAIGN			= "adv_campaign";
	public static final String	RESPONSE_ADV_COST				= "adv_cost";
	public static final String	RESPONSE_ADV_COST_MODEL			= "adv_cost_model";
	public static final String	RESPONSE_ADV_CREATIVE			= "adv_creative";
	public static final String	RESPONSE_ADV_CURRENCY			= "adv_currency";
	public static final String	RESPONSE_ADV_KEYWORD			= "adv_keyword";
	public static final String	RESPONSE_M_PUBLISHER			= "m_publisher";
	public static final String	RESPONSE_M_SUB_PUBLISHER		= "m_sub_publisher";
	public static final String	RESPONSE_M_ADGROUP				= "m_adgroup";
	public static final String	RESPONSE_M_CAMPAIGN_GROUP		= "m_campaign_group";
	public static final String	RESPONSE_M_CAMPAIGN_GROUP_ID	= "m_campaign_group_id";
	public static final String	RESPONSE_M_AD					= "m_ad";
	public static final String	RESPONSE_UTM_SOURCE				= "utm_source";
	public static final String	RESPONSE_UTM_CAMPAIGN			= "utm_campaign";
	public static final String	RESPONSE_UTM_TERM				= "utm_term";
	public static final String	RESPONSE_UTM_CONTENT			= "utm_content";
	public static final String	RESPONSE_UTM_MEDIUM				= "utm_medium";
	public static final String	RESPONSE_FRAUD_REASON			= "fraud_reason";
	public static final String	RESPONSE_SERVER_DATETIME		= "server_datetime";

	/**
	 * An explicit log ID; when it is null or empty, getJson falls back to the last open ID held in
	 * storage.
	 */
	public String			logId;
	public DataRegistry	storage;

	public AttributionModel(String logId, DataRegistry storage) {
		this.logId = logId;
		this.storage = storage;
	}

	@Override
	public JSONObject getJson() {
		String adId = storage.getString(DataKey.STRING_ADID, null);
		String lastOpenId = storage.getString(DataKey.STRING_LAST_OPEN_ID, null);
		// Example: a logId of abc is sent as is, while an empty logId sends the stored last open
		// ID, which may itself be null.
		String lastOpenLogId = (CommonUtils.isNullOrEmpty(logId))? lastOpenId : logId;
		SafeJsonObject jsonObject = new SafeJsonObject();
		// SafeJsonObject.put maps null to JSONObject.NULL, so both keys are always present in the
		// body, even when storage has no value for them.
		jsonObject.put(REQUEST_AD_ID, adId);
		jsonObject.put(REQUEST_LAST_OPEN_ID, lastOpenLogId);
		return jsonObject;
	}

	@Override
	public String getUrlString() {
		// The app key is read from storage on every call and formatted into
		// Endpoints.attributionUrlFormat.
		String appKey = storage.getString(DataKey.STRING_APPKEY, null);
		return String.format(Endpoints.attributionUrlFormat, appKey);
	}
}

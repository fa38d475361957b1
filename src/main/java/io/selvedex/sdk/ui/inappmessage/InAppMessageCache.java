/*
 * Caches in-app message campaigns from a server response in a local SQLite database and picks
 * which one to show. insertApiResponse rebuilds the InAppMessage, Triggers and AvailableTime
 * tables from the JSON, keeps the CurrentFrequency counters and Image rows across refreshes, and
 * records checksum, expiry and response time in the DataRegistry. The lookup methods join Triggers
 * with InAppMessage, sort candidates by priority and update time, and return the first campaign
 * that passes isTimeAvailable and isCampaignIdFrequencyAvailable, built through getInAppMessage
 * and getImageInfo. Those checks also write: they clear the day mark and delete campaigns that
 * have ended or reached their per-user cap. Image files live in the app-private imageDir directory
 * and are removed together with their rows.
 */
package io.selvedex.sdk.ui.inappmessage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import io.selvedex.sdk.core.Try;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.domain.model.CampaignTrigger;
import io.selvedex.sdk.domain.model.DfnIAMTrigger;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no campaign data in memory; every call goes to the database through dbHelper, so each
 * result reflects the latest write made by any method here.
 */
public class InAppMessageCache {

    /**
     * Used to build the ContextWrapper that resolves the private imageDir directory when image
     * files are read or deleted.
     */
    public Context context;
    /**
     * Methods ask it for a readable or writable handle per statement instead of holding one
     * database handle in a field.
     */
    public InAppMessageDbHelper dbHelper;
    /**
     * Receives the checksum, minutes to expiry and last response time after each response, and
     * their reset in deleteAllData.
     */
    public DataRegistry preferences;

    /**
     * One helper per instance, built from the same context that later locates the image files.
     */
    public InAppMessageCache(final Context context, final DataRegistry preferences) {
        this.dbHelper = new InAppMessageDbHelper(context);
        this.preferences = preferences;
        this.context = context;
    }

    /**
     * Substring match on the serialized page_orientation array, so ["portrait","landscape"] yields
     * true here and in isLandscape; a null argument throws NullPointerException.
     */
    public static Boolean isPortrait(final String orientation) {
        return orientation.contains("portrait");
    }

    /**
     * Same substring rule as isPortrait, for the landscape flag.
     */
    public static Boolean isLandscape(final String orientation) {
        return orientation.contains("landscape");
    }

    /**
     * Applies one server response: parses data, replaces the per-campaign tables, then saves
     * checksum, expiry and response time. Throws JSONException when the text is not JSON or has no
     * data object, and also from getString or getJSONObject calls on malformed nested fields,
     * which can stop the loop after earlier campaigns were already written.
     */
    public void insertApiResponse(String responseStr) throws JSONException {
        // Collects every campaign_id seen in the response, including an empty one whose row is
        // never written, so the cleanup at the end keeps all listed campaigns.
        ArrayList<String> campaignIdArrayList = new ArrayList<>();

        JSONObject responseJson = new JSONObject(responseStr);
        JSONObject data = responseJson.getJSONObject("data");
        String status = data.optString("status");
        String checksum = data.optString("checksum");
        // optInt yields 0 when minutes_to_expiry is absent or not numeric.
        int expiredMinutes = data.optInt("minutes_to_expiry");

        // With an unchanged status, no table is touched. Only the checksum, expiry and response
        // time are refreshed, so the stored campaigns stay usable. The no-campaign checksum goes on
        // below, where the stored campaigns are removed.
        boolean isUnchanged = "unchanged".equals(status);
        if (isUnchanged) {
            AbxLog.d("insertApiResponse2Table: inAppMessage Campaign unchanged", true);
            preferences.putUnit(new DataItem(
                    DataKey.STRING_IN_APP_MESSAGE_CHECKSUM,
                    checksum,
                    5,
                    InAppMessageCache.class.getName(),
                    true));
            preferences.putUnit(new DataItem(
                            DataKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY,
                            expiredMinutes,
                            5,
                            InAppMessageCache.class.getName(),
                            true));
            preferences.putUnit(new DataItem(
                    DataKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME,
                    System.currentTimeMillis(),
                    5,
                    InAppMessageCache.class.getName(),
                    true));
            return;
        }

        // Try.attemptOr turns the exception thrown by getInAppMessages into an empty array, so the
        // clears below still run and the loop does nothing.
        JSONArray inAppMessageArray = (JSONArray) Try.attemptOr(() -> getInAppMessages(data), () -> new JSONArray());

        // Only these three tables are wiped; Image rows and CurrentFrequency counters stay, so a
        // returning campaign keeps its image file and its shown counts.
        deleteAllInAppMessages();
        deleteAllTriggers();
        deleteAllAvailableTimes();


        for (int i = 0; i < inAppMessageArray.length(); i++) {
            JSONObject inAppMessageObj = inAppMessageArray.optJSONObject(i);

            // Each missing sub-object falls back to an empty one, which makes the opt lookups
            // below yield null, empty or 0 instead of throwing.
            JSONObject contents = (JSONObject) Try.attemptOr(() -> getContents(inAppMessageObj), () -> new JSONObject());
            JSONObject frequencyCap = (JSONObject) Try.attemptOr(() -> getFrequencyCap(inAppMessageObj), () -> new JSONObject());
            JSONArray triggers = (JSONArray) Try.attemptOr(() -> getTriggersArray(inAppMessageObj), () -> new JSONArray());
            JSONArray availableTime = (JSONArray) Try.attemptOr(() -> getAvailableTimeArray(inAppMessageObj), () -> new JSONArray());

            // ext_config is optional; without it a null ExtConfig column is stored.
            JSONObject extConfigObj = inAppMessageObj.optJSONObject("ext_config");

            String startDateTime = inAppMessageObj.optString("start_datetime");
            // A start of 0 and an end of -1 are treated below as failed conversions of these
            // strings.
            long startDateTimeLong = ConditionUtils.toStartDateTimeMillis(startDateTime);

            String endDateTime = inAppMessageObj.optString("end_datetime");
            long endDateTimeLong = ConditionUtils.toEndDateTimeMillis(endDateTime);

            String lastUpdatedDateTime = inAppMessageObj.optString("last_updated_datetime");
            long lastUpdatedDateTimeLong = 0;
            // A fresh formatter per campaign; empty text or a parse failure leaves
            // lastUpdatedDateTimeLong at 0.
            SimpleDateFormat simpleDateFormatTemp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", Locale.US);
            try {
                Date dateTemp = simpleDateFormatTemp.parse(lastUpdatedDateTime);
                if (dateTemp != null) {
                    lastUpdatedDateTimeLong = dateTemp.getTime();
                }
            } catch (ParseException pe) {
                AbxLog.w("getLastUpdatedDateTimeLong: parse Error", true);
            }

            // Added before the validity checks, so a campaign whose row is skipped is still not
            // treated as removed by the final cleanup.
            campaignIdArrayList.add(inAppMessageObj.optString("campaign_id"));

            if (startDateTimeLong == 0 || endDateTimeLong == -1 || lastUpdatedDateTimeLong == 0) {
                AbxLog.d("insertApiResponse2Table: DateTime Parse Error", true);
                return;
            }

            String campaignId = inAppMessageObj.optString("campaign_id");
            // An empty campaign_id writes no row at all.
            if (!campaignId.equals("")) {
                // The flags come from page_orientation; a missing array gives false for both, and
                // getInAppMessage then never returns this campaign because it selects on these
                // flags.
                boolean isPortraitAvailable = ((Boolean) (Try.attempt(() -> getPageOrientationArray(inAppMessageObj)).map(JSONArray::toString).map(InAppMessageCache::isPortrait)
                        .orElse(false))).booleanValue();
                boolean isLandscapeAvailable = ((Boolean) (Try.attempt(() -> getPageOrientations(inAppMessageObj)).map(JSONArray::toString).map(InAppMessageCache::isLandscape)
                        .orElse(false))).booleanValue();

                String externalAttr;
                // ext_attr and the contents fields below are stored as JSON text, or null when
                // absent.
                if (inAppMessageObj.optJSONObject("ext_attr") == null) {
                    externalAttr = null;
                } else {
                    externalAttr = inAppMessageObj.getJSONObject("ext_attr").toString();
                }

                int timezoneOffset = inAppMessageObj.optInt("timezone_offset");

                String timezoneType = inAppMessageObj.optString("timezone_type");

                String type = inAppMessageObj.optString("type");

                String layout = inAppMessageObj.optString("layout");

                String bgColor;
                // When bg_style exists, getString requires both bg_color and overlay_color; a
                // missing one throws JSONException out of insertApiResponse.
                if (contents.optJSONObject("bg_style") == null) {
                    bgColor = null;
                } else {
                    bgColor = contents.getJSONObject("bg_style").getString("bg_color");
                }

                String overlayColor;
                if (contents.optJSONObject("bg_style") == null) {
                    overlayColor = null;
                } else {
                    overlayColor = contents.getJSONObject("bg_style").getString("overlay_color");
                }

                String contentsText;
                if (contents.optJSONObject("text") == null) {
                    contentsText = null;
                } else {
                    contentsText = contents.getJSONObject("text").toString();
                }

                String contentsButtons;
                if (contents.optJSONArray("buttons") == null) {
                    contentsButtons = null;
                } else {
                    contentsButtons = contents.getJSONArray("buttons").toString();
                }

                String defaultCloseButtonColor;
                // Unlike bg_style, the close-button colours use optString, so a missing colour
                // stores an empty string instead of failing.
                if (contents.optJSONObject("default_close_button") == null) {
                    defaultCloseButtonColor = null;
                } else {
                    defaultCloseButtonColor = contents.getJSONObject("default_close_button").optString("color");
                }

                String defaultCloseButtonBgColor;
                if (contents.optJSONObject("default_close_button") == null) {
                    defaultCloseButtonBgColor = null;
                } else {
                    defaultCloseButtonBgColor = contents.getJSONObject("default_close_button").optString("bg_color");
                }

                String stickyBannerOption = contents.optJSONObject("sticky_banner_option") == null ?
                        null : contents.getJSONObject("sticky_banner_option").toString();

                String scrollableImageOption = contents.optJSONObject("scrollable_image_option") == null ?
                        null : contents.getJSONObject("scrollable_image_option").toString();

                // Absent caps become 0 through optInt, and isCampaignIdFrequencyAvailable treats a
                // 0 cap as unlimited.
                int perSession = frequencyCap.optInt("per_session");
                int perUser = frequencyCap.optInt("per_user");
                // When per_period exists, getInt requires both numbers; without it both are 0 and
                // the period cap is never checked.
                int period_in_minutes = frequencyCap.optJSONObject("per_period") == null ?
                        0 : frequencyCap.getJSONObject("per_period").getInt("period_in_minutes");
                int per_period = frequencyCap.optJSONObject("per_period") == null ?
                        0 : frequencyCap.getJSONObject("per_period").getInt("per_period");

                // New rows start with no unavailable day; isTimeAvailable compares the current
                // weekday against these two columns.
                int unavailableTime = 0;
                String unavailableDay = "";

                String configuration = extConfigObj == null ? null : extConfigObj.toString();

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("CampaignId", campaignId);
                values.put("PortraitAvailable", isPortraitAvailable ? 1 : 0);
                values.put("LandscapeAvailable", isLandscapeAvailable ? 1 : 0);
                values.put("ExternalAttr", externalAttr);
                values.put("TimezoneOffset", timezoneOffset);
                values.put("TimezoneType", timezoneType);
                values.put("Type", type);
                values.put("Layout", layout);
                values.put("BgStyleBgColor", bgColor);
                values.put("BgStyleOverlayColor", overlayColor);
                values.put("ContentsText", contentsText);
                values.put("ContentsButtons", contentsButtons);
                values.put("DefaultCloseButtonColor", defaultCloseButtonColor);
                values.put("DefaultCloseButtonBgColor", defaultCloseButtonBgColor);
                values.put("StickyBannerOption", stickyBannerOption);
                values.put("ScrollableImageOption", scrollableImageOption);
                values.put("FrequencyCapPerSession", perSession);
                values.put("FrequencyCapPerUser", perUser);
                values.put("FrequencyCapForPeriodInMinutes", period_in_minutes);
                values.put("FrequencyCapForPeriodPerPeriod", per_period);
                values.put("StartDateTime", startDateTimeLong);
                values.put("EndDateTime", endDateTimeLong);
                values.put("LastUpdatedTime", lastUpdatedDateTimeLong);
                values.put("UnavailableDay", unavailableDay);
                values.put("UnavailableTime", unavailableTime);
                values.put("ExtConfig", configuration);

                // CONFLICT_REPLACE replaces an existing row that conflicts under the table's
                // constraints; a failure returns -1 and is only logged.
                long newRowId = db.insertWithOnConflict("InAppMessage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                AbxLog.d(newRowId == -1 ? "Insert to InAppMessageTable fail" : "Insert Success, newRowId in InAppMessageTable : " + newRowId, true);

                // Every trigger of the campaign is stored, whatever its type; only inappevent
                // triggers are read back by the two lookup methods.
                for (int j = 0; j < triggers.length(); j++) {
                    JSONObject trigger = triggers.getJSONObject(j);
                    String eventName = trigger.optString("evt");
                    String triggerType = trigger.optString("type");
                    int priority = trigger.optInt("priority");

                    // optString returns a nested object as its JSON text and an absent key as an
                    // empty string; getInAppMessageByTrigger reads it back into CampaignTrigger.
                    String evt_properties = trigger.optString("evt_properties");

                    SQLiteDatabase triggerDb = dbHelper.getWritableDatabase();
                    ContentValues triggerValues = new ContentValues();
                    triggerValues.put("CampaignId", campaignId);
                    triggerValues.put("Type", triggerType);
                    triggerValues.put("EventName", eventName);
                    triggerValues.put("Priority", priority);
                    triggerValues.put("evt_properties", evt_properties);

                    long newTriggerRowId = triggerDb.insertWithOnConflict("Triggers", null, triggerValues, SQLiteDatabase.CONFLICT_REPLACE);
                    AbxLog.d(newTriggerRowId == -1 ? "Insert to TriggersTable fail" : "Insert Success, newRowId in TriggersTable : " + newTriggerRowId, true);
                }

                // No available_time entries means always available: the single 'all' row matches
                // the Day = 'all' branch of the query in isTimeAvailable at any minute.
                if (availableTime.length() == 0) {
                    insertAvailableTime(campaignId, "all", 0, 0);
                } else {
                    // Each entry expands into one row per listed day with the same window; e.g.
                    // two days with start_min 540 and end_min 1080 give two rows, each covering
                    // 09:00 to 18:00.
                    for (int k = 0; k < availableTime.length(); k++) {
                        JSONObject availableTimeUnit = availableTime.getJSONObject(k);
                        JSONArray daysArr = availableTimeUnit.getJSONArray("days");
                        for (int l = 0; l < daysArr.length(); l++) {
                            insertAvailableTime(campaignId, daysArr.getString(l), availableTimeUnit.getInt("start_min"), availableTimeUnit.getInt("end_min"));
                        }
                    }
                }

                // A zeroed CurrentFrequency row is added only for a campaign that has none, so
                // counts from earlier responses are not reset by a refresh.
                String frequencyQuery = "SELECT * FROM CurrentFrequency WHERE CampaignId = ?";
                AbxLog.d("isCurrentFrequencyExistQuery: " + frequencyQuery, true);
                Cursor frequencyCursor = dbHelper.getReadableDatabase().rawQuery(frequencyQuery, new String[]{inAppMessageObj.getString("campaign_id")});
                boolean isCurrentFrequencyExist = frequencyCursor.moveToNext();
                CommonUtils.close(frequencyCursor);

                if (!isCurrentFrequencyExist) {
                    insertCurrentFrequency(campaignId, 0, 0, 0, 0);
                }

                // An image row is rewritten only when the URL changed; getImageUrl returns an
                // empty string when no row exists, so a new campaign always gets one.
                if (isPortraitAvailable) {
                    if (contents.optJSONObject("image") != null) {
                        // When an image object exists, its url object must hold the orientation
                        // key, or getString throws JSONException.
                        String imagePortraitUrl = contents.getJSONObject("image").getJSONObject("url").getString("portrait");

                        if (!getImageUrl(inAppMessageObj.getString("campaign_id"), "portrait").equals(imagePortraitUrl)) {
                            deleteImageWithOrientation(inAppMessageObj.getString("campaign_id"), "portrait");
                            String portraitImageClickAction = contents.getJSONObject("image").optJSONObject("click_action") == null ?
                                    null : contents.getJSONObject("image").getJSONObject("click_action").toString();
                            // The path "no_image" marks a row with no stored file: getImageInfo
                            // then gives a null bitmap and deleteImageFile leaves storage
                            // untouched. IsFirstShow starts as 0.
                            insertImage(campaignId, "portrait", imagePortraitUrl, "no_image", portraitImageClickAction, false);
                        }
                    }
                }

                if (isLandscapeAvailable) {
                    if (contents.optJSONObject("image") != null) {
                        String imageLandscapeUrl = contents.getJSONObject("image").getJSONObject("url").getString("landscape");

                        if (!getImageUrl(inAppMessageObj.getString("campaign_id"), "landscape").equals(imageLandscapeUrl)) {
                            deleteImageWithOrientation(inAppMessageObj.getString("campaign_id"), "landscape");
                            String landscapeImageClickAction = contents.getJSONObject("image").optJSONObject("click_action") == null ?
                                    null : contents.getJSONObject("image").getJSONObject("click_action").toString();

                            insertImage(campaignId, "landscape", imageLandscapeUrl, "no_image", landscapeImageClickAction, false);
                        }
                    }
                }
            }
        }

        // Saved only after the loop, so a response that throws partway leaves the previously saved
        // checksum and expiry in place.
        preferences.putUnit(new DataItem(
                DataKey.STRING_IN_APP_MESSAGE_CHECKSUM,
                checksum,
                5,
                InAppMessageCache.class.getName(),
                true));
        preferences.putUnit(new DataItem(
                DataKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY,
                expiredMinutes,
                5,
                InAppMessageCache.class.getName(),
                true));

        preferences.putUnit(new DataItem(
                DataKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME,
                System.currentTimeMillis(),
                5,
                InAppMessageCache.class.getName(),
                true));

        // Campaigns that are no longer in the response are removed completely
        Cursor currentFrequencyCursor = dbHelper.getReadableDatabase().rawQuery("SELECT CampaignId FROM CurrentFrequency", null);
        // CurrentFrequency serves as the list of known campaigns because its rows survive the
        // table wipe above; deleteCurrentFrequency clears every table and the image files of each
        // campaign absent from this response.
        try {
            while (currentFrequencyCursor.moveToNext()) {
                String loadedCampaignId = currentFrequencyCursor.getString(currentFrequencyCursor.getColumnIndex("CampaignId"));
                if (!campaignIdArrayList.contains(loadedCampaignId)) {
                    deleteCurrentFrequency(loadedCampaignId);
                }
            }
        } finally {
            CommonUtils.close(currentFrequencyCursor);
        }
    }

    /**
     * Returns the first campaign triggered by eventName that exists for the orientation, lies in
     * its time window and is under its caps, or null; candidates are tried in sortCampaignIds
     * order.
     */
    public DfnInAppMessage getInAppMessageByEventName(String eventName, boolean isPortrait) {
        // Keyed by campaign, so when one campaign has several matching trigger rows the last row
        // read sets its priority.
        HashMap<String, Pair<Long, Long>> triggerEventMap = new HashMap<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT Triggers.CampaignId, Triggers.Priority, InAppMessage.LastUpdatedTime FROM Triggers " +
                "JOIN InAppMessage ON Triggers.CampaignId = InAppMessage.CampaignId " +
                "WHERE Triggers.EventName = ?" +
                " AND Triggers.Type = 'inappevent'";
        AbxLog.d("getCampaignIdFromTriggerEventName query:" + query, true);

        // Only inappevent triggers count, and the join drops any trigger whose campaign row has
        // been deleted.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(eventName)});
        while (cursor.moveToNext()) {
            String campaignId = cursor.getString(cursor.getColumnIndex("CampaignId"));
            long priority = cursor.getLong(cursor.getColumnIndex("Priority"));
            long lastUpdatedTime = cursor.getLong(cursor.getColumnIndex("LastUpdatedTime"));
            triggerEventMap.put(campaignId, new Pair<>(priority, lastUpdatedTime));
        }
        CommonUtils.close(cursor);

        ArrayList<String> sortedCampaignIdList = sortCampaignIds(triggerEventMap);

        // isTimeAvailable runs first and may delete an expired campaign; a campaign without the
        // orientation is skipped, and one over its caps falls through to the next candidate.
        for (String campaignId : sortedCampaignIdList) {
            if (isTimeAvailable(campaignId)) {
                DfnInAppMessage inAppMessage = getInAppMessage(campaignId, isPortrait);
                if (inAppMessage == null) {
                    AbxLog.d("getInAppMessageByCampaignId Fail, campaignId = " + campaignId, true);
                    continue;
                }
                if (isCampaignIdFrequencyAvailable(campaignId)) {
                    AbxLog.d("getInAppMessageByCampaignId Success, campaignId = " + campaignId, true);
                    return inAppMessage;
                }
            }
        }
        AbxLog.d("getInAppMessageByCampaignId Fail, No Valid InAppMessage", true);

        return null;
    }

    /**
     * Like getInAppMessageByEventName, but keeps each trigger row and filters them by the event
     * properties before the time and cap checks.
     */
    public DfnInAppMessage getInAppMessageByTrigger(String name, JSONObject properties, boolean isPortrait) {

        // Keys depend on CampaignTrigger's equality; the pair repeats priority and update time so
        // the shared ordering can be applied.
        HashMap<CampaignTrigger, Pair<Long, Long>> triggers = new HashMap<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT Triggers.CampaignId, Triggers.Type, Triggers.EventName, Triggers.Priority, Triggers.evt_properties, InAppMessage.LastUpdatedTime FROM Triggers " +
                "JOIN InAppMessage ON Triggers.CampaignId = InAppMessage.CampaignId " +
                "WHERE Triggers.EventName = ?" +
                " AND Triggers.Type = 'inappevent'";
        AbxLog.d("getTriggersByEventName query:" + query, true);

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(name)});
        while (cursor.moveToNext()) {
            CampaignTrigger trigger = new CampaignTrigger(
                    cursor.getString(cursor.getColumnIndex("CampaignId")),
                    cursor.getString(cursor.getColumnIndex("Type")),
                    cursor.getString(cursor.getColumnIndex("EventName")),
                    cursor.getInt(cursor.getColumnIndex("Priority")),
                    cursor.getString(cursor.getColumnIndex("evt_properties")),
                    cursor.getLong(cursor.getColumnIndex("LastUpdatedTime")));


            triggers.put(trigger, new Pair<>(
                    cursor.getLong(cursor.getColumnIndex("Priority")),
                    cursor.getLong(cursor.getColumnIndex("LastUpdatedTime"))));
        }
        CommonUtils.close(cursor);

        ArrayList<CampaignTrigger> sortedTriggersList = sortTriggers(triggers);

        // Null when no trigger exists for the event; the next check gives null when none matches
        // the given properties.
        if (CommonUtils.isNullOrEmpty(sortedTriggersList)) {
            return null;
        }

        ArrayList<CampaignTrigger> correctTriggers = new ArrayList<>();
        for (CampaignTrigger trigger : sortedTriggersList) {
            if (trigger.matchesProperties(properties)) {
                correctTriggers.add(trigger);
            }
        }
        if (CommonUtils.isNullOrEmpty(correctTriggers)) {
            return null;
        }
        // The first trigger whose campaign passes both checks decides the result; getInAppMessage
        // can still return null here when the campaign lacks the orientation, and later triggers
        // are then not tried.
        for (CampaignTrigger trigger : correctTriggers) {
            String campaignId = trigger.campaignId;
            if (isTimeAvailable(campaignId) && isCampaignIdFrequencyAvailable(campaignId)) {
                return getInAppMessage(campaignId, isPortrait);
            }
        }

        return null;
    }

    // Higher priority first, then the most recently updated
    public static int compareCampaignEntries(HashMap<String, Pair<Long, Long>> map, String campaignId1, String campaignId2) {
        // Example: (priority 2, updated 100) against (2, 200) returns 1, so the newer entry sorts
        // first; (3, x) against (1, y) returns -1, so priority 3 sorts first. Equal pairs return
        // -1 or 1, never 0.
        Pair<Long, Long> pair1 = map.get(campaignId1);
        Pair<Long, Long> pair2 = map.get(campaignId2);

        if (pair1 != null && pair2 != null) {
            if (pair1.first.equals(pair2.first)) {
                return pair1.second < pair2.second ? 1 : -1;
            } else {
                return pair1.first < pair2.first ? 1 : -1;
            }
        }

        // Reached only when a key is missing from the map; the first argument is then placed after
        // the second.
        AbxLog.e("sorMapByValue null value error", true);

        return 1;
    }


    /**
     * Same ordering as compareCampaignEntries, applied to trigger keys: higher priority first,
     * newer update time on ties.
     */
    public static int compareTriggerEntries(HashMap<CampaignTrigger, Pair<Long, Long>> map, CampaignTrigger a, CampaignTrigger b) {
        Pair<Long, Long> pair1 = map.get(a);
        Pair<Long, Long> pair2 = map.get(b);

        if (pair1 != null && pair2 != null) {
            if (pair1.first.equals(pair2.first)) {
                return pair1.second < pair2.second ? 1 : -1;
            } else {
                return pair1.first < pair2.first ? 1 : -1;
            }
        }

        AbxLog.e("sorMapByValue null value error", true);

        return 1;
    }

    /**
     * Sorts a copy of the keys; the map is only read by the comparator, never changed.
     */
    public ArrayList<String> sortCampaignIds(HashMap<String, Pair<Long, Long>> map) {
        ArrayList<String> keySet = new ArrayList<>(map.keySet());
        Collections.sort(keySet, (first, second) -> compareCampaignEntries(map, first, second));

        return keySet;
    }

    public ArrayList<CampaignTrigger> sortTriggers(HashMap<CampaignTrigger, Pair<Long, Long>> map) {
        ArrayList<CampaignTrigger> keySet = new ArrayList<>(map.keySet());
        Collections.sort(keySet, (first, second) -> compareTriggerEntries(map, first, second));

        return keySet;
    }

    /**
     * True when the campaign row exists, today is not its marked unavailable day, now lies between
     * start and end, and an AvailableTime row covers the current day and minute. Each failed
     * condition is thrown and caught as a false result.
     */
    public boolean isTimeAvailable(String campaignId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT TimezoneOffset, TimezoneType, StartDateTime, EndDateTime, UnavailableDay, UnavailableTime FROM InAppMessage WHERE CampaignId = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(campaignId)});
        boolean isAvailable;
        try {
            // A missing campaign row also counts as unavailable.
            if (!cursor.moveToNext()) {
                throw new Exception("isCampaignIdTimeAvailable: campaignId dateTime inAvailable");
            }

            long currentTime = System.currentTimeMillis();
            long startDateTime = cursor.getLong(cursor.getColumnIndex("StartDateTime"));
            long endDateTime = cursor.getLong(cursor.getColumnIndex("EndDateTime"));
            String timezoneType = cursor.getString(cursor.getColumnIndex("TimezoneType"));
            int timezoneOffset = cursor.getInt(cursor.getColumnIndex("TimezoneOffset"));
            String unavailableDay = cursor.getString(cursor.getColumnIndex("UnavailableDay"));
            long unavailableTime = cursor.getLong(cursor.getColumnIndex("UnavailableTime"));

            String strDay;
            String strTime;
            // Global campaigns use UTC shifted by timezone_offset hours, Local ones the device
            // zone; any other type is unavailable.
            if (timezoneType.equals("Global")) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE", Locale.ENGLISH);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Example with offset 9 at 23:30 UTC: the weekday is that of the next UTC day and
                // the minute is (1410 + 540) % 1440 = 510, i.e. 08:30. With offset -5 at 01:00 the
                // sum is 60 - 300 = -240, and the double modulo turns it into 1200.
                strDay = simpleDateFormat.format(System.currentTimeMillis() + (timezoneOffset * 3600 * 1000));
                // Minute of the day at the campaign's offset, kept within 0..1439
                strTime = Integer.toString(((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) + timezoneOffset * 60) % 1440 + 1440) % 1440);
            } else if (timezoneType.equals("Local")) {
                // Both the weekday and the minute come from the device default time zone.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE", Locale.ENGLISH);
                strDay = simpleDateFormat.format(System.currentTimeMillis());
                strTime = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
            } else {
                throw new Exception("isCampaignIdTimeAvailable: invalid timezoneOffset: " + timezoneOffset);
            }

            // A campaign marked unavailable for today's weekday stays blocked while the mark is
            // under two days old (172,800,000 ms).
            if (strDay.equals(unavailableDay) && unavailableTime + 2 * 24 * 3600 * 1000 > currentTime) {
                throw new Exception("isCampaignIdTimeAvailable: one day close ");
            }

            // Any call that gets past the mark clears it, so a later check is no longer blocked by
            // it even on the same weekday.
            updateUnavailableTime(campaignId, "", 0);

            // A campaign that has not started yet is kept and reported unavailable; a later call
            // can pass once the start time is reached.
            if (currentTime < startDateTime) {
                throw new Exception("isCampaignIdTimeAvailable: currentTimeMillis is earlier than startDateTime");
            }

            // An end of 0 means no end. A past end deletes the campaign's rows, counters and
            // images through deleteCurrentFrequency before returning false.
            if (endDateTime < currentTime && endDateTime != 0) {
                deleteCurrentFrequency(campaignId);
                throw new Exception("isCampaignIdTimeAvailable: currentTimeMillis over endDateTime");
            }

            // Stored days use "Thur" for Thursday
            if (strDay.equals("Thu")) {
                strDay = "Thur";
            }

            AbxLog.d("currentDay: " + strDay + ", currentMin: " + strTime, true);

            // Since AND binds tighter than OR, the bracket matches either a row for today whose
            // window includes the current minute, or any 'all' row. Bounds are inclusive: at
            // minute 600 a 540..1080 row matches, a 0..300 row does not.
            query = "SELECT * FROM AvailableTime WHERE AvailableTime.CampaignId = ?" +
                    " " +
                    " AND (AvailableTime.Day = '" + strDay +
                    "' AND AvailableTime.StartMin <= " + strTime +
                    " AND AvailableTime.EndMin >= " + strTime +
                    " OR AvailableTime.Day = 'all')";

            Cursor timeCursor = db.rawQuery(query, new String[]{String.valueOf(campaignId)});
            isAvailable = timeCursor.moveToNext();
            CommonUtils.close(timeCursor);
        } catch (Exception e) {
            AbxLog.w(e.toString(), true);
            isAvailable = false;
        } finally {
            CommonUtils.close(cursor);
        }

        return isAvailable;
    }

    /**
     * True when the campaign has a counter row, is under its per-session cap (filtered in SQL),
     * under its per-user cap and not blocked by a full running period; caps of 0 are unlimited.
     */
    public boolean isCampaignIdFrequencyAvailable(String campaignId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No row comes back once CurrentFrequencyCapPerSession reaches a nonzero
        // FrequencyCapPerSession, or when the campaign lacks either its message or its counter
        // row.
        String query = "SELECT FrequencyLastGroupCount, FrequencyLastGroupStartTime, CurrentFrequencyCapPerSession, CurrentFrequencyCapPerUser, FrequencyCapForPeriodInMinutes, FrequencyCapForPeriodPerPeriod, FrequencyCapPerUser, CurrentFrequencyCapPerUser FROM CurrentFrequency " +
                "JOIN InAppMessage ON CurrentFrequency.CampaignId = InAppMessage.CampaignId WHERE CurrentFrequency.CampaignId = ? " +
                " AND (CurrentFrequency.CurrentFrequencyCapPerSession  < InAppMessage.FrequencyCapPerSession OR InAppMessage.FrequencyCapPerSession = 0 )";

        AbxLog.d("isCampaignIdFrequencyAvailableQuery: " + query, true);

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(campaignId)});
        boolean isAvailable;
        try {
            if (!cursor.moveToNext()) {
                isAvailable = false;
                return isAvailable;
            }

            long lastGroupStartTime = cursor.getLong(cursor.getColumnIndex("FrequencyLastGroupStartTime"));
            int lastGroupStartCount = cursor.getInt(cursor.getColumnIndex("FrequencyLastGroupCount"));

            int currentFrequencyCapPerSession = cursor.getInt(cursor.getColumnIndex("CurrentFrequencyCapPerSession"));
            int currentFrequencyCapPerUser = cursor.getInt(cursor.getColumnIndex("CurrentFrequencyCapPerUser"));
            int currentCapPerUser = cursor.getInt(cursor.getColumnIndex("CurrentFrequencyCapPerUser"));
            int frequencyCapForPeriodInMinutes = cursor.getInt(cursor.getColumnIndex("FrequencyCapForPeriodInMinutes"));
            int frequencyCapForPeriodPerPeriod = cursor.getInt(cursor.getColumnIndex("FrequencyCapForPeriodPerPeriod"));
            int frequencyCapPerUser = cursor.getInt(cursor.getColumnIndex("FrequencyCapPerUser"));

            long currentTime = System.currentTimeMillis();

            // When the per-user cap is reached, the message, times, triggers and images are
            // deleted and the campaign is not available; the CurrentFrequency row is left.
            if (frequencyCapPerUser != 0) {
                // Example: a cap of 3 with 3 shows recorded blocks and deletes the campaign; 2
                // shows pass on to the period check.
                if (currentCapPerUser >= frequencyCapPerUser) {
                    AbxLog.d("isCampaignIdFrequencyAvailable: frequency perUser is invalid", true);
                    deleteInAppMessage(campaignId);
                    deleteAvailableTime(campaignId);
                    deleteTriggers(campaignId);
                    deleteImages(campaignId);
                    isAvailable = false;
                    return isAvailable;
                }
            }

            // Only a running period whose count already reached the limit blocks the campaign
            if (frequencyCapForPeriodPerPeriod != 0) {
                // End of the current period window; e.g. a group started at T with 60 minutes ends
                // at T + 3,600,000 ms. The 60L keeps the product in long arithmetic.
                long freqPeriodDateTime = lastGroupStartTime + frequencyCapForPeriodInMinutes * 60L * 1000;

                // Example: 3 of 3 shows 30 minutes into a 60-minute window blocks; once the window
                // has ended this check passes even with the old count.
                if (freqPeriodDateTime >= currentTime && lastGroupStartCount >= frequencyCapForPeriodPerPeriod) {
                    throw new Exception("isCampaignIdFrequencyAvailable: frequency period is invalid");
                }
            }

            AbxLog.w(new Exception("isCampaignIdFrequencyAvailable: frequency is valid").toString(), true);
            isAvailable = true;
        } catch (Exception e) {
            AbxLog.w(e.toString(), true);
            isAvailable = false;
        } finally {
            CommonUtils.close(cursor);
        }

        return isAvailable;
    }

    /**
     * Sets the day mark read by isTimeAvailable, which itself calls this with an empty day and 0
     * to clear it; an unknown campaignId updates no row.
     */
    public void updateUnavailableTime(String campaignId, String unavailableDay, long unavailableTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("UnavailableDay", unavailableDay);
        values.put("UnavailableTime", unavailableTime);

        db.update("InAppMessage", values, "CampaignId= ? ", new String[]{campaignId});
    }

    /**
     * Synchronized so callers on one instance insert images one at a time; a row that conflicts
     * under the Image table's constraints is replaced.
     */
    public synchronized void insertImage(String campaignId, String orientation, String url, String imagePathString, String clickAction, boolean isFirstShow) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("Orientation", orientation);
        values.put("Url", url);
        values.put("ImagePathString", imagePathString);
        values.put("ClickAction", clickAction);
        values.put("IsFirstShow", isFirstShow ? 1 : 0);

        long newRowId = db.insertWithOnConflict("Image", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        AbxLog.d(newRowId == -1 ? "insert to ImageTable fail" : "Insert Success, newRowId in ImageTable : " + newRowId, true);
    }

    /**
     * Returns imageBitmap, imageURL, isDownLoaded and clickAction for one orientation, or null
     * when no Image row exists; isDownLoaded carries the IsFirstShow column.
     */
    public HashMap getImageInfo(String campaignId, String orientation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        HashMap<String, Object> imageInfoMap = new HashMap<>();

        String query = "SELECT ImagePathString, ClickAction, Url, IsFirstShow FROM Image WHERE CampaignId = ? AND Orientation = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(campaignId), String.valueOf(orientation)});
        try {
            if (cursor.moveToNext()) {
                String imagePathString = cursor.getString(cursor.getColumnIndex("ImagePathString"));
                String clickAction = cursor.getString(cursor.getColumnIndex("ClickAction"));
                String url = cursor.getString(cursor.getColumnIndex("Url"));
                boolean isFirstShow = cursor.getInt(cursor.getColumnIndex("IsFirstShow")) == 1;

                Bitmap imageBitmap = null;

                // "no_image" rows skip file access and leave imageBitmap null; a missing or
                // unreadable file is logged and also leaves it null.
                if (!"no_image".equals(imagePathString)) {
                    ContextWrapper cw = new ContextWrapper(context);
                    FileInputStream fileInputStream = null;

                    try {
                        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                        File imagePath = new File(directory, imagePathString);
                        fileInputStream = new FileInputStream(imagePath);
                        imageBitmap = BitmapFactory.decodeStream(fileInputStream);
                    } catch (Exception exception) {
                        AbxLog.w(exception.toString(), true);
                    } finally {
                        CommonUtils.close(fileInputStream);
                    }
                }

                imageInfoMap.put("imageBitmap", imageBitmap);
                imageInfoMap.put("imageURL", url);
                imageInfoMap.put("isDownLoaded", isFirstShow);
                imageInfoMap.put("clickAction", clickAction);
            }
        } finally {
            CommonUtils.close(cursor);
        }

        // A found row always puts four keys, even with null values, so the map is empty only when
        // no row matched.
        if (CommonUtils.isNullOrEmpty(imageInfoMap)) {
            AbxLog.d("InAppMessage No image with campaignId = " + campaignId + ", orientation = " + orientation, true);
            return null;
        }
        return imageInfoMap;
    }

    /**
     * Null when no row exists; deleteImageWithOrientation relies on that to skip the file
     * deletion.
     */
    public String getImagePathString(String campaignId, String orientation) {
        String path = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"ImagePathString"};

        String selection = "CampaignId = ? AND Orientation = ? ";
        String[] selectionArgs = {campaignId, orientation};

        Cursor cursor = db.query("Image", projection, selection, selectionArgs, null, null, null);
        try {
            if (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex("ImagePathString"));
            }
        } finally {
            CommonUtils.close(cursor);
        }

        return path;
    }

    /**
     * Defaults to an empty string so insertApiResponse can compare it with equals against the new
     * URL without a null check.
     */
    public String getImageUrl(String campaignId, String orientation) {
        String url = "";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"Url"};

        String selection = "CampaignId = ? AND Orientation = ? ";
        String[] selectionArgs = {campaignId, orientation};

        Cursor cursor = db.query("Image", projection, selection, selectionArgs, null, null, null);
        try {
            if (cursor.moveToNext()) {
                url = cursor.getString(cursor.getColumnIndex("Url"));
            }
        } finally {
            CommonUtils.close(cursor);
        }

        return url;
    }

    /**
     * Counters for one campaign: shows this session, shows for the user, and the start time and
     * count of the current period group. insertApiResponse passes all zeros.
     */
    public void insertCurrentFrequency(String campaignId, int currentCountPerSession, int currentCountPerUser, long FrequencyLastGroupStartTime, int FrequencyLastGroupCount) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("CurrentFrequencyCapPerSession", currentCountPerSession);
        values.put("CurrentFrequencyCapPerUser", currentCountPerUser);
        values.put("FrequencyLastGroupStartTime", FrequencyLastGroupStartTime);
        values.put("FrequencyLastGroupCount", FrequencyLastGroupCount);

        long newRowId = db.insertWithOnConflict("CurrentFrequency", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        AbxLog.d(newRowId == -1 ? "insert to CurrentFrequencyCapTable fail" : "Insert Success, newRowId in CurrentFrequencyCapTable : " + newRowId, true);
    }

    /**
     * One row per day and minute window; the day 'all' with 0..0 marks a campaign available at any
     * time.
     */
    public void insertAvailableTime(String campaignId, String day, int startMin, int endMin) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("CampaignId", campaignId);
        values.put("Day", day);
        values.put("StartMin", startMin);
        values.put("EndMin", endMin);

        long newRowId = db.insertWithOnConflict("AvailableTime", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        AbxLog.d(newRowId == -1 ? "insert to AvailableTimeTable fail" : "Insert Success, newRowId in AvailableTimeTable : " + newRowId, true);
    }

    /**
     * Lists the type, event name and priority of every trigger of a campaign, whatever its type.
     * Any database error is swallowed, returning the triggers read before it.
     */
    public List<DfnIAMTrigger> getTriggers(final String campaignId) {
        List<DfnIAMTrigger> triggers = new ArrayList<>();

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String query = "SELECT Triggers.Type, Triggers.EventName, Triggers.Priority FROM Triggers " +
                "WHERE Triggers.CampaignId = ?";
        AbxLog.d("getTriggers query:" + query, true);

        try {
            try (final Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(campaignId)})) {
                while (cursor.moveToNext()) {
                    DfnIAMTrigger trigger = new DfnIAMTrigger(
                            cursor.getString(cursor.getColumnIndex("Type")),
                            CommonUtils.convertNullStringToNull(cursor.getString(cursor.getColumnIndex("EventName"))),
                            cursor.getInt(cursor.getColumnIndex("Priority")));


                    triggers.add(trigger);
                }
            }
        } catch (Exception ignored) {
        }

        return triggers;
    }

    public void deleteAvailableTime(String campaignId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows = db.delete("AvailableTime", "CampaignId= ?", new String[]{String.valueOf(campaignId)});
        AbxLog.d("deleteAvailableTimeTable: Deleted row count = " + deletedRows, true);
    }

    public void deleteTriggers(String campaignId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows = db.delete("Triggers", "CampaignId= ?", new String[]{String.valueOf(campaignId)});
        AbxLog.d("deleteTriggersTable: Deleted row count = " + deletedRows, true);
    }

    /**
     * File names are read before the rows are deleted, since only the Image table holds them. A
     * missing orientation yields a null name; new File with a null child throws inside
     * deleteImageFile, which then returns false.
     */
    public void deleteImages(String campaignId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String portraitPathString = getImagePathString(campaignId, "portrait");
        String landscapePathString = getImagePathString(campaignId, "landscape");

        deleteImageFile(context, portraitPathString);
        deleteImageFile(context, landscapePathString);

        int deletedRows = db.delete("Image", "CampaignId= ?", new String[]{String.valueOf(campaignId)});

        AbxLog.d("deleteImageTable: Deleted row count = " + deletedRows, true);
    }

    /**
     * Removes one orientation's file and row, leaving the other orientation's image in place.
     */
    public void deleteImageWithOrientation(String campaignId, String orientation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String fileName = getImagePathString(campaignId, orientation);
        if (fileName != null) {
            boolean isDeletedOnStorage = deleteImageFile(context, fileName);
            AbxLog.d("deleteImageTableWithOrientation: isInternalStorageDeleted" + isDeletedOnStorage, true);
        }

        int deletedRows = db.delete("Image", "CampaignId= ?" + " " +
                " AND " + "Orientation" + "= ? ", new String[]{String.valueOf(campaignId), String.valueOf(orientation)});

        AbxLog.d("deleteImageTableWithOrientation: Deleted row count = " + deletedRows, true);

    }

    /**
     * Files live in the app-private imageDir directory from getDir; returns whether the file was
     * deleted, and false for "no_image" or any error.
     */
    public boolean deleteImageFile(Context context, String filename) {
        if ("no_image".equals(filename)) {
            return false;
        }
        ContextWrapper cw = new ContextWrapper(context);
        try {
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File currentImageFile = new File(directory, filename);

            return currentImageFile.delete();
        } catch (Exception e) {
            AbxLog.w(e, true);
            return false;
        }
    }

    /**
     * Clears every campaign row but no counters or images; insertApiResponse and deleteAllData
     * both call it.
     */
    public void deleteAllInAppMessages() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows = db.delete("InAppMessage", null, null);
        AbxLog.d("deleteAllInAppMessageTable: Deleted row count = " + deletedRows, true);
    }

    public void deleteInAppMessage(String campaignId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows = db.delete("InAppMessage", "CampaignId= ?", new String[]{String.valueOf(campaignId)});
        AbxLog.d("deleteInAppMessageTable: Deleted row count = " + deletedRows, true);
    }

    /**
     * Removes everything stored for one campaign: message, time windows, triggers, its counter
     * row, and image files with their rows. deleteImages still finds the paths after the other
     * deletes because they live only in the Image table.
     */
    public void deleteCurrentFrequency(String campaignId) {
        deleteInAppMessage(campaignId);
        deleteAvailableTime(campaignId);
        deleteTriggers(campaignId);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows = db.delete("CurrentFrequency", "CampaignId= ?", new String[]{String.valueOf(campaignId)});
        AbxLog.d("deleteCurrentFrequencyCapTable: Deleted row count = " + deletedRows, true);

        deleteImages(campaignId);
    }

    public void deleteAllTriggers() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows = db.delete("Triggers", null, null);
        AbxLog.d("deleteAllTriggersTable: Deleted row count = " + deletedRows, true);
    }

    public void deleteAllAvailableTimes() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows = db.delete("AvailableTime", null, null);
        AbxLog.d("deleteAllAvailableTimeTable: Deleted row count = " + deletedRows, true);
    }

    /**
     * Wipes image files and all five tables, then resets expiry to 0 and the checksum to null; if
     * the image paths cannot be read, nothing is deleted.
     */
    public void deleteAllData() {
        Queue<String> queue;

        try {
            queue = getAllImagePaths();
        } catch (Exception exception) {
            AbxLog.e(new Exception("InAppMessage DB is already deleted"), true);
            return;
        }

        try {
            // Files go first because their names are lost once the Image table is cleared; null or
            // empty names are skipped.
            while (!queue.isEmpty()) {
                String pathString = queue.poll();
                if (!TextUtils.isEmpty(pathString)) {
                    deleteImageFile(context, pathString);
                }
            }

            int deletedRows = dbHelper.getWritableDatabase().delete("Image", null, null);
            AbxLog.d("deleteAllImageTable: Deleted row count = " + deletedRows, true);

            deleteAllInAppMessages();
            deleteAllTriggers();
            deleteAllAvailableTimes();

            int deletedFrequencyRows = dbHelper.getWritableDatabase().delete("CurrentFrequency", null, null);
            AbxLog.d("deleteAllCurrentFrequencyCapTable: Deleted row count = " + deletedFrequencyRows, true);

            // Reset so the saved expiry and checksum no longer describe the deleted campaigns.
            preferences.putUnit(new DataItem(
                    DataKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY,
                    0,
                    5,
                    InAppMessageCache.class.getName(),
                    true));
            preferences.putUnit(new DataItem(
                    DataKey.STRING_IN_APP_MESSAGE_CHECKSUM,
                    null,
                    5,
                    InAppMessageCache.class.getName(),
                    true));
        } catch (Exception exception) {
            AbxLog.e(exception, true);
        }
    }

    /**
     * Returns every stored ImagePathString, including "no_image" placeholders, in a new queue that
     * deleteAllData drains.
     */
    public Queue<String> getAllImagePaths() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"ImagePathString"};
        Cursor cursor = db.query("Image", projection, null, null, null, null, null);

        ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();
        while (cursor.moveToNext()) {
            queue.add(cursor.getString(cursor.getColumnIndex("ImagePathString")));
        }
        CommonUtils.close(cursor);

        return queue;
    }

    /**
     * Builds a DfnInAppMessage only when the campaign row has the requested orientation flag set
     * to 1, otherwise returns null; image data for both orientations is attached either way.
     */
    public DfnInAppMessage getInAppMessage(String campaignId, boolean isPortrait) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {
                "Type",
                "Layout",
                "BgStyleBgColor",
                "BgStyleOverlayColor",
                "ContentsText",
                "ContentsButtons",
                "DefaultCloseButtonColor",
                "DefaultCloseButtonBgColor",
                "StickyBannerOption",
                "ScrollableImageOption",
                "StartDateTime",
                "EndDateTime",
                "ExternalAttr",
                "ExtConfig",
        };

        String selection = isPortrait ? "CampaignId = ? AND PortraitAvailable = ? "
                : "CampaignId = ? AND LandscapeAvailable = ? ";
        // The flag columns hold 1 or 0 as written by insertApiResponse and are matched here
        // against the argument "1".
        String[] selectionArgs = {campaignId, Integer.toString(1)};

        Cursor cursor = db.query("InAppMessage", projection, selection, selectionArgs, null, null, null);
        DfnInAppMessage inAppMessage = null;

        try {
            if (cursor.moveToNext()) {
                HashMap portraitInApp = getImageInfo(campaignId, "portrait");
                HashMap landscapeInApp = getImageInfo(campaignId, "landscape");
                // The click action comes from the image row of the requested orientation.
                HashMap clickInApp = isPortrait ? portraitInApp : landscapeInApp;
                String clickAction = clickInApp == null ? null : (String) clickInApp.get("clickAction");
                // Image fields stay null when that orientation has no Image row, and the trigger
                // list is passed empty.
                inAppMessage = new DfnInAppMessage(
                        campaignId,
                        cursor.getString(cursor.getColumnIndex("Type")),
                        cursor.getString(cursor.getColumnIndex("Layout")),
                        portraitInApp == null ? null : (Bitmap) portraitInApp.get("imageBitmap"),
                        portraitInApp == null ? null : (String) portraitInApp.get("imageURL"),
                        portraitInApp == null ? null : (Boolean) portraitInApp.get("isDownLoaded"),
                        landscapeInApp == null ? null : (Bitmap) landscapeInApp.get("imageBitmap"),
                        landscapeInApp == null ? null : (String) landscapeInApp.get("imageURL"),
                        landscapeInApp == null ? null : (Boolean) landscapeInApp.get("isDownLoaded"),
                        clickAction,
                        cursor.getString(cursor.getColumnIndex("BgStyleBgColor")),
                        cursor.getString(cursor.getColumnIndex("BgStyleOverlayColor")),
                        cursor.getString(cursor.getColumnIndex("ContentsText")),
                        cursor.getString(cursor.getColumnIndex("ContentsButtons")),
                        cursor.getString(cursor.getColumnIndex("DefaultCloseButtonColor")),
                        cursor.getString(cursor.getColumnIndex("DefaultCloseButtonBgColor")),
                        cursor.getString(cursor.getColumnIndex("StickyBannerOption")),
                        cursor.getString(cursor.getColumnIndex("ScrollableImageOption")),
                        cursor.getLong(cursor.getColumnIndex("StartDateTime")),
                        cursor.getLong(cursor.getColumnIndex("EndDateTime")),
                        cursor.getString(cursor.getColumnIndex("ExternalAttr")),
                        cursor.getString(cursor.getColumnIndex("ExtConfig")),
                        new ArrayList<>()
                );
            }
        } finally {
            CommonUtils.close(cursor);
        }

        return inAppMessage;
    }

    /**
     * Throws JSONException when in_app_messages is missing or not an array; insertApiResponse
     * wraps the call in Try.attemptOr for an empty fallback.
     */
    public static JSONArray getInAppMessages(JSONObject data) {
        try {
            return data.getJSONArray("in_app_messages");
        } catch (Throwable throwable) {
            // rethrow throws on its own, so this outer throw is never executed and only closes the
            // method without a return value.
            throw rethrow(throwable);
        }
    }

    /**
     * Throws when contents is missing or not an object; insertApiResponse falls back to an empty
     * object.
     */
    public static JSONObject getContents(JSONObject inappMessage) {
        try {
            return inappMessage.getJSONObject("contents");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws when frequency_cap is missing or not an object, which leaves every cap at 0 in
     * insertApiResponse.
     */
    public static JSONObject getFrequencyCap(JSONObject campaign) {
        try {
            return campaign.getJSONObject("frequency_cap");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws when triggers is missing or not an array, in which case the campaign is stored with
     * no trigger rows.
     */
    public static JSONArray getTriggersArray(JSONObject campaign) {
        try {
            return campaign.getJSONArray("triggers");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws when available_time is missing or not an array, which makes insertApiResponse store
     * the single 'all' row.
     */
    public static JSONArray getAvailableTimeArray(JSONObject campaign) {
        try {
            return campaign.getJSONArray("available_time");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws when page_orientation is missing or not an array, which sets the portrait flag to
     * false.
     */
    public static JSONArray getPageOrientationArray(JSONObject campaign) {
        try {
            return campaign.getJSONArray("page_orientation");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Reads the same key as getPageOrientationArray; a failure here sets the landscape flag to
     * false.
     */
    public static JSONArray getPageOrientations(JSONObject campaign) {
        try {
            return campaign.getJSONArray("page_orientation");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the given throwable is thrown unchanged
        // whatever its type.
        throw (T) thrown;
    }

}

/*
 * Holds one in-app message campaign: its layout, colours, text, buttons, image URLs and bitmaps,
 * click actions, active time window and triggers. The static fromJSON walks the
 * data.in_app_messages array of a response and passes each entry, already split into JSONObjects,
 * to the first constructor. The second constructor takes the same nested parts as raw JSON strings
 * and parses them itself. Colours get fixed fallbacks at construction, while the bitmaps, the
 * downloaded flags and the image click action stay mutable through setters. Getters read button,
 * banner and image click details out of the stored JSON on each call and return null or a default
 * colour instead of throwing when a key or object is missing.
 */
package io.selvedex.sdk.domain.model;

import android.graphics.Bitmap;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.core.Optional;
import io.selvedex.sdk.core.Try;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not immutable: the image fields and imageClickAction are non-final and change through the
 * setters after construction.
 */
public class DfnInAppMessage {

    public final String campaignId;
    public final String type;
    public final String layout;

    public final String bgColor;
    public final String overlayColor;

    /**
     * The first constructor stores these text fields as given (fromJSON reads them from
     * contents.text), while the second derives them from its sticky banner option string.
     */
    public final String titleText;
    public final String titleTextColor;
    public final String bodyText;
    public final String bodyTextColor;
    public final String textAlign;

    public final String defaultCloseButtonColor;
    public final String defaultCloseButtonBgColor;

    /**
     * fromJSON passes the sticky_banner_option object into this slot; the getters below look for
     * align and click_action inside it.
     */
    public final JSONObject stickyBannerClickOption;
    public final JSONObject scrollableImageOption;

    /**
     * The second constructor and fromJSON take this from the button array's length, while the
     * first constructor stores whatever count it is handed.
     */
    public final int numberOfButtons; // 0 = None
    public final JSONArray buttonArray;


    /**
     * Instance field initialisers run before any constructor body, which is why the second
     * constructor can already use these two as fallbacks.
     */
    public final String blackColor = "#000000";
    public final String whiteColor = "#FFFFFF";

    /**
     * Neither the bitmap nor the downloaded flag is set by the first constructor, so both stay
     * null until the setters run; a null flag reads as false in getsIsPortraitImageDownloaded.
     */
    public Bitmap portraitImage;
    public String portraitImageURL;
    public Boolean isPortraitImageDownloaded;


    // Landscape
    public Bitmap landscapeImage;
    public String landscapeImageURL;
    public Boolean isLandscapeImageDownloaded;

    /**
     * A null value here means there is no image click action, and the image click getters then
     * return null.
     */
    public JSONObject imageClickAction;

    /**
     * fromJSON fills these with ConditionUtils conversions of start_datetime and end_datetime; the
     * second constructor stores whatever longs it is given.
     */
    public final long startDateTime;
    public final long endDateTime;

    public final JSONObject extAttr;

    public final DfnGrowthEventParam growthEventParam;
    /**
     * Stored by reference in both constructors; fromJSON always supplies a list, which is empty
     * when the message has no triggers array.
     */
    public final List<DfnIAMTrigger> triggers;


    @Override
    public String toString() {
        return "DfnInAppMessage{" +
                "campaignId='" + campaignId + '\'' +
                ", type='" + type + '\'' +
                ", layout='" + layout + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", overlayColor='" + overlayColor + '\'' +
                ", titleText='" + titleText + '\'' +
                ", titleTextColor='" + titleTextColor + '\'' +
                ", bodyText='" + bodyText + '\'' +
                ", bodyTextColor='" + bodyTextColor + '\'' +
                ", textAlign='" + textAlign + '\'' +
                ", defaultCloseButtonColor='" + defaultCloseButtonColor + '\'' +
                ", defaultCloseButtonBgColor='" + defaultCloseButtonBgColor + '\'' +
                ", stickyBannerClickOption=" + stickyBannerClickOption +
                ", scrollableImageOption=" + scrollableImageOption +
                ", numberOfButtons=" + numberOfButtons +
                ", buttonArray=" + buttonArray +
                ", blackColor='" + blackColor + '\'' +
                ", whiteColor='" + whiteColor + '\'' +
                ", portraitImage=" + portraitImage +
                ", portraitImageURL='" + portraitImageURL + '\'' +
                ", isPortraitImageDownloaded=" + isPortraitImageDownloaded +
                ", landscapeImage=" + landscapeImage +
                ", landscapeImageURL='" + landscapeImageURL + '\'' +
                ", isLandscapeImageDownloaded=" + isLandscapeImageDownloaded +
                ", imageClickAction=" + imageClickAction +
                ", startDateTime=" + startDateTime +
                ", endDateTime=" + endDateTime +
                ", extAttr=" + extAttr +
                ", growthEventParam=" + growthEventParam +
                ", triggers=" + triggers +
                '}';
    }

    /**
     * Takes already parsed JSON parts in the form fromJSON supplies them. Only the four colours
     * below get fallbacks, and other arguments, including the text colours, are stored unchanged.
     */
    public DfnInAppMessage(
            String campaignId,
            String type,
            String layout,
            String bgColor,
            String overlayColor,
            String titleText,
            String titleTextColor,
            String bodyText,
            String bodyTextColor,
            String textAlign,
            String defaultCloseButtonColor,
            String defaultCloseButtonBgColor,
            JSONObject stickyBannerClickOption,
            JSONObject scrollableImageOption,

            int numberOfButtons,
            JSONArray buttonArray,
            String portraitImageURL,
            String landscapeImageURL,
            JSONObject imageClickAction,
            long startDateTime,
            long endDateTime,
            JSONObject extAttr,
            DfnGrowthEventParam growthEventParam,
            List<DfnIAMTrigger> triggers
    ) {
        this.campaignId = campaignId;
        this.type = type;
        this.layout = layout;

        // The literal "null" check matters because a JSON null read through optString on Android's
        // org.json can arrive as the text "null"; e.g. bg_style {"bg_color": null} gives "null"
        // here, which ends as #FFFFFF.
        this.bgColor = (bgColor == null || bgColor.equals("null")) ? "#FFFFFF" : bgColor;
        this.overlayColor = (overlayColor == null || overlayColor.equals("null")) ? "#EEEEEEEE" : overlayColor;
        this.titleText = titleText;
        this.titleTextColor = titleTextColor;
        this.bodyText = bodyText;
        this.bodyTextColor = bodyTextColor;
        this.textAlign = textAlign;

        this.defaultCloseButtonColor = (defaultCloseButtonColor == null || defaultCloseButtonColor.equals("null")) ? "#FFFFFF" : defaultCloseButtonColor;
        this.defaultCloseButtonBgColor = (defaultCloseButtonBgColor == null || defaultCloseButtonBgColor.equals("null")) ? "#000000" : defaultCloseButtonBgColor;

        this.stickyBannerClickOption = stickyBannerClickOption;
        this.scrollableImageOption = scrollableImageOption;
        this.numberOfButtons = numberOfButtons;
        this.buttonArray = buttonArray;
        this.portraitImageURL = portraitImageURL;
        this.landscapeImageURL = landscapeImageURL;


        this.imageClickAction = imageClickAction;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.extAttr = extAttr;
        this.growthEventParam = growthEventParam;
        this.triggers = triggers;
    }


    /**
     * Builds the same message from raw JSON strings plus bitmaps and download flags the caller
     * already has.
     */
    public DfnInAppMessage(
            String campaignId, String type, String layout,

            Bitmap portraitImage, String portraitImageURL, Boolean isPortraitImageDownloaded,
            Bitmap landscapeImage, String landscapeImageURL, Boolean isLandscapeImageDownloaded,
            String imageClickActionJson,

            String bgColorArg,
            String overlayColorArg,
            String stickyBannerOption,
            String buttons,
            String defaultCloseButtonColorArg,
            String defaultCloseButtonBgColorArg,
            String stickyBannerClickOption,
            String scrollableImageOption,
            long startDateTime,
            long endDateTime,
            String extAttr,
            String growthEventParamJson,
            List<DfnIAMTrigger> triggers) {

        this.campaignId = campaignId;
        this.type = type;
        this.layout = layout;

        this.portraitImage = portraitImage;
        this.portraitImageURL = portraitImageURL;
        this.isPortraitImageDownloaded = isPortraitImageDownloaded;

        this.landscapeImage = landscapeImage;
        this.landscapeImageURL = landscapeImageURL;
        this.isLandscapeImageDownloaded = isLandscapeImageDownloaded;

        // Only the text "null" triggers a fallback here, so a Java null argument passes through:
        // bgColorArg null leaves bgColor null, while "null" becomes #FFFFFF.
        this.bgColor = ("null".equals(bgColorArg)) ? whiteColor : bgColorArg;
        this.overlayColor = ("null".equals(overlayColorArg)) ? "#EEEEEEEE" : overlayColorArg;
        this.defaultCloseButtonColor = ("null".equals(defaultCloseButtonColorArg)) ? whiteColor : defaultCloseButtonColorArg;
        this.defaultCloseButtonBgColor = ("null".equals(defaultCloseButtonBgColorArg)) ? blackColor : defaultCloseButtonBgColorArg;

        JSONObject stickyBannerClickOptionObject = null;
        JSONObject scrollableImageOptionObject = null;
        JSONObject extAttrObject = null;
        DfnGrowthEventParam growthEventParam = null;

        JSONArray buttonArray = null;

        // These defaults apply when sticky banner option is null: no buttons, empty title and
        // body, black text and centred alignment.
        int numberOfButtons = 0;
        JSONObject stickyBannerOptionObject = null;
        String titleText = "";
        String bodyText = "";
        String titleTextColor = blackColor;
        String bodyTextColor = blackColor;
        String textAlign = TextAlign.CENTER.getValue();
        JSONObject imageClickAction = null;
        // All parsing shares one try block, so the first malformed string stops every later step.
        try {
            stickyBannerClickOptionObject = (stickyBannerClickOption != null) ? new JSONObject(stickyBannerClickOption) : null;
            scrollableImageOptionObject = (scrollableImageOption != null) ? new JSONObject(scrollableImageOption) : null;
            extAttrObject = (extAttr != null) ? new JSONObject(extAttr) : null;
            growthEventParam = (growthEventParamJson != null) ? DfnGrowthEventParam.fromJSON(growthEventParamJson) : null;

            buttonArray = (buttons != null) ? new JSONArray(buttons) : null;
            // The count follows the parsed array, e.g. "[{...},{...}]" gives 2; a null buttons
            // string gives a null array and 0.
            numberOfButtons = (buttonArray != null) ? buttonArray.length() : 0;
            stickyBannerOptionObject = (stickyBannerOption == null) ? null : new JSONObject(stickyBannerOption);
            // When the option is present, its keys replace every text default, and optString
            // returns "" for a missing key. So an option without title_color yields titleTextColor
            // "" rather than black.
            if(stickyBannerOption != null) {
                titleText = stickyBannerOptionObject.optString("title");
                titleTextColor = stickyBannerOptionObject.optString("title_color");

                bodyText = stickyBannerOptionObject.optString("body");
                bodyTextColor = stickyBannerOptionObject.optString("body_color");

                textAlign = stickyBannerOptionObject.optString("align");
            }

            if(imageClickActionJson != null)
                imageClickAction = new JSONObject(imageClickActionJson);

        } catch (JSONException ex) {

            // On a JSONException every JSON-derived field becomes an empty object or array, not
            // null, with numberOfButtons 0 and growthEventParam null. The text fields keep what
            // was read before the failure, e.g. a malformed imageClickActionJson keeps the parsed
            // title but drops all buttons.
            numberOfButtons = 0;
            buttonArray = new JSONArray();
            stickyBannerClickOptionObject = new JSONObject();
            scrollableImageOptionObject = new JSONObject();
            imageClickAction = new JSONObject();
            extAttrObject = new JSONObject();
            growthEventParam = null;
        }
        this.stickyBannerClickOption = stickyBannerClickOptionObject;
        this.scrollableImageOption = scrollableImageOptionObject;
        this.numberOfButtons = numberOfButtons;
        this.buttonArray = buttonArray;
        this.titleText = titleText;
        this.titleTextColor = titleTextColor;
        this.bodyText = bodyText;
        this.bodyTextColor = bodyTextColor;
        this.textAlign = textAlign;
        this.imageClickAction = imageClickAction;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.extAttr = extAttrObject;
        this.growthEventParam = growthEventParam;
        this.triggers = triggers;
    }

    public String getCampaignId() {
        return campaignId;
    }
    public String getType() {
        return type;
    }

    public String getLayout() {
        return layout;
    }

    public String getOverlayColor() { return overlayColor; }

    public Bitmap getPortraitImage() { return portraitImage; }
    public String getPortraitImageURL() { return portraitImageURL; }

    public Bitmap getLandScapeImage() { return landscapeImage; }
    public String getLandscapeImageURL() { return landscapeImageURL; }


    /**
     * Both flags can still be null before any setter runs, and null counts as not downloaded.
     */
    public boolean getsIsPortraitImageDownloaded() { return isPortraitImageDownloaded != null && isPortraitImageDownloaded;}
    public boolean getsIsLandscapeImageDownloaded() { return isLandscapeImageDownloaded != null && isLandscapeImageDownloaded;}


    public String getTitleText() {return titleText;}
    public String getTitleTextColor() {return titleTextColor;}
    public String getBodyText() {return bodyText;}
    public String getBodyTextColor() {return bodyTextColor;}
    public String getTextAlign() {return textAlign;}

    public String getDefaultCloseButtonColor() { return defaultCloseButtonColor; }
    public String getDefaultCloseButtonBgColor() { return defaultCloseButtonBgColor; }

    public String getBgColor() { return bgColor; }

    /**
     * optString yields "" when stickyBannerClickOption lacks align. A null option object gives no
     * value, which orElse turns into null.
     */
    public String getStickyBannerAlign() {
        return Try.attempt(() -> stickyBannerClickOption.optString("align")).orElse(null);
    }

    /**
     * getString throws JSONException for a missing key, unlike optString, so a missing align takes
     * the orElse(null) path instead of giving "".
     */
    public String getScrollableImageOptionAlign() { return Try.attempt(() -> scrollableImageOption.getString("align")).orElse(null);}
    /**
     * Two-step lookup, click_action and then action_arg: a missing key at either step, or a null
     * option object, returns null.
     */
    public String getStickBannerClickOptionActionArg() { return Try.attempt(() -> stickyBannerClickOption.getJSONObject("click_action")).map(n -> n.getString("action_arg")).orElse(null); }
    /**
     * Same lookup as its neighbours, written with an explicit try: a null option object raises
     * NullPointerException and a missing key raises JSONException, and both become null.
     */
    public String getStickBannerClickActionActionID() { try { return stickyBannerClickOption.getJSONObject("click_action").getString("action_id");} catch (JSONException | NullPointerException e) { return null;} }
    public String getStickBannerClickActionActionType() { return Try.attempt(() -> stickyBannerClickOption.getJSONObject("click_action")).map(n -> n.getString("action_type")).orElse(null); }

    public int getNumberOfButtons() { return numberOfButtons; }
    /**
     * index is not range-checked: an index outside buttonArray makes getJSONObject throw
     * JSONException, which also ends in null, as does a missing button_id.
     */
    public String getButtonId(int index) {
        return Try.attempt(() -> buttonArray.getJSONObject(index))
                .map(n -> n.getString("button_id")).orElse(null);}

    public String getButtonText(int index) { return Try.attempt(() -> buttonArray.getJSONObject(index)).map(n -> n.getString("text")).orElse(null); }


    /**
     * Falls back to black when the array, the button at index or its text_color is missing. Border
     * colour below also falls back to black, and background to white.
     */
    public String getButtonTextColor(int index) {
        Optional<String> result = Try.attempt(() -> buttonArray.getJSONObject(index))
                .map(n -> n.getString("text_color"));
        return result.isPresent() ? result.value : "#000000";
    }
    public String getButtonBoarderColor(int index) {
        Optional<String> result = Try.attempt(() -> buttonArray.getJSONObject(index))
                .map(n -> n.getString("border_color"));
        return result.isPresent() ? result.value : "#000000";
    }
    public String getButtonBackgroundColor(int index) {
        Optional<String> result = Try.attempt(() -> buttonArray.getJSONObject(index))
                .map(n -> n.getString("bg_color"));
        return result.isPresent() ? result.value : "#FFFFFF";

    }
    /**
     * The action getters go through each button's click_action object, so a button without one
     * gives null for id, type and argument alike.
     */
    public String getButtonActionID(int i) { return Try.attempt(() -> buttonArray.getJSONObject(i)).map(n -> n.getJSONObject("click_action")).map(n -> n.getString("action_id")).orElse(null);
    }
    public String getButtonActionType(int index) { return Try.attempt(() -> buttonArray.getJSONObject(index)).map(n -> n.getJSONObject("click_action")).map(n -> n.getString("action_type")).orElse(null); }
    public String getButtonActionArgument(int index) { return Try.attempt(() -> buttonArray.getJSONObject(index)).map(n -> n.getJSONObject("click_action")).map(n -> n.getString("action_arg")).orElse(null);
    }
    public void setPortraitImage(Bitmap portraitImage) { this.portraitImage = portraitImage; }
    public void setIsPortraitImageDownloaded(Boolean isPortraitImageDownloaded) { this.isPortraitImageDownloaded = isPortraitImageDownloaded; }
    public void setPortraitImageURL(String portraitImageURL) { this.portraitImageURL = portraitImageURL; }

    public void setLandscapeImage(Bitmap landscapeImage) { this.landscapeImage = landscapeImage; }
    public void setIsLandscapeImageDownloaded(Boolean isLandscapeImageDownloaded) { this.isLandscapeImageDownloaded = isLandscapeImageDownloaded;}
    public void setLandscapeImageURL(String landscapeImageURL) { this.landscapeImageURL = landscapeImageURL; }


    /**
     * True when either close button colour passes CommonUtils.notNull. The first constructor
     * replaces null close button colours with defaults, so objects built by it, including every
     * one from fromJSON, hold non-null values in both fields.
     */
    public boolean hasCloseButton() {


        if(CommonUtils.notNull(defaultCloseButtonBgColor)) return true;
        if(CommonUtils.notNull(defaultCloseButtonColor)) return true;

        return false;
    }

    /**
     * Invalid JSON clears the action to null rather than keeping the previous one.
     */
    public void setImageClickAction(String imageClickActionJson) {
        try {
            imageClickAction = new JSONObject(imageClickActionJson);
        } catch (JSONException e) {
            imageClickAction = null;
        }
    }

    /**
     * optString gives "" when action_arg is missing; null comes back only when imageClickAction
     * itself is null, through the caught NullPointerException.
     */
    public String getImageClickActionArg() {
        try {
            return imageClickAction.optString("action_arg");
        } catch (NullPointerException e) {
            return null;
        }
    }


    /**
     * Same rule as getImageClickActionArg: "" for a missing key, null when no click action object
     * is set.
     */
    public String getImageClickActionType() {
        try {
            return imageClickAction.optString("action_type");
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Same rule again, for action_id.
     */
    public String getImageClickActionId() {
        try {
            return imageClickAction.optString("action_id");
        } catch (NullPointerException e) {
            return null;
        }
    }


    /**
     * Expects a root object holding data.in_app_messages. Any exception, from a missing data key
     * to a bad trigger entry, is logged and ends parsing, and the messages built so far are
     * returned. E.g. three messages whose second has a trigger entry that is not an object yield a
     * list holding only the first; unparsable rawJSON yields an empty list.
     */
    public static List<DfnInAppMessage> fromJSON(String rawJSON) {

        ArrayList<DfnInAppMessage> inAppMessages = new ArrayList<>();

        try {

            String campaignId, type, layout;
            String bgColor, overlayColor;
            String titleText, titleTextColor, bodyText, bodyTextColor;
            String defaultCloseButtonColor, defaultCloseButtonBgColor;

            JSONObject json = (new JSONObject(rawJSON)).getJSONObject("data");
            JSONArray jsonArray = json.getJSONArray("in_app_messages");

            for(int i = 0; i < jsonArray.length(); ++i) {

                JSONObject iam = jsonArray.getJSONObject(i);

                // Every nested part is optional: a missing contents makes all of them null, and
                // the defaults below or in the constructor take over.
                JSONObject contentsJSON = iam.optJSONObject("contents");
                JSONObject imageJSON = (contentsJSON == null) ? null : contentsJSON.optJSONObject("image");
                JSONObject imageClickAction = (imageJSON == null) ? null : imageJSON.optJSONObject("click_action");
                JSONObject imageUrls = (imageJSON == null) ? null : imageJSON.optJSONObject("url");
                JSONObject bgStyleJSON = (contentsJSON == null) ? null : contentsJSON.optJSONObject("bg_style");
                JSONObject textJSON = (contentsJSON == null) ? null : contentsJSON.optJSONObject("text");
                JSONArray buttonsJSON = (contentsJSON == null) ? null : contentsJSON.optJSONArray("buttons");
                JSONObject defaultCloseButtonJSON = (contentsJSON) == null ? null : contentsJSON.optJSONObject("default_close_button");
                JSONObject stickyBannerOptionJSON = (contentsJSON == null) ? null : contentsJSON.optJSONObject("sticky_banner_option");
                JSONObject scrollableImageOptionJSON = (contentsJSON == null) ? null : contentsJSON.optJSONObject("scrollable_image_option");
                JSONObject ext_config = iam.optJSONObject("ext_config");
                JSONArray triggersJson = iam.optJSONArray("triggers");

                List<DfnIAMTrigger> triggers = new ArrayList<>();
                // A missing triggers array loops zero times. optInt gives 0 for a missing
                // priority, and optString gives "" for a missing type or evt.
                for(int triggerIndex = 0; triggerIndex < (triggersJson == null ? 0 : triggersJson.length()); ++triggerIndex) {
                    JSONObject triggerJSON = triggersJson.getJSONObject(triggerIndex);
                    triggers.add(new DfnIAMTrigger(
                            triggerJSON.optString("type"),
                            triggerJSON.optString("evt"),
                            triggerJSON.optInt("priority")
                    ));
                }

                campaignId = iam.optString("campaign_id");
                type = iam.optString("type");
                layout = iam.optString("layout");

                // Both stay null when bg_style is absent, so the constructor applies its defaults.
                // When bg_style is present, optString's fallback covers a missing key, e.g.
                // {"overlay_color":"#000000"} still gives bg_color #FFFFFF.
                bgColor = (bgStyleJSON == null) ? null : bgStyleJSON.optString("bg_color", "#FFFFFF");
                overlayColor = (bgStyleJSON == null) ? null : bgStyleJSON.optString("overlay_color", "#EEEEEEEE");

                // Without a text object the title and body are empty and their colours black. With
                // one, only the colours get fallbacks, and a missing title or body becomes "".
                titleText = (textJSON == null) ? "" : textJSON.optString("title");
                titleTextColor = (textJSON == null) ? "#000000" : textJSON.optString("title_color", "#000000");
                bodyText = (textJSON == null) ? "" : textJSON.optString("body");
                bodyTextColor = (textJSON == null) ? "#000000" : textJSON.optString("body_color", "#000000");

                // Without a fallback, optString returns "" for a missing key, and the constructor
                // keeps "", since it substitutes only for null or "null".
                defaultCloseButtonColor = (defaultCloseButtonJSON == null) ? null : defaultCloseButtonJSON.optString("color");
                defaultCloseButtonBgColor = (defaultCloseButtonJSON == null) ? null : defaultCloseButtonJSON.optString("bg_color");

                // A missing url object leaves both URLs null, while a url object lacking one key
                // gives "" for that orientation.
                String imageURLPortrait = (imageUrls == null) ? null : imageUrls.optString("portrait");
                String imageURLLandscape = (imageUrls == null) ? null : imageUrls.optString("landscape");

                // Alignment falls back to center both when text is absent and when it has no align
                // key.
                String textAlign = (textJSON == null) ? "center" : textJSON.optString("align", "center");
                // Reads the same array element as iam; ConditionUtils turns each string into a
                // millisecond value.
                long startDateTime = ConditionUtils.toStartDateTimeMillis(jsonArray.getJSONObject(i).optString("start_datetime"));
                long endDateTime = ConditionUtils.toEndDateTimeMillis(jsonArray.getJSONObject(i).optString("end_datetime"));


                // The button count comes from the array length. ext_attr stays null when absent,
                // and ext_config is serialised back to a string for DfnGrowthEventParam.fromJSON.
                DfnInAppMessage inAppMessage = new DfnInAppMessage(campaignId, type, layout,
                        bgColor, overlayColor,
                        titleText, titleTextColor, bodyText, bodyTextColor, textAlign,
                        defaultCloseButtonColor, defaultCloseButtonBgColor,
                        stickyBannerOptionJSON, scrollableImageOptionJSON,
                        buttonsJSON == null ? 0 : buttonsJSON.length(), buttonsJSON,
                        imageURLPortrait, imageURLLandscape,
                        imageClickAction,
                        startDateTime, endDateTime,
                        jsonArray.getJSONObject(i).optJSONObject("ext_attr"),
                        ext_config == null ? null : DfnGrowthEventParam.fromJSON(ext_config.toString()),
                        triggers
                );

                // A message is added only after it is fully built, so a failure in a later element
                // keeps the earlier messages.
                inAppMessages.add(inAppMessage);

            }

        } catch (Exception e) {
            // Logging is the only handling, so the caller gets the partial list with no sign that
            // parsing stopped early.
            AbxLog.e(e, true);
        }

        return inAppMessages;
    }
}

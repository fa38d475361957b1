/*
 * An immutable record of one notification's displayed content, which getJson turns into a JSON
 * object with snake_case keys. The fields are final, but the constructor keeps deepLinkJson and
 * buttons as the references it is given, so if the caller later changes those objects, the change
 * shows up in later JSON.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * What a pushed notification showed, as its action history entry keeps it.
 */
public class ActionContent {
    public final long notificationId;
    public final String title;
    public final String subTitle;
    public final String body;
    public final String bigTitle;
    public final String bigText;
    public final String summary;
    public final String largeIcon;
    public final String image;
    public final JSONObject deepLinkJson;
    public final String deepLinkUrl;
    /**
     * silent and notificationId are primitives, so their keys always appear in the JSON, unlike
     * the nullable strings.
     */
    public final boolean silent;
    public final String channel;
    /**
     * In getJson, buttons is wrapped in a JSONArray, which keeps the list order.
     */
    public final List<String> buttons;

    public ActionContent(long notificationId, String title, String subTitle, String body, String bigTitle, String bigText,
                         String summary, String largeIcon, String image, JSONObject deepLinkJson, String deepLinkUrl,
                         boolean silent, String channel, List<String> buttons) {
        this.notificationId = notificationId;
        this.title = title;
        this.subTitle = subTitle;
        this.body = body;
        this.bigTitle = bigTitle;
        this.bigText = bigText;
        this.summary = summary;
        this.largeIcon = largeIcon;
        this.image = image;
        this.deepLinkJson = deepLinkJson;
        this.deepLinkUrl = deepLinkUrl;
        this.silent = silent;
        this.channel = channel;
        this.buttons = buttons;
    }

    public JSONObject getJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so a null title, body, image, deep
        // link or other string is left out of the output instead of being written as JSON null.
        return new JSONObject()
                .put("notification_id", notificationId)
                .put("title", title)
                .put("sub_title", subTitle)
                .put("body", body)
                .put("big_title", bigTitle)
                .put("big_text", bigText)
                .put("summary", summary)
                .put("large_icon", largeIcon)
                .put("image", image)
                .put("deep_link_json", deepLinkJson)
                .put("deep_link_url", deepLinkUrl)
                .put("silent", silent)
                .put("channel", channel)
                .put("buttons", new JSONArray(buttons));
    }
}

/*
 * Service endpoint strings and reserved property-key lists, held as public static fields. Names
 * ending in Format contain %s placeholders to be filled with String.format. Several URLs are built
 * by joining a base URL and a path once, when the class initializes.
 */
package io.selvedex.sdk.config2;

import java.util.Arrays;
import java.util.List;

public class Endpoints {
    /**
     * Arrays.asList returns a fixed-size list, so set works but add or remove throws
     * UnsupportedOperationException; final only fixes the reference.
     */
    public static final List<String> reservedUserProperties = Arrays.asList("age", "gender", "user_id", "user_id_hash");
    public static final List<String> kakaoIdKeys = Arrays.asList("kakao_id");

    public static String configUrlFormat = "https://static.selvedex.io/prod/sdk.config/%s/config.json";
    public static String inAppMessageCampaignsUrl = "https://iam-api.gf.selvedex.io/api/v6/inappmessage/campaigns/get";

    public static String eventBaseUrl = "https://ap2.event.dfinery.io";
    /**
     * Joined once at class initialization, so assigning a new eventBaseUrl later leaves this and
     * the other derived URLs unchanged.
     */
    public static String deferredDeeplinkUrlFormat = eventBaseUrl + "/api/v6/deferred-deeplink2/%s";
    public static String bulkEventUrlFormat = eventBaseUrl + "/api/v6/event/bulk/%s";
    public static String drWorksUrlFormat = eventBaseUrl + "/api/v6/drworks/%s";

    public static String gdprBaseUrl = "https://gdpr.selvedex.io";
    public static String gdprRequestUrl = gdprBaseUrl + "/api/opengdpr_requests";

    public static String webApiBaseUrl = "https://web-api.ap2.gf.dfinery.io";
    public static String actionHistoryListUrl = webApiBaseUrl + "/api/v6/ActionHistory/List";
    /**
     * Takes two %s arguments, filled in the order given.
     */
    public static String actionHistoryDeviceUrlFormat = webApiBaseUrl + "/api/v6/actionhistory/%s/device/%s";
    public static String actionHistoryUserUrlFormat = webApiBaseUrl + "/api/v6/actionhistory/%s/user/%s";

    public static String attributionUrlFormat = Endpoints.eventBaseUrl + "/api/v1/attribution/%s";

    public static String idsPath = "/api/v1/dfn/ids";
    public static String idsUrl = Endpoints.eventBaseUrl + idsPath;
}

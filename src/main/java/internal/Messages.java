/*
 * Maps a numeric call site to one SdkContext field. Several sites share a field; for example, 0, 4
 * and 6 all read lifecycleStore, and 16, 18, 20 and 23 all read samplingFilter. The result is
 * wrapped in an Optional.
 */
package internal;

import io.selvedex.sdk.core.Optional;
import io.selvedex.sdk.core.SdkContext;

/**
 * Looks up one of the SDK context's components by the number its call site uses.
 */
public final class Messages {
    public static Optional get(SdkContext context, SdkContext owner, int site) {
        // This check runs before the switch, so a null context returns Optional.of(null) even for
        // an unmapped site such as 99, instead of throwing.
        if (context == null) {
            return Optional.of(null);
        }
        Object component;
        switch (site) {
            case 0:
            case 4:
            case 6:
                component = context.lifecycleStore;
                break;
            case 1:
            case 8:
            case 22:
                component = context.context;
                break;
            case 2:
            case 9:
                component = context.dataRegistry;
                break;
            case 3:
            case 7:
                component = context.launchState;
                break;
            case 5:
                component = context.router;
                break;
            case 13:
            case 19:
            case 21:
            case 24:
                component = context.eventBuffer;
                break;
            case 10:
            case 11:
            case 12:
            case 14:
            case 17:
            case 25:
                component = context.userPropertyManager;
                break;
            case 15:
                component = context.pingManager;
                break;
            case 16:
            case 18:
            case 20:
            case 23:
                component = context.samplingFilter;
                break;
            // Every site from 0 to 25 has a case, so only negative numbers or numbers of 26 and
            // above reach this throw.
            default:
                throw new IllegalArgumentException("no component for call site " + site);
        }
        return Optional.of(component);
    }

    /**
     * Plain string concatenation: a null argument becomes the text "null", so concat(null, "x")
     * gives "nullx".
     */
    public static String concat(String first, String second) {
        return first + second;
    }
}

package pushstyle;

/**
 * The notification colours an app can pick.
 */
public enum NotificationColor {
    /**
     * Reordering these constants changes their ordinal() and compareTo order.
     */
    RED,
    GREEN,
    BLUE,
    YELLOW,
    BLACK,
    WHITE
}

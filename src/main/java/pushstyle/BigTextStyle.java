package pushstyle;

/**
 * A big-text notification's texts.
 */
public class BigTextStyle {
    /**
     * Plain holder whose fields stay null until set.
     */
    public String title;
    public String text;
}

package pushstyle;

/**
 * A big-picture notification's texts and picture.
 */
public class BigPictureStyle {
    /**
     * Plain holder whose fields stay null until set.
     */
    public String title;
    public String imageUrl;
}

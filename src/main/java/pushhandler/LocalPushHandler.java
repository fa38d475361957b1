package pushhandler;

/**
 * The app's handler of local pushes.
 */
public interface LocalPushHandler {
}

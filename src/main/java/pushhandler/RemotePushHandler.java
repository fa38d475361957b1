package pushhandler;

/**
 * The app's handler of remote pushes.
 */
public interface RemotePushHandler {
}

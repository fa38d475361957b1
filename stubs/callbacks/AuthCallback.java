// Stand-in for Play Games' auth callback type.
package callbacks;

public interface AuthCallback {
}

// Stand-in for Play Games' client handle type.
package clients;

public interface ClientHandle {
}

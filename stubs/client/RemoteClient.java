// Stand-in for Google Play services' connected client.
package client;

public abstract class RemoteClient {
    public abstract Object getService();
}

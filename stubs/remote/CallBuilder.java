// Stand-in for Google Play services' TaskApiCall builder.
package remote;

public final class CallBuilder {
    public RemoteCall call;
    public int methodKey;

    public CallBuilder build() {
        return this;
    }
}

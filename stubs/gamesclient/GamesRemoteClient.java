// Stand-in for Play Games' connected client: its service answers transaction 9005, the games
// screen, with a plain intent.
package gamesclient;

import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import client.RemoteClient;

public final class GamesRemoteClient extends RemoteClient {
    public static final String SHOW_GAMES = "games.SHOW_GAMES";

    @Override
    public Object getService() {
        return new GamesServiceProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code != 9005) {
                    return false;
                }
                reply.writeInt(1);
                new Intent(SHOW_GAMES).writeToParcel(reply, 0);
                return true;
            }
        });
    }
}

// Stand-in for Play Games' PlayGames: the sign-in client and the shared games client.
package games;

import games.signin.PlayGamesSdk;
import games.signin.SdkInstanceProvider;
import gamesclient.ApiClientBuilder;
import signin.SignInClient;
import util.Holder;

public final class GamesClients {
    private static final SignInClient signInClient = new SignInClient();
    private static Holder client;

    public static SignInClient signInClient() {
        return signInClient;
    }

    public static synchronized Holder leaderboardsClient() {
        if (client == null) {
            client = new Holder();
            client.value = new ApiClientBuilder(SdkInstanceProvider.getOrCreate(PlayGamesSdk.getApplication()));
        }
        return client;
    }

    public static Holder gamesClient() {
        return leaderboardsClient();
    }
}

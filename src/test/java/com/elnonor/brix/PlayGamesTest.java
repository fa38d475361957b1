/*
 * Drives the activity's JavaScript bridge under Robolectric and checks what its play-games calls
 * produce: leaderboard and games screens started for a result, and entries in
 * ClientCaller.requests for one-string calls and score submissions. Each test begins with an
 * emptied request list and a fresh activity with its bridge. Results are read only after the main
 * looper is idled, so work the bridge posts there has run. After every test the sign-in flag is
 * set back to true, so a signed-out test does not carry over into the next.
 */
package com.elnonor.brix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.internal.ads.iq;

import app.JavascriptBridge;
import clients.ClientCaller;
import gamesclient.GamesRemoteClient;
import signin.SignInClient;
import androidx.core.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    MainActivity activity;
    JavascriptBridge bridge;

    @Before
    public void start() {
        // The request list is static and shared by all tests; clearing it first lets index 0 be
        // this test's first request.
        ClientCaller.requests.clear();
        activity = MainActivityTest.start().get();
        bridge = InterstitialAdTest.bridge(activity);
    }

    @After
    public void signIn() {
        SignInClient.signedIn = true;
    }

    /**
     * Runs every pending main-looper task, then takes the next activity started for a result, or
     * null if none was; each call consumes one started intent.
     */
    ShadowActivity.IntentForResult started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void eachLeaderboardStartsItsOwnScreen() {
        // The bridge takes a leaderboard as a position string, so "0", "1" and "2" select these
        // three resources in this order, e.g. "1" must give leaderboard_hard's id.
        int[] boards = {R.string.leaderboard_noraml, R.string.leaderboard_hard, R.string.leaderboard_stack};
        for (int i = 0; i < boards.length; i++) {
            bridge.showLeaderboard(String.valueOf(i));
            ShadowActivity.IntentForResult screen = started();
            assertEquals(ClientCaller.SHOW_LEADERBOARD, screen.intent.getAction());
            assertEquals(activity.getString(boards[i]), screen.intent.getStringExtra("leaderboardId"));
            assertEquals(activity.signInRequestCode, screen.requestCode);
        }
    }

    @Test
    public void theGamesScreenStarts() {
        bridge.showGames();
        ShadowActivity.IntentForResult screen = started();
        assertEquals(GamesRemoteClient.SHOW_GAMES, screen.intent.getAction());
        assertEquals(activity.purchaseRequestCode, screen.requestCode);
    }

    @Test
    public void theOneStringCallReachesTheGamesClient() {
        bridge.gamesCall("first-win");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first-win", ((iq) ClientCaller.requests.get(0)).a);
    }

    @Test
    public void theDelayedTaskSubmitsTheScoreToItsLeaderboard() {
        bridge.submitScore("1", 250L);
        shadowOf(Looper.getMainLooper()).idle();
        // submitScore("1", 250) is expected to record a pair of the hard leaderboard's id and the
        // score 250.
        Pair score = (Pair) ClientCaller.requests.get(0);
        assertEquals(activity.getString(R.string.leaderboard_hard), score.first);
        assertEquals(250L, score.second);
    }

    @Test
    public void signedOutStartsNothing() {
        // With sign-in off, none of the three calls may start a screen or record a request;
        // started() idles the looper first, so deferred work would still be caught.
        SignInClient.signedIn = false;
        bridge.showLeaderboard("0");
        bridge.showGames();
        bridge.submitScore("0", 10L);
        assertNull(started());
        assertTrue(ClientCaller.requests.isEmpty());
    }
}

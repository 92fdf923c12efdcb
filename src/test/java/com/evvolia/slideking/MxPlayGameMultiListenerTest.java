/*
 * Drives MxPlayGameMultiListener through a real MainActivity under Robolectric. A test sends a
 * JSON command as native would, and PlayGamesHost runs the loopers and answers any screen the
 * listener opened. The test then checks the messages ShadowNativeMethods recorded, the stub Play
 * Games clients, or the activity's window and dialogs. Each test gets a fresh activity and an
 * empty native record, and every send is followed by an idle, because replies only arrive once
 * queued work has run.
 */
package com.evvolia.slideking;

import static com.evvolia.util.ShadowNativeMethods.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Message;
import android.view.WindowManager;

import com.evvolia.util.ShadowNativeMethods;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MxPlayGameMultiListenerTest {

    /**
     * Replies give ret_code as a JSON string, "0" on success and "1" on failure. They are compared
     * as exact text, so key order counts too.
     */
    private static final String LOGIN = "{\"command\":\"googlelogin\"}";
    private static final String LOGIN_OK = "{\"command\":\"googlelogin\",\"ret_code\":\"0\"}";
    private static final String LOGIN_FAILED = "{\"command\":\"googlelogin\",\"ret_code\":\"1\"}";
    private static final String LOGOUT_OK = "{\"command\":\"googlelogout\",\"ret_code\":\"0\"}";
    private static final String ERROR = "{\"ret_code\":\"50001\"}";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MxPlayGameMultiListener listener;

    @Before
    public void start() {
        ShadowNativeMethods.reset();
        // setup() takes the activity through create, start and resume, so the listener's onStart
        // has already tried a silent sign-in.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        listener = activity.mPlayGameListener;
        // Idling here delivers that sign-in's reply, which is why tests that count messages clear
        // received first.
        PlayGamesHost.idle();
    }

    @After
    public void forgetAccount() {
        zbn.zba(activity).zbb();
    }

    private void send(String message) {
        listener.mxPlayGameMessage(message);
        // Replies come back through queued tasks, so nothing reaches received until the loopers
        // run.
        PlayGamesHost.idle();
    }

    /**
     * Signs in the way a player would: LOGIN opens the sign-in screen and PlayGamesHost answers it
     * with an account. The LOGIN_OK reply is then dropped, so tests see only their own messages.
     */
    private void signIn() {
        send(LOGIN);
        PlayGamesHost.answerNext(activity, Activity.RESULT_OK);
        received.clear();
    }

    @Test
    public void startTellsNativeTheSilentSignInFailed() {
        // In a fresh test the silent sign-in from setup fails, so LOGIN_FAILED is the only message
        // native got.
        assertEquals(List.of(LOGIN_FAILED), received);
    }

    @Test
    public void loginOpensTheSignInScreenAndItsAccountSignsIn() {
        received.clear();
        send(LOGIN);
        // The opened request must carry RC_SIGN_IN, 9001, or answerNext would treat it as another
        // screen and give no account.
        assertEquals(PlayGamesHost.RC_SIGN_IN, PlayGamesHost.answerNext(activity, Activity.RESULT_OK).requestCode);
        assertEquals(List.of(LOGIN_OK), received);
        assertTrue(listener.isSignedIn());
    }

    @Test
    public void failedSignInShowsItsMessageAndTellsNative() {
        received.clear();
        send(LOGIN);
        // The cancel carries a Status whose text the listener shows in an alert dialog.
        PlayGamesHost.failSignIn(activity, shadowOf(activity).getNextStartedActivityForResult().intent, "no account");
        assertEquals(List.of(LOGIN_FAILED), received);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("no account"));
        assertFalse(listener.isSignedIn());
    }

    @Test
    public void offlineLoginTellsThePlayerAndOpensNothing() {
        received.clear();
        // With no active network, checkNetSilent is false, so checkNet shows network_error and the
        // login stops before opening a screen or replying.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(LOGIN);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(received.isEmpty());
    }

    @Test
    public void logoutTellsNativeAndSignsOut() {
        signIn();
        send("{\"command\":\"googlelogout\"}");
        assertEquals(LOGOUT_OK, received.get(0));
        assertFalse(listener.isSignedIn());
    }

    @Test
    public void leaderboardAndAchievementOpenTheirScreens() {
        signIn();
        send("{\"command\":\"googleleaderboard\"}");
        // getNextStartedActivityForResult removes each screen from Robolectric's queue, so each
        // one is read right after its own command.
        IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        send("{\"command\":\"googleachivement\"}");
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MxPlayGameMultiListener.RC_UNUSED, leaderboards.requestCode);
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARDS, leaderboards.intent.getAction());
        assertEquals(MxPlayGameMultiListener.RC_UNUSED, achievements.requestCode);
        assertEquals(AchievementsClient.ACTION_VIEW_ACHIEVEMENTS, achievements.intent.getAction());
    }

    @Test
    public void multiWinScoreIsSubmitted() {
        signIn();
        send("{\"command\":\"changeleaderboard_multiwin\",\"value\":7}");
        // The JSON number 7 is submitted as the long 7 under the multi-win leaderboard id taken
        // from resources.
        assertEquals(Long.valueOf(7),
                listener.mLeaderboardsClient.scores.get(activity.getString(R.string.leaderboard_multi_win_point)));
    }

    @Test
    public void unlockAchievementUnlocksOnlyKnownKinds() {
        signIn();
        // An unknown kind unlocks nothing, while a known one unlocks the id held in the string
        // resource of the same name.
        send("{\"command\":\"unlockachivement\",\"value\":\"noSuchKind\",\"subvalue\":1}");
        assertTrue(listener.mAchievementsClient.unlocked.isEmpty());
        send("{\"command\":\"unlockachivement\",\"value\":\"achievementGet_3_stars\",\"subvalue\":1}");
        assertEquals(Set.of(activity.getString(R.string.achievementGet_3_stars)), listener.mAchievementsClient.unlocked);
    }

    @Test
    public void changedSaveIsKeptAndCheckedBackToNative() throws Exception {
        ShadowNativeMethods.cloudReset = true;
        // The save is a JSON string inside the JSON command, so it is escaped twice: once for Java
        // and once for the outer JSON. With native's cloud reset on, this command sets
        // b_cloudReset.
        send("{\"command\":\"changejavadata\",\"value\":\"{\\\"stars\\\":3,\\\"name\\\":\\\"a\\\"}\"}");
        assertTrue(listener.b_cloudReset);
        received.clear();
        listener.checkSaveData();
        JSONObject sent = new JSONObject(received.get(0));
        assertEquals("onsetdata", sent.getString("command"));
        // ret_msg is itself JSON: setdatacom names checksavedata, and value holds the save with
        // its key order and its integer 3 kept.
        JSONObject data = new JSONObject(sent.getString("ret_msg"));
        assertEquals("checksavedata", data.getString("setdatacom"));
        assertEquals("{\"stars\":3,\"name\":\"a\"}", data.getString("value"));
    }

    @Test
    public void changeJavaDataWithoutValueOrMessage() {
        ShadowNativeMethods.cloudReset = true;
        listener.m_saveData.setData("{\"stars\":3}");
        send("{\"command\":\"changejavadata\"}");
        // Without a value, the command leaves b_cloudReset false even though cloud reset is on.
        assertFalse(listener.b_cloudReset);
        // A bare MSG_CHANGEJAVADATA with no object then sets the flag and empties the save set
        // above.
        listener.handler.sendMessage(Message.obtain(listener.handler, listener.MSG_CHANGEJAVADATA));
        PlayGamesHost.idle();
        assertTrue(listener.b_cloudReset);
        assertTrue(listener.m_saveData.isEmpty());
    }

    @Test
    public void setDataAndErrorsReachNative() {
        received.clear();
        listener.setData("payload");
        listener.onError(7, "broken");
        // setData's text becomes ret_msg under ret_code "0". onError's message goes out with
        // ret_code "50001", not the 7 it was given.
        assertEquals(List.of("{\"command\":\"onsetdata\",\"ret_code\":\"0\",\"ret_msg\":\"payload\"}",
                "{\"command\":\"onerror\",\"ret_code\":\"50001\",\"ret_msg\":\"broken\"}"), received);
    }

    @Test
    public void signOutInsideAPlayGamesScreenSignsOut() {
        signIn();
        send("{\"command\":\"googleachivement\"}");
        // This result code from a Play Games screen makes the listener sign out and send
        // LOGOUT_OK.
        PlayGamesHost.answerNext(activity, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED);
        assertEquals(LOGOUT_OK, received.get(0));
        assertFalse(listener.isSignedIn());
    }

    @Test
    public void onlyAJsonCommandIsAccepted() {
        assertEquals(ERROR, listener.mxPlayGameMessage("not json"));
        assertEquals(ERROR, listener.mxPlayGameMessage("{\"value\":1}"));
        // Text that is not JSON and JSON without a command both return ERROR, while googleinvite
        // returns an empty object.
        assertEquals("{}", listener.mxPlayGameMessage("{\"command\":\"googleinvite\"}"));
    }

    @Test
    public void screenStaysOnUntilStop() {
        listener.keepScreenOn();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Pausing and then stopping the activity clears the flag again.
        controller.pause().stop();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void spinnerShowsUntilDismissed() {
        listener.showSpinner();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        listener.dismissSpinner();
        assertFalse(spinner.isShowing());
    }

    @Test
    public void pushAccomplishmentsUnlocksOnlyWhenSignedIn() {
        listener.pushAccomplishments("acid");
        signIn();
        listener.pushAccomplishments("acid");
        assertEquals(Set.of("acid"), listener.mAchievementsClient.unlocked);
    }
}

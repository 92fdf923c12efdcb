// Stand-in for the native game (C++, not here), as the start command: it starts MainActivity under
// Robolectric, sends each line of the file named by -Dcommands to mxPlayGameMessage, answers the
// screens the app opens as the device would, and prints what came back, what native received and
// what the Play Games stand-in was given.
package com.evvolia.slideking;

import com.evvolia.util.ShadowNativeMethods;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NativeGameRunner {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MxPlayGameMultiListener listener = activity.mPlayGameListener;
        settle(activity, listener);

        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            System.out.println("  returned " + listener.mxPlayGameMessage(line));
            settle(activity, listener);
        }
    }

    private static void settle(Activity activity, MxPlayGameMultiListener listener) {
        PlayGamesHost.idle();
        IntentForResult opened;
        // Answers every opened screen at once with RESULT_OK, so sign-in always succeeds here,
        // while on a device each screen waits for the player, who may cancel.
        while ((opened = PlayGamesHost.answerNext(activity, Activity.RESULT_OK)) != null) {
            System.out.println("  screen opened: request " + opened.requestCode + " " + opened.intent);
        }
        for (String message : ShadowNativeMethods.received) {
            System.out.println("  native received " + message);
        }
        ShadowNativeMethods.received.clear();
        if (listener.mAchievementsClient != null) {
            System.out.println("  play games: unlocked " + listener.mAchievementsClient.unlocked);
        }
        if (listener.mLeaderboardsClient != null) {
            System.out.println("  play games: scores " + listener.mLeaderboardsClient.scores);
        }
    }
}

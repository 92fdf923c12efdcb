// Stand-in for what runs beside the app on a device and can't run here: Google Play services'
// sign-in screen and the Play Games screens. It answers the screens the app opened, as they would.
package com.evvolia.slideking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

public final class PlayGamesHost {

    public static final int RC_SIGN_IN = 9001;

    /** Runs the gms worker threads, then the main thread, until their tasks' listeners ran. */
    public static void idle() {
        for (int pass = 0; pass < 3; pass++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The sign-in screen's answer with an account, which it stores as signed in. */
    public static void signIn(Activity activity, Intent signInIntent) {
        // Answers at once with a default account, while the real sign-in screen has the player
        // choose one.
        GoogleSignInAccount account = GoogleSignInAccount.createDefault();
        zbn.zba(activity).zbc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account);
        shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        idle();
    }

    /** The sign-in screen's answer when signing in failed with this message. */
    public static void failSignIn(Activity activity, Intent signInIntent, String message) {
        shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.ERROR, message)));
        idle();
    }

    /** Answers the next screen the app opened: sign-in with an account, any other with resultCode. */
    public static IntentForResult answerNext(Activity activity, int resultCode) {
        IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        if (opened == null) {
            return null;
        }
        if (opened.requestCode == RC_SIGN_IN) {
            signIn(activity, opened.intent);
        } else {
            // Other screens return only the code, with no data and at once, while a real Play
            // Games screen stays open until the player leaves it.
            shadowOf(activity).receiveResult(opened.intent, resultCode, null);
            idle();
        }
        return opened;
    }
}

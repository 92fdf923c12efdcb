// Stand-in for Google Play Games (play-services-games, not served here): only the members the app calls.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {

    // A Play Games screen returns this when the player signed out inside it.
    public static final int RESULT_SIGN_IN_FAILED = 10002;
}

// Stand-in for Google Play Games (play-services-games, not served here): only the members the app calls.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;

public final class Games {

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        Objects.requireNonNull(account, "account");
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        Objects.requireNonNull(account, "account");
        return new LeaderboardsClient();
    }

    /**
     * Ignores both arguments, unlike Play Games, whose client acts for the given activity and
     * account.
     */
    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }
}

// Stand-in for Google Play Games (play-services-games, not served here): only the members the app calls.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the last score submitted to each leaderboard id. */
public class LeaderboardsClient {

    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    public final Map<String, Long> scores = new LinkedHashMap<>();

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_LEADERBOARDS));
    }

    /**
     * Overwrites with the last score, while Play Games keeps the best score by the leaderboard's
     * order.
     */
    public void submitScore(String leaderboardId, long score) {
        scores.put(leaderboardId, score);
    }
}

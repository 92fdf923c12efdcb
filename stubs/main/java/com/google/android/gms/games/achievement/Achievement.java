// Stand-in for Google Play Games (play-services-games, not served here): only the members the app calls.
package com.google.android.gms.games.achievement;

public class Achievement {

    public static final int TYPE_STANDARD = 0;

    public final String id;

    public Achievement(String id) {
        this.id = id;
    }

    /**
     * Always standard here, while in Play Games some achievements are incremental.
     */
    public int getType() {
        return TYPE_STANDARD;
    }
}

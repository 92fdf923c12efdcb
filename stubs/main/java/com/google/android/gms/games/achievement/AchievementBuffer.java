// Stand-in for Google Play Games (play-services-games, not served here): only the members the app calls.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {

    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    /** Frees what the buffer holds; it is empty after this. */
    public void release() {
        achievements.clear();
    }
}

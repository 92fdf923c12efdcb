// Stand-in for Google Play Games (play-services-games, not served here): only the members the app calls.
package com.google.android.gms.games;

import android.view.View;

/** Keeps where the Play Games pop-ups are to show. */
public class GamesClient {

    public View viewForPopups;
    public int gravityForPopups;

    /**
     * Only stores the view, while Play Games shows its pop-ups there.
     */
    public void setViewForPopups(View view) {
        viewForPopups = view;
    }

    public void setGravityForPopups(int gravity) {
        gravityForPopups = gravity;
    }
}

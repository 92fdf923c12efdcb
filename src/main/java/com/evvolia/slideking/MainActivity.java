/*
 * Hosts the game's Play Games link. onCreate stores this activity in JniMethods.activity, which
 * the network checks read, and then builds the MxPlayGameMultiListener. Every later lifecycle
 * callback and activity result is passed on to that listener. The listener is called after super
 * on the way in (start, resume, results) and before super on the way out (pause, stop).
 */
package com.evvolia.slideking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvolia.util.JniMethods;

/**
 * The host activity: it creates the Play Games listener and forwards its lifecycle and
 * activity results to it.
 */
public class MainActivity extends Activity {

    public MxPlayGameMultiListener mPlayGameListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JniMethods.activity = this;
        mPlayGameListener = new MxPlayGameMultiListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayGameListener.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayGameListener.onResume();
    }

    @Override
    protected void onPause() {
        mPlayGameListener.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mPlayGameListener.onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPlayGameListener.onActivityResult(requestCode, resultCode, data);
    }
}

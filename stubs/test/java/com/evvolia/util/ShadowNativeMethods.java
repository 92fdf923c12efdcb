// Stand-in for the native game (C++, not here): a Robolectric shadow of NativeMethods that keeps
// each message native receives and answers the cloud-reset flag that it holds.
package com.evvolia.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(NativeMethods.class)
public class ShadowNativeMethods {

    public static final List<String> received = new ArrayList<>();
    public static boolean cloudReset;

    @Implementation
    protected static void NativeMxPlayGameMessageEnd(String message) {
        // Only keeps the message in received for tests to read, and nothing acts on it.
        received.add(message);
    }

    @Implementation
    protected static boolean NativeGetCloudReset() {
        return cloudReset;
    }

    public static void reset() {
        received.clear();
        cloudReset = false;
    }
}

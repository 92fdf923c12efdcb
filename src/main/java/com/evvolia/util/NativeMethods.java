package com.evvolia.util;

/**
 * The JNI entry points of the native game, which loads its own library.
 */
public class NativeMethods {

    // Hands native a JSON message from MxPlayGameMultiListener.
    public static native void NativeMxPlayGameMessageEnd(String message);

    // Whether native asked for the cloud save to be reset.
    public static native boolean NativeGetCloudReset();
}

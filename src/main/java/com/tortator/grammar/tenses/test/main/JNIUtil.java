/*
 * Loads native library cdl-lib when the class initializes; both static methods are native and take
 * a Context.
 */
package com.tortator.grammar.tenses.test.main;

import android.content.Context;

public class JNIUtil {
    static {
        System.loadLibrary("cdl-lib");
    }

    public static native String apiKey(Context context);
    public static native String getServerAudioVip(Context context);
}

package com.belneto.clearrecordV2.utils;

import android.util.Log;

/**
 * Log helpers that write the message under the given tag.
 */
public class CRLog {
    public static void d(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void e(String tag, String message)
    {
        Log.e(tag, message);
    }
}

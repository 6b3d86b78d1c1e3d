/*
 * Static helpers that show a short or long Android toast with the given message text.
 */
package com.belneto.clearrecordV2.utils;

import android.content.Context;
import android.widget.Toast;

public class CRToast {
    public static void shortToast(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

package com.belneto.clearrecordV2;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * A custom preference that inherits from the "SwitchPreference" class
 * and uses the default switch preference style.
*/
public class CustomSwitchPreference extends SwitchPreference {

    /**
     * The two shorter constructors chain down to the platform's default switch preference style.
     */
    public CustomSwitchPreference(Context context) {
        this(context, null);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchPreferenceStyle);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
}

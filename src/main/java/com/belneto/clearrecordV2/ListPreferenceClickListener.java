/*
 * Passes a clicked list preference to the fragment's setListPreferenceData and reports the click
 * as handled.
 */
package com.belneto.clearrecordV2;

import android.preference.ListPreference;
import android.preference.Preference;

class ListPreferenceClickListener implements Preference.OnPreferenceClickListener{
    
    private final SettingsFragment fragment;
    
    ListPreferenceClickListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
        
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The cast throws ClassCastException if this listener is attached to any other preference
        // type.
        ListPreference listPreference = (ListPreference)preference;
        fragment.setListPreferenceData(listPreference);
        return true;
    }
}

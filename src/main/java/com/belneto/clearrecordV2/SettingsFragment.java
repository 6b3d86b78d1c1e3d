/*
 * Shows the app's settings screen from an XML resource and reacts to changes while the screen is
 * visible. onCreate fills the default-category list from the Category table, sets whether the
 * bit-rate list is enabled from the recording format, and wires the click listeners. onResume and
 * onPause register and unregister onSharedPreferenceChanged, so it runs only between them. Changes
 * update summaries, hold the lite flavour to its features through a premium dialog, and copy the
 * Dropbox and wifi-only sync choices into static fields of MyApplication. Dropbox linking and the
 * wifi-only confirmation report back through onActivityResult, and onDestroy releases the database
 * helper that getHelper opens.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.belneto.clearrecordV2.analytics.AnalyticsApplication;
import com.belneto.clearrecordlite.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener {

	private static final String TAG = "SettingsFragment";
	private Dao<Category, Integer> categoryDao = null;
	private DatabaseHelper databaseHelper = null;
	public String[] recording_presets ;
	/**
	 * Kept as a field because onSharedPreferenceChanged enables it only while the recording format
	 * is aac.
	 */
	ListPreference bitRateList;
	/**
	 * Kept so onActivityResult can turn the switch off when a Dropbox link fails.
	 */
	CustomSwitchPreference dropboxSwitch;
	private AnalyticsApplication mAnalyticsApplication;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		try 
		{
			// setListPreferenceData, called below, queries this DAO for every category, so the DAO
			// has to exist first.
			categoryDao = getHelper().getCategoryDao();
		}
		catch (SQLException e) 
		{
			Log.e(TAG, "Error creating category dao");
		}
		recording_presets = getResources().getStringArray(R.array.recording_preset);
		ListPreference lPref =  (ListPreference) findPreference(getString(R.string.PREF_KEY_DEFAULT_CAT)); 
		bitRateList =  (ListPreference) findPreference(getString(R.string.PREF_KEY_BIT_RATE));
		dropboxSwitch   = (CustomSwitchPreference)findPreference(getString(R.string.PREF_KEY_ENABLE_DROPBOX));
		ListPreference formatList =  (ListPreference) findPreference(getString(R.string.PREF_KEY_RECORDING_FORMAT));
		// A stored format other than aac or wav leaves the list's enabled state unchanged.
		if(formatList.getValue().equals("aac"))
			bitRateList.setEnabled(true);
		else if(formatList.getValue().equals("wav"))
		    bitRateList.setEnabled(false);
		// Fills the entries and values from the Category table; with fewer than two categories
		// this also disables the preference.
		setListPreferenceData(lPref);
		lPref.setOnPreferenceClickListener(new ListPreferenceClickListener(this));
		ListPreference presetList =  (ListPreference) findPreference(getString(R.string.PREF_KEY_RECORDING_PRESET));
		setPresetSummary(presetList);
        Preference buttonTellFriend = findPreference(getString(R.string.PREF_KEY_TELL_FRIEND));
		buttonTellFriend.setOnPreferenceClickListener(new ShareAppClickListener(this));

		// If the package lookup fails, versionName stays empty and the feedback listener receives
		// the empty string.
		String versionName = "";
        int versionCode = 0;
        try {
            versionName = this.getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionCode = this.getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Preference contactDeveloper = findPreference(getString(R.string.PREF_KEY_CONTACT_DEVELOPER));
		contactDeveloper.setOnPreferenceClickListener(new FeedbackEmailClickListener(this, versionName));
		Preference submitRating = findPreference(getString(R.string.PREF_KEY_SUBMIT_RATING));
		submitRating.setOnPreferenceClickListener(new SubmitRatingClickListener(this));
		Preference aboutApp = findPreference(getString(R.string.PREF_KEY_ABOUT));
        aboutApp.setOnPreferenceClickListener(new AboutClickListener(this));

        mAnalyticsApplication = new AnalyticsApplication(getActivity(), TAG);
        mAnalyticsApplication.reportEvent("SettingsFragment started");
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// A key with no preference on this screen gives null, which fails the instanceof test, so
		// only the key checks further down apply to it.
		Preference pref = findPreference(key);
		
		if (pref instanceof ListPreference) 
		{
			ListPreference listPref = (ListPreference) pref;
			listPref.setSummary(listPref.getEntry());
		}
		
		// Only "aac" enables the bit-rate list; "wav", any other format and a missing value (read
		// as "") disable it.
		if(key.equals(getString(R.string.PREF_KEY_RECORDING_FORMAT)))
		{
		    String format = sharedPreferences.getString(key, "");
		    if(format.equals("aac"))
		    {
		        bitRateList.setEnabled(true);		       
		    }
		    else
		    {
		        bitRateList.setEnabled(false);
		    }
		}
		else if(key.equals(getString(R.string.PREF_KEY_RECORDING_PRESET)))
        {
            ListPreference presetList = (ListPreference)pref;
            // getValue already holds the new choice, because the change is stored before this
            // listener runs.
            mAnalyticsApplication.reportEvent("Preset changed", "New preset : " + presetList.getValue());
            setPresetSummary(presetList);
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            String recordingPreset = sp.getString(
                    getString(R.string.PREF_KEY_RECORDING_PRESET), "Dictation");
            boolean isANREnabled = sp.getBoolean(getString(R.string.PREF_KEY_ANR),
                    true);

        }
        else if(key.equals(getString(R.string.PREF_KEY_QUICK_RECORD)))
        {
            CustomSwitchPreference switchPreference = (CustomSwitchPreference) pref;
            mAnalyticsApplication.reportEvent("Quick record", "Checked : " + switchPreference.isChecked());
        }
		if(key.equals(getString(R.string.PREF_KEY_ANR)))
		{
		    boolean anrStatus = sharedPreferences.getBoolean(key, true);
		    SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            String recordingPreset = sp.getString(
                    getString(R.string.PREF_KEY_RECORDING_PRESET), "Dictation");

            // The dialog appears only in the lite flavour with ANR turned on; turning ANR off, or
            // any other flavour, shows nothing.
            if(MyApplication.appFlavour.equals("lite") && anrStatus == true)
            {
                showPremiumDialog(1);
            }
		}
		if(key.equals(getString(R.string.PREF_KEY_BIT_RATE)))
		{
		    String bitRateString = sharedPreferences.getString(key, "64k");
	
	        // In the lite flavour any bit rate other than "64k" is set back to "64k". setValue
	        // stores that value, so this method runs again for the same key, sees "64k" and shows
	        // no second dialog.
	        if(MyApplication.appFlavour.equals("lite") && !bitRateString.equals("64k"))
	        {
	            ListPreference listPref = (ListPreference) findPreference(key);
	            listPref.setValue("64k");
	            showPremiumDialog(2);
	        }
		}
		if(key.equals(getString(R.string.PREF_KEY_ENABLE_DROPBOX)))
        {
            
	        boolean changedStatus = false;
	        boolean initialStatus = MyApplication.enableDropBoxSync;
	        DbxAccountManager mDbxAcctMgrTemp;
            
            // The manager kept in MyApplication is reused, and a new one is created only when none
            // is stored there; either way it is stored back below.
            mDbxAcctMgrTemp = MyApplication.mDbxAcctMgr;
            if(mDbxAcctMgrTemp == null)
                mDbxAcctMgrTemp = DbxAccountManager.getInstance(getActivity().getApplicationContext(), "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
            boolean status = sharedPreferences.getBoolean(key, false);
            // Turning sync on starts linking only when no account is linked yet; the result
            // arrives in onActivityResult under REQUEST_LINK_TO_DBX.
            if(status == true)
            {
                changedStatus = true;
                if(mDbxAcctMgrTemp.hasLinkedAccount() == false)
                    mDbxAcctMgrTemp.startLink(this, Constants.REQUEST_LINK_TO_DBX);
                else
                    Toast.makeText(getActivity(), "Linked to Dropbox successfully", Toast.LENGTH_SHORT).show();
            }
            else
            {
                changedStatus = false;
                Toast.makeText(getActivity(), "Dropbox sync stopped", Toast.LENGTH_SHORT).show();
            }
            MyApplication.mDbxAcctMgr = mDbxAcctMgrTemp;
            // The flag turns true as soon as the switch is on, before linking completes;
            // onActivityResult sets it back to false if the link fails.
            MyApplication.enableDropBoxSync = changedStatus;
        }
		if(key.equals(getString(R.string.PREF_KEY_ENABLE_WIFI_SYNC)))
		{
		    // A missing value reads as true, the same value onActivityResult writes back when the
		    // confirmation is cancelled.
		    boolean status = sharedPreferences.getBoolean(key, true);
		    
		    MyApplication.enableWifiOnlySync = status;
		    // Only turning wifi-only sync off asks for confirmation, and the flag is already false
		    // while the dialog is open.
		    if(status == false)
		    {
		        showAlertDialog(Constants.ACTION_DISABLE_WIFI_SYNC);
		    }
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Because the listener is registered here and removed in onPause, changes made while the
		// screen is hidden never reach onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is released only when getHelper actually obtained one, so each acquisition is
		// matched by one release.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
			categoryDao = null;
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.REQUEST_LINK_TO_DBX:
                if (resultCode == Activity.RESULT_OK) 
                {
                	Toast.makeText(getActivity(), "Linked to DropBox successfully", Toast.LENGTH_SHORT).show();
                	SharedPreferences settings = getActivity().getSharedPreferences("ModelPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor settingsEditor = settings.edit();
					settingsEditor.putBoolean(getResources().getString(R.string.PREF_KEY_FIRST_APP_RUN), true);
					settingsEditor.commit();
					// The restore check runs only after a successful link, once the first-run flag
					// has been committed to "ModelPrefsFile".
					DropboxRestoreCheckTask mRestoreCheckTask = new DropboxRestoreCheckTask(this);
					mRestoreCheckTask.execute();
                } 
                else 
                {
                	Toast.makeText(getActivity(), "Failed to link to DropBox", Toast.LENGTH_SHORT).show();
                	dropboxSwitch.setChecked(false);
                	MyApplication.enableDropBoxSync = false;				
                }
                break;
            case Constants.ACTION_DISABLE_WIFI_SYNC:
                // Result 0 undoes the change: wifi-only is written back as true and the switch is
                // set back so it shows it.
                if(resultCode == Activity.RESULT_CANCELED)
                {
                    String prefKey = getString(R.string.PREF_KEY_ENABLE_WIFI_SYNC);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(prefKey, true);
                    editor.commit();
                    ((CustomSwitchPreference) findPreference(prefKey)).setChecked(true);
                    // onSharedPreferenceChanged set this flag false when the switch went off, so
                    // it is restored here along with the stored value.
                    MyApplication.enableWifiOnlySync = true;
                }
                break;
            default:
                break;
                
        }
    }
	
	/**
	 * Opens the helper once and keeps it until onDestroy; getWritableDatabase makes the database
	 * open right away, creating or upgrading it if needed.
	 */
	private DatabaseHelper getHelper() 
    {
		if (databaseHelper == null) 
		{
			databaseHelper = OpenHelperManager.getHelper(getActivity(),
					DatabaseHelper.class);
			databaseHelper.getWritableDatabase();
		}
		return databaseHelper;
	}
	
	protected void setListPreferenceData(ListPreference lPref) 
    {
		
		List<CharSequence> categeryList = new ArrayList<CharSequence>();
		List<Category> categoryObjects = new ArrayList<Category>();
		try
		{
			// If the query fails, the list stays empty, so the preference ends up disabled with no
			// entries.
			categoryObjects = categoryDao.queryForAll();
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		// With zero or one category there is nothing to choose from, so the preference is
		// disabled, but the entries are still filled below.
		if(categoryObjects.size() < 2)
		{
			ListPreference categoryList  =  (ListPreference) findPreference(getString(R.string.PREF_KEY_DEFAULT_CAT)); 
			categoryList.setEnabled(false);
		}
		for(int i = 0; i < categoryObjects.size(); i++)
		{
			categeryList.add(categoryObjects.get(i).getName());
		}
		
		CharSequence[] mStringArray = categeryList.toArray(new CharSequence[categeryList.size()]);
		// Entries and values are the same category names, so the stored default category is a
		// name, not an id.
		CharSequence[] mValueArray = categeryList.toArray(new CharSequence[categeryList.size()]);
		lPref.setEntries(mStringArray);
		lPref.setEntryValues(mValueArray);
	} 
	
	private void showAlertDialog(int requestCode) {
        switch(requestCode)
        {
        case Constants.ACTION_DISABLE_WIFI_SYNC:
            DialogFragment alertDialog = AlertDialogFragment.newInstance(R.string.alert_dialog_disable_WIFI_sync, requestCode);
            // Sets this fragment as the target with ACTION_DISABLE_WIFI_SYNC, the request code
            // that onActivityResult handles for this dialog.
            alertDialog.setTargetFragment(this, Constants.ACTION_DISABLE_WIFI_SYNC);
            alertDialog.show(this.getFragmentManager(), "dialog");
            break;
        default:
            break;
        }
    }
	
	private void setPresetSummary(ListPreference presetList)
    {
        // Matching ignores case; a value outside these five leaves the summary as it was.
        if(presetList.getValue().equalsIgnoreCase("Music"))
            presetList.setSummary("Music mode");
        else if(presetList.getValue().equalsIgnoreCase("Dictation"))
            presetList.setSummary("Dictation mode");
        else if(presetList.getValue().equalsIgnoreCase("Lecture"))
            presetList.setSummary("Lecture mode");
        else if(presetList.getValue().equalsIgnoreCase("Traffic"))
            presetList.setSummary("Traffic mode");
        else if(presetList.getValue().equalsIgnoreCase("Meeting"))
            presetList.setSummary("Meeting mode");
    }
	
	private void showPremiumDialog(int feature)
    {
        // The positive button gets no click listener here; the negative button goes to
        // SettingsPremiumCancelListener with this fragment.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity()).
                setTitle(R.string.premium_required).
                setPositiveButton(getString(R.string.get_now), null).
                setNegativeButton(getString(R.string.alert_dialog_cancel), new SettingsPremiumCancelListener(this));
      
        // The callers above pass 1 for the ANR message and 2 for the bit-rate message; any other
        // number gives a dialog with no message.
        if(feature == 1)
        {
            mBuilder = mBuilder.setMessage(R.string.anr_message);
        }
        else if(feature == 2)
        {
            mBuilder = mBuilder.setMessage(R.string.bitrate_message);
        }

        final AlertDialog dialog = mBuilder.create();

        // The listener is attached before show(), so it is in place when the dialog first appears,
        // and it receives the dialog itself.
        dialog.setOnShowListener(new SettingsPremiumDialogShowListener(this, dialog));
        
      dialog.show();      
    }
}

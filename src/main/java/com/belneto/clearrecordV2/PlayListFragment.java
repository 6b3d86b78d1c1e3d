/*
 * Lists recorded sessions and lets the user play, star, rename, delete, share and recategorise
 * them. Async tasks fetch sessions into allSessions and the category's sessions into
 * selectedSession. onClickCategory and PlayListFilter then rebuild sessionsToAdapter from those
 * lists or the activity's starred list, choosing by the anyCategorySelected and isStarredSelected
 * flags, and notify the adapter. Shared listener objects take the fragment and act on its fields,
 * such as currentRecordSession and the selection state. Also builds an AAC decoder from a
 * session's stored format and zips files for sharing.
 */
package com.belneto.clearrecordV2;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belneto.clearrecordV2.analytics.AnalyticsApplication;
import com.belneto.clearrecordlite.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PlayListFragment extends ListFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "PlayListFragment";
	View mFragmentLayout;
	RandomAccessFile playFile;
	int channelCountCodec;
	MediaExtractor mExtractor;
	MediaCodec mAudioCodec;
	MediaFormat mAudioFormat;
	AudioTrack mAudioTrack;
	ByteBuffer[] codecInputBuffers;
	ByteBuffer[] codecOutputBuffers;
	MediaCodec.BufferInfo info;
	ImageView playButton;
	long fileLength;
	byte[] fileDataBuffer = new byte[8192];
	byte[] fileDataDecoderBuffer = new byte[8192];
	/**
	 * Read by getView to choose between the stop and play icons and to enable row buttons; cleared
	 * on pause and before opening a session.
	 */
	boolean playAudio = false;
	boolean recreateCodec = true;
	int fileReadIndex = 0;
	Date dateToday = new Date();
	Handler handler = new Handler();
	boolean isNewPlayStarted = false;
	boolean mShareMetadata;
	boolean isFilesBeingShared;
	public RecordSessionAdapter adapter;
	int oldPosition;
	View oldView;
	RecordSession currentRecordSession;
	AnalyticsApplication mAnalyticsApplication;
	public RandomAccessFile playFileDup;
	/**
	 * mPosition is the category index asked for; lastPosition keeps the last applied index, which
	 * the starred branch of onClickCategory uses to pick the category name.
	 */
	private int mPosition, lastPosition;
	/**
	 * These flags decide which source list onClickCategory and PlayListFilter draw from;
	 * newActivity lets onStart skip the reload right after creation.
	 */
	boolean anyCategorySelected = false, isStarredSelected = false, newActivity = false;
	/**
	 * allSessions holds every session and selectedSession the current category's sessions;
	 * sessionsToAdapter is the list that category changes and filtering rewrite before notifying
	 * the adapter.
	 */
	ArrayList<RecordSession> allSessions = new ArrayList<RecordSession>(); 
	ArrayList<RecordSession> sessionsToAdapter = new ArrayList<RecordSession>();
	ArrayList<RecordSession> selectedSession= new ArrayList<RecordSession>();
	ArrayList<RecordSession> multipleSelectedSession= new ArrayList<RecordSession>();
	int selectedItemCount = 0;
	boolean isSelectAllSelected = false;
	ActionMode modeOfSelection=null;
	HashMap<Integer, Boolean> selectedBoolList = new HashMap<Integer, Boolean>();
	ArrayList<Integer> categoriesCount = new ArrayList<Integer>();
	ListView listView;
	private DatabaseHelper databaseHelper = null;
	Dao<RecordSession, Integer> recordSessionDao = null;
	Dao<Category, Integer> categoryDao = null;
	ArrayList<Uri> arrayUri = new ArrayList<Uri>();
	protected Object mActionMode;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mFragmentLayout = inflater.inflate(R.layout.playlist_fragment, container,false);
		mPosition = 0;
		lastPosition = 0;
		try {
			// When there are no arguments the exception is caught and mPosition stays 0, the
			// all-categories index.
			mPosition = getArguments().getInt("Position");
		} catch(Exception e) {
			e.printStackTrace();
		}

		mAnalyticsApplication = new AnalyticsApplication(getActivity(), "PlayListFragment");
		return mFragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here and cleared in onStop, so the first onStart after creation does not fetch the
		// sessions a second time.
		newActivity = true;

		new FetchSessionsTask(this).execute("");

		new DeleteZipFilesTask(this).execute("");

		// Only the lite flavour loads a banner ad.
		if(MyApplication.appFlavour.equals("lite")){
			showBannerAd();
		}
	}
	private void showBannerAd(){
		AdView adView = (AdView) getView().findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.setAdListener(new PlayListAdLoadedListener(this,adView));
		adView.loadAd(adRequest);
	}
	@Override
	public void onStart(){
		super.onStart();
		// On a return to this screen, a session id other than -1 causes a reload; the id is reset
		// first so later starts do not reload again.
		if(!newActivity && MyApplication.currentRecordSessionId != -1l){
			MyApplication.currentRecordSessionId = -1l;
			new FetchSessionsTask(this).execute("");
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		newActivity = false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Clearing the flag stops the row icons from showing playback once the fragment is paused.
		setPlayAudio(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Releases the helper only if getHelper obtained one, then drops the cached helper and
		// session DAO so they are not used after release.
		if (databaseHelper != null)
		{
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
			recordSessionDao = null;
		}
	}

	/**
	 * Builds an AAC decoder from the current session's sample rate and bit rate, then configures
	 * and starts it and caches its buffer arrays; currentRecordSession must be set before the
	 * call.
	 */
	final void prepareCodec()
	{
		int sampleRate = 0, audioNumChannels = 0 , bitRate = 0;;
		sampleRate = currentRecordSession.getSampleRate();
		audioNumChannels = currentRecordSession.getNumberOfChannels();
		bitRate = currentRecordSession.getBitRate();
		mAudioFormat = new MediaFormat();
		mAudioFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
		mAudioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE,sampleRate);
		mAudioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT,1);
		mAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,2);
		// The stored bit rate is multiplied by 1024, so a stored 64 gives 65536 bits per second.
		mAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate*1024);
		// ADTS set to 1 tells the decoder that each input frame carries its own ADTS header;
		// profile 2 is AAC LC.
		mAudioFormat.setInteger(MediaFormat.KEY_IS_ADTS,1);

		byte[] audioData = null;
		ByteBuffer csd = null;

		if(sampleRate == Constants.SAMPLE_RATE_16KHZ)
		{
			audioData = new byte[]{};
			csd = ByteBuffer.wrap(audioData);
			mAudioFormat.setByteBuffer("",csd);
		}

		else if(sampleRate == Constants.SAMPLE_RATE_32KHZ)
		{
			audioData = new byte[]{};
			csd = ByteBuffer.wrap(audioData);
			mAudioFormat.setByteBuffer("",csd);
		}

		else if(sampleRate == Constants.SAMPLE_RATE_44KHZ)
		{
			audioData = new byte[]{};
			csd = ByteBuffer.wrap(audioData);
			mAudioFormat.setByteBuffer("",csd);
		}

		else if(sampleRate == Constants.SAMPLE_RATE_48KHZ)
		{
			audioData = new byte[]{};
			csd = ByteBuffer.wrap(audioData);
			mAudioFormat.setByteBuffer("",csd);
		}

		// The MIME type is read back from the format so the decoder type matches what was
		// configured.
		String mime = mAudioFormat.getString(mAudioFormat.KEY_MIME); 

		try{
			mAudioCodec = MediaCodec.createDecoderByType(mime); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try{
			mAudioCodec.configure(mAudioFormat, null, null, 0); 
		}
		catch(IllegalStateException e)
		{

		}
		try
		{
			// The codec must be started before getInputBuffers and getOutputBuffers return
			// buffers, hence this order.
			mAudioCodec.start();
			codecInputBuffers = mAudioCodec.getInputBuffers();
			codecOutputBuffers = mAudioCodec.getOutputBuffers();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stops before releasing, and nulls each reference so a second call does nothing.
	 */
	final void freeCodec()
	{
		if (mAudioCodec != null) 
		{
			mAudioCodec.stop();
			mAudioCodec.release();
			mAudioCodec = null;
		}

		if (mExtractor != null) 
		{
			mExtractor.release();
			mExtractor = null;
		}
	}

	/**
	 * Applies a category or starred choice to the list; a "Position" argument, when present,
	 * overrides pos, and index 0 means all categories.
	 */
	public void onClickCategory(int pos){
		mPosition = pos;
		try {
			mPosition = getArguments().getInt("Position");
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(allSessions.size() == 0){
			Log.e("PlayListFragment","No recordings made");
		}
		// With the starred button active, only starred sessions are shown, narrowed to the last
		// chosen category if one is set.
		if(((PlayListActivity)getActivity()).isStarredButtonSelected){
			isStarredSelected = true;
			sessionsToAdapter.clear();
			if(anyCategorySelected) {
				for(int i = 0; i < ((PlayListActivity)getActivity()).starredSessionList.size(); i++) {
					// Matches by category name against values at lastPosition, so a session counts
					// if its category name equals that entry's name.
					if (((PlayListActivity) getActivity()).starredSessionList.get(i).getCategory().getName().equals(((PlayListActivity) getActivity()).values.get(lastPosition).getName()))
						sessionsToAdapter.add(((PlayListActivity) getActivity()).starredSessionList.get(i));
				}
			}
			else{
				sessionsToAdapter.addAll(((PlayListActivity)getActivity()).starredSessionList);
			}
			adapter.notifyAdapter();
		}
		else{
			// A positive index loads that category's sessions through an async task; index 0
			// copies all sessions back at once.
			if(mPosition > 0) {
				anyCategorySelected = true;
				isStarredSelected = false;
				lastPosition = mPosition;
				queryByCategory(((PlayListActivity) getActivity()).values.get(mPosition).getName());
			}
			else if(mPosition == 0){
					anyCategorySelected = false;
					isStarredSelected = false;
					lastPosition = mPosition;
					sessionsToAdapter.clear();
					sessionsToAdapter.addAll(allSessions);
					adapter.notifyAdapter();
			}
		}
	}

	/**
	 * Creates the helper lazily on first use and reuses it until onDestroy releases it.
	 */
	final DatabaseHelper getHelper()
	{
		if (databaseHelper == null)
		{
			databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * Each persist method starts a new async task that receives this fragment and acts on its
	 * current state.
	 */
	final void persistCategoryChange(Category category){
		new CategoryUpdateTask(this,category).execute();
	}

	final void persistStarChange(){
		new StarUpdateTask(this).execute();
	}

	final void persistSessionDelete(){
		new DeleteSessionTask(this).execute();
	}

	final void persistSessionRename(){
		new RenameSessionTask(this).execute();
	}

	private void queryByCategory(String category_name)
	{
		new CategorySessionsTask(this,category_name).execute();
	}

	final void changeCategoryDialogFunction(){
		ArrayList<Category> categoryList = ((PlayListActivity)getActivity()).values;
		ArrayList<String> categoryNames = new ArrayList<String>();
		for(int i = 0; i < categoryList.size(); ++i){
			categoryNames.add(categoryList.get(i).getName());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final CharSequence[] categoryNamesArray = categoryNames.toArray(new CharSequence[categoryNames.size()]);
		int checked = 0;
		// indexOf yields -1 when the name is absent, in which case the dialog opens with no item
		// checked.
		checked = categoryNames.indexOf(currentRecordSession.getCategory().getName());
		builder.setTitle(R.string.alert_select_category)
				.setSingleChoiceItems(categoryNamesArray, checked, new CategoryChangeClickListener(this, categoryNames, categoryList))
				.setPositiveButton(R.string.alert_dialog_ok, new DropBoxSyncClickListener(this));

		AlertDialog positiveDialog;
		positiveDialog = builder.create();
		positiveDialog.show();
	}

	/**
	 * Toggles select-all: the first call resets the counts and marks each visible row through the
	 * multi-choice callback; the second call only clears the bookkeeping.
	 */
	final void selectAllFunction() {
		if(!isSelectAllSelected){
			selectedBoolList.clear();
			selectedItemCount = 0;
			isSelectAllSelected = true;
			multipleSelectedSession.clear();
			for(int i = 0; i < sessionsToAdapter.size(); i++) {
				action_on_multi_select.onItemCheckedStateChanged(modeOfSelection, i, 0, true);
			}
		}
		else{
			selectedBoolList.clear();
			selectedItemCount = 0;
			isSelectAllSelected = false;
			multipleSelectedSession.clear();
		}
	}

	/**
	 * Writes each file into one zip at _zipFile, copying 1024 bytes at a time; any error is logged
	 * and the method returns.
	 */
	static void zip(ArrayList<Uri> files, String _zipFile) {
		try  {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(_zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[1024];

			for(int i = 0; i < files.size(); i++) {
				Log.v("Compress", "Adding: " + files.get(i).getPath());
				FileInputStream fi = new FileInputStream(files.get(i).getPath());
				origin = new BufferedInputStream(fi, 1024);

				// The entry name is the text after the last slash, so a path ending in "/b.m4a"
				// becomes "b.m4a"; two files with the same base name cause a duplicate entry
				// error, which the catch logs.
				ZipEntry entry = new ZipEntry(files.get(i).getPath().substring(files.get(i).getPath().lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, 1024)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}

			out.close();
		} catch(Exception e) {
			Log.e(TAG, "Error compressing signals");
		}
	}

	/**
	 * The title changes when files are being shared; OK hands deletion to
	 * DeleteSessionClickListener.
	 */
	final void deleteDialogFunction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if(!isFilesBeingShared){
			builder.setTitle(R.string.alert_dialog_delete_title);
		}
		else{
			builder.setTitle(R.string.alert_dialog_delete_title_files_being_shared);
		}
		builder.setPositiveButton(R.string.alert_dialog_ok, new DeleteSessionClickListener(this))
				.setNegativeButton(R.string.alert_dialog_cancel, new NoOpClickListener(this));
		AlertDialog positiveDialog;
		positiveDialog = builder.create();
		positiveDialog.show();
	}

	final void multipleDeleteDialogFunction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if(!isFilesBeingShared) {
			builder.setTitle(R.string.alert_dialog_delete_files);
		}
		else{
			builder.setTitle(R.string.alert_dialog_delete_files_being_shared);
		}
		builder.setPositiveButton(R.string.alert_dialog_ok, new DeleteMultipleClickListener(this))
				.setNegativeButton(R.string.alert_dialog_cancel, new DismissDeleteClickListener(this));
		AlertDialog positiveDialog;
		positiveDialog = builder.create();
		positiveDialog.show();
	}

	/**
	 * Shows a toast and returns false when the session's audio file no longer exists on disk.
	 */
	final boolean checkPlayFile(){
		File playFileExistanceCheck = new File(currentRecordSession.getAudioFilePath());
		if(!playFileExistanceCheck.exists()){
			Toast.makeText(getActivity(),"Error playing file. Please make sure the file exists. Consider deleting this record session",Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		setPlayAudio(false);
		// The tapped session becomes currentRecordSession, which the file check and the edit
		// screen both depend on.
		currentRecordSession = (RecordSession) getListView().getItemAtPosition(position);
		if(!checkPlayFile()){
			return;
		}
		// The position is stored globally, and the session id is cast to int for the intent extra.
		MyApplication.currentPosition = position;
		int sessionId = (int)currentRecordSession.getSessionId();
		Intent editSessionIntent = new Intent(getActivity(), EditContainerActivity.class);
		editSessionIntent.putExtra("currentSessionId",sessionId);
		startActivity(editSessionIntent);
		getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
	}

	public boolean isPlayAudio() {
		return playAudio;
	}

	public void setPlayAudio(boolean playAudio) {
		this.playAudio = playAudio;
	}

	/**
	 * Returns 1 when the name is longer than 150 characters, 2 when any character is neither a
	 * letter or digit nor one of _ - ( ) { } [ ], and 0 otherwise; "my file" gives 2 because of
	 * the space, and an empty name gives 0.
	 */
	int checkName(String fileName){
		Character underscore = '_', hyphen = '-', openBracket = '(', closeBracket = ')', openVBracket = '{', closeVBracket = '}', openSBracket = '[', closeSBracket = ']';
		Character temp;
		if(fileName.length()>150){
			return 1;
		}
		for(int i = 0; i < fileName.length(); ++i){
			temp = fileName.charAt(i);
			if(temp.compareTo(underscore) == 0 || temp.compareTo(hyphen) == 0 || temp.compareTo(openBracket) == 0 || temp.compareTo(closeBracket) == 0 || temp.compareTo(openVBracket) == 0 || temp.compareTo(closeVBracket) == 0 || temp.compareTo(openSBracket) == 0 || temp.compareTo(closeSBracket) == 0)
				continue;
			else if(Character.isLetterOrDigit(temp))
				continue;
			else
				return 2;
		}
		return 0;
	}

	/**
	 * Opens a rename dialog prefilled with the label minus its extension, with the cursor placed
	 * after the text.
	 */
	final void renameItem(){
		AlertDialog.Builder renameDbuilder = new AlertDialog.Builder(getActivity());
		final LayoutInflater renameInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

		if (renameInflater == null) {
			System.out.println("Layout interface created is null");
		} else {
			View renameDlayout = null;
			try {
				renameDlayout = renameInflater.inflate(R.layout.new_category_dialog,null);
			}
			catch (InflateException e){
				throw e;
			}
			final EditText newName = (EditText) renameDlayout.findViewById(R.id.uname_id);
			String originalNamePure;
			// Expects the label to contain a dot; "rec_1.m4a" is offered as "rec_1".
			int dot = currentRecordSession.getLabel().lastIndexOf(".");
			originalNamePure = currentRecordSession.getLabel().substring(0,dot);
			newName.setText(originalNamePure);
			newName.setSelection(originalNamePure.length());

			renameDbuilder.setTitle(R.string.alert_dialog_rename_session_title)
					.setView(renameDlayout)
					.setPositiveButton(getString(R.string.alert_dialog_ok), null)
					.setNegativeButton(getString(R.string.alert_dialog_cancel), new PopupRenameCancelListener(this));

			final AlertDialog nDialog = renameDbuilder.create();
			// Asks for the keyboard to show as soon as the dialog appears.
			nDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			// The positive button gets no listener here; the dialog, the text field and the
			// original name go to the show listener.
			nDialog.setOnShowListener(new PopupRenameDialogShowListener(this,nDialog,newName,originalNamePure));
			nDialog.show();
		}
	}

	//play button onClick function
	View.OnClickListener playButtonClickListener = new PlayClickListener(this);
	/**
	 * One instance of each listener serves every row; getView tags the clicked view with its row
	 * position.
	 */
	View.OnClickListener starButtonListener = new StarToggleClickListener(this);
	AbsListView.MultiChoiceModeListener action_on_multi_select = new RecordListMultiChoiceCallback(this);

	private View.OnClickListener shareButtonListener = new ShareClickListener(this);

	View.OnClickListener popUpButtonListener = new RowMenuClickListener(this);

	private View.OnClickListener renameButtonListener = new RenameClickListener(this);

	Runnable mediaCompleteUpdate = new ResetPlayButtonRunnable(this);

	/**
	 * Renders sessionsToAdapter rows and tracks selected positions in its own map, separate from
	 * the fragment's selection fields.
	 */
	public class RecordSessionAdapter extends ArrayAdapter<RecordSession> implements Filterable {
		Context context;
		/**
		 * Keyed by list position, not by session, so the entries refer to rows.
		 */
		private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();
		PlayListFilter playListFilter;

		public RecordSessionAdapter(Context context, int resource, ArrayList<RecordSession> values){
			super(context, resource, values);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View rowView = convertView;
			RecordSession record = getItem(position);
			if (rowView == null) {
				// Get a new instance of the row layout view
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.playlist_row_layout, parent, false);
			}

			RelativeLayout listLayout = (RelativeLayout)rowView.findViewById(R.id.inner_layout);
			// Every row takes its category colour at half alpha; a selected row uses light blue
			// instead.
			listLayout.setBackgroundColor(Utils.adjustAlpha(record.getCategory().getColor(), 0.5f));
			// Any entry for the position counts as selected, even a false one.
			if(mSelection.get(position) != null) {
				listLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));// this is a selected position
			}

			ImageView playButton = (ImageView)rowView.findViewById(R.id.play_image);
			// Tags carry the row position so the shared listeners can find which session was
			// tapped.
			playButton.setTag(position);
			playButton.setOnClickListener(playButtonClickListener);
			// While audio plays, only the row whose label matches the current session shows the
			// stop icon.
			if(isPlayAudio()){
				if(record.getLabel().equals(currentRecordSession.getLabel())){
					playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop_black_48dp));
				}
				else{
					playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black_48dp));
				}
			}
			else{
				playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black_48dp));
			}
			ImageView popUpButton = (ImageView)rowView.findViewById(R.id.overflow_image);
			popUpButton.setTag(position);
			popUpButton.setOnClickListener(popUpButtonListener);

			ImageView starButtonAlone = (ImageView)rowView.findViewById(R.id.star_image_only);
			Drawable startIconOutline = getResources().getDrawable(R.drawable.ic_action_important);
			startIconOutline.setBounds(0, 0, (int)(startIconOutline.getIntrinsicWidth()*0.25), (int)(startIconOutline.getIntrinsicHeight()*0.25));
			ScaleDrawable startButtonOutline = new ScaleDrawable(startIconOutline, 0, 20f, 20f);

			Drawable startIcon = getResources().getDrawable(R.drawable.ic_action_important_gold);
			startIcon.setBounds(0, 0, (int)(startIcon.getIntrinsicWidth()*0.25), (int)(startIcon.getIntrinsicHeight()*0.25));
			ScaleDrawable startButton = new ScaleDrawable(startIcon, 0, 20f, 20f);

			starButtonAlone.setTag(position);
			if(record.getIsStarred()){
				starButtonAlone.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_black_24dp));
			}
			else{
				starButtonAlone.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_black_24dp));
			}

			starButtonAlone.setOnClickListener(starButtonListener);

			// During playback only the playing row's menu is enabled; with items selected both
			// buttons are disabled; otherwise both are enabled.
			if(isPlayAudio()){
				if(record.getLabel().equals(currentRecordSession.getLabel())){
					popUpButton.setEnabled(true);
				}
				else{
					popUpButton.setEnabled(false);
				}
			}
			else if(selectedItemCount > 0){
				playButton.setEnabled(false);
				popUpButton.setEnabled(false);
			}
			else{
				playButton.setEnabled(true);
				popUpButton.setEnabled(true);
			}
			TextView fileDisplayName = (TextView)rowView.findViewById(R.id.fileDisplayName);
			fileDisplayName.setText(record.getLabel());

			TextView dateTime = (TextView)rowView.findViewById(R.id.fileDate);

			// The capture date is split at the first comma and its first part at spaces, so text
			// "A B, C" is shown as "B A C".
			String dateTimeComponents[] = record.getCaptureDate().split(",");

			String localeDates[] = dateTimeComponents[0].split(" ");

			dateTime.setText(localeDates[1]+" "+localeDates[0]+" "+dateTimeComponents[1].trim());

			TextView fileDuration = (TextView)rowView.findViewById(R.id.fileDuration);
			fileDuration.setText(record.getDurationInString());

			TextView fileCategory = (TextView)rowView.findViewById(R.id.category_name);
			fileCategory.setText(record.getCategory().getName());

			return rowView;
		}

		@Override
		public Filter getFilter() {
			// The filter is created on first request and then reused.
			if(playListFilter == null) {
				playListFilter = new PlayListFilter();
			}
			return playListFilter;
		}

		/**
		 * Each selection change redraws the list.
		 */
		public void setNewSelection(int position, boolean value) {
			mSelection.put(position, value);
			notifyDataSetChanged();
		}

		public boolean isPositionChecked(int position) {
			// A position with no entry counts as unchecked.
			Boolean result = mSelection.get(position);
			return result == null ? false : result;
		}

		/**
		 * Returns a live view of the map's keys; after clearSelection swaps in a new map, a set
		 * taken earlier no longer follows changes.
		 */
		public Set<Integer> getCurrentCheckedPosition() {
			return mSelection.keySet();
		}

		public void removeSelection(int position) {
			mSelection.remove(position);
			notifyDataSetChanged();
		}

		/**
		 * Replacing the map drops every selection at once before the redraw.
		 */
		public void clearSelection() {
			mSelection = new HashMap<Integer, Boolean>();
			notifyDataSetChanged();
		}

		/**
		 * Lets the fragment and its tasks refresh the list after they change sessionsToAdapter.
		 */
		public void notifyAdapter() {
			notifyDataSetChanged();
		}
	}

	/**
	 * Searches the session list chosen by the category and starred flags, matching the typed text
	 * case-insensitively.
	 */
	public class PlayListFilter extends Filter {

		public PlayListFilter() {
			super();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// When starred with a category chosen, the source is the category's starred sessions;
			// when starred with no category, it is the activity's starred list.
			if(isStarredSelected){
				ArrayList<RecordSession> selectedAndStarredSessions = new ArrayList<RecordSession>();
				if(anyCategorySelected){
					for(int i = 0; i<selectedSession.size(); i++){
						RecordSession temp = selectedSession.get(i);
						if(temp.getIsStarred()) {
							selectedAndStarredSessions.add(temp);
						}
					}
				}
				// An empty or null constraint returns the source list itself, with no copy made.
				if (constraint == null || constraint.length() == 0){
					if(!anyCategorySelected){
						results.values = ((PlayListActivity)getActivity()).starredSessionList;
						results.count = ((PlayListActivity)getActivity()).starredSessionList.size();
					}
					else{
						results.values = selectedAndStarredSessions;
						results.count = selectedAndStarredSessions.size();
					}
				}
				else{
					ArrayList<RecordSession> filteredSessions = new ArrayList<RecordSession>();

					if (!anyCategorySelected) {
						for (int i = 0; i < ((PlayListActivity)getActivity()).starredSessionList.size(); i++) {
							RecordSession recordSession = ((PlayListActivity)getActivity()).starredSessionList.get(i);
							// Without a category, text matches on label or category name, so
							// "work" finds a label "Work_1" or a category named "Work".
							if ((recordSession.getLabel().toUpperCase().contains(constraint.toString().toUpperCase())) || (recordSession.getCategory().getName().toUpperCase().contains(constraint.toString().toUpperCase()))) {
								filteredSessions.add(recordSession);
							}
						}
					} else {
						for (int i = 0; i < selectedAndStarredSessions.size(); i++) {
							RecordSession recordSession = selectedAndStarredSessions.get(i);
							// Within one category, only the label is searched, because the
							// category name would match every session.
							if ((recordSession.getLabel().toUpperCase().contains(constraint.toString().toUpperCase()))) {
								filteredSessions.add(recordSession);
							}
						}
					}
					results.values = filteredSessions;
					results.count = filteredSessions.size();
				}
			}
			//Displays the sessions for the selected category
			else if(anyCategorySelected){
				// Same rule for a chosen category without the starred filter: empty text shows all
				// its sessions, and other text matches labels only.
				if (constraint == null || constraint.length() == 0){
					results.values = selectedSession;
					results.count = selectedSession.size();
				}
				else{
					ArrayList<RecordSession> filteredSessions = new ArrayList<RecordSession>();

					for(int i = 0; i < selectedSession.size(); i++){
						RecordSession recordSession = selectedSession.get(i);
						if((recordSession.getLabel().toUpperCase().contains(constraint.toString().toUpperCase()))){
							filteredSessions.add(recordSession);
						}
					}
					results.values = filteredSessions;
					results.count = filteredSessions.size();
				}
			}
			//Displays the sessions for all categories
			else{
				// With no category and no starred filter, the search covers allSessions and
				// matches label or category name.
				if (constraint == null || constraint.length() == 0){
					results.values = allSessions;
					results.count = allSessions.size();
				}
				else {
					ArrayList<RecordSession> filteredSessions = new ArrayList<RecordSession>();

					for (int i = 0; i < allSessions.size(); i++) {
						RecordSession recordSession = allSessions.get(i);
						// Both sides are upper-cased, so the match ignores case.
						if ((recordSession.getLabel().toUpperCase().contains(constraint.toString().toUpperCase())) || (recordSession.getCategory().getName().toUpperCase().contains(constraint.toString().toUpperCase()))){
							filteredSessions.add(recordSession);
						}
					}
					results.values = filteredSessions;
					results.count = filteredSessions.size();
				}
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread; results are copied into sessionsToAdapter, since
			// results.values may be one of the source lists.
			sessionsToAdapter.clear();
			sessionsToAdapter.addAll((ArrayList<RecordSession>) results.values);
			adapter.notifyAdapter();
		}
	}
}

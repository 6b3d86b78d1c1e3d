package com.belneto.clearrecordV2;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belneto.clearrecordlite.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Provides UI for the directory chooser.
 *
 */
public class DirectoryPicker extends ListActivity {
	// Used to store intent parameters
	/**
	 * @constant START_DIR String parameter for input to this intent to
	 *           start directory browser from this location instead of the
	 *           default (you can then retrieve the chosen directory from the
	 *           onActivityResult method)
	 */
	public static final String START_DIR = "startDir";
	/**
	 * @constant SHOW_HIDDEN Boolean parameter for input to this intent that
	 *           determines whether hidden directories are visible to this
	 *           intent. Default is false (hidden directories are not visible)
	 */
	public static final String SHOW_HIDDEN = "showHidden";
	/**
	 * @constant ONLY_DIRS Boolean parameter for input to this intent that
	 *           determines whether only directories are listed. Default is
	 *           true.
	 */
	public static final String ONLY_DIRS = "onlyDirs";
	/**
	 * @constant IS_HOME Boolean parameter telling whether the shown
	 *           directory is the top level of external storage.
	 */
	public static final String IS_HOME = "isHome";
	/**
	 * @constant CHOSEN_DIRECTORY String return parameter from this intent for the
	 *           directory that was chosen
	 */
	public static final String CHOSEN_DIRECTORY = "chosenDir";
	/**
	 * @constant PICK_DIRECTORY Request code used when starting this
	 *           activity for a result
	 */
	public static final int PICK_DIRECTORY = 43522432;

	private static final String CAMERA_DIR = "/ClearRecord/";

	boolean isHome;
	boolean showHidden = false;
	boolean onlyDirs = true;
	private File dir;
	private String previousPath;
	
	 /** Database helper which creates and upgrades the database and provides the DAOs for the app. */
    private DatabaseHelper databaseHelper = null;
    private Dao<RecordSession, Integer> recordSessionDao = null;
    private Dao<Category, Integer> categoryDao = null;
    private Dao<Tag, Integer> tagDao = null;
    private RecordSession recordSession;
    private Category categoryOfFile;
    private ArrayList<Tag> tagList;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
    	getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.darkgrey)));
		Bundle extras = getIntent().getExtras();
		dir = Environment.getExternalStorageDirectory();
		
		if (extras != null) {
			String startPath = extras.getString(START_DIR, Environment
					.getExternalStorageDirectory().getAbsolutePath());
			
			// Check to see if we are on the first level of the path.
			if (Environment.getExternalStorageDirectory().getAbsolutePath()
					.equals(startPath)) {
				// We are on first level.
				previousPath=startPath;
				
			} else {
				// The parent path is the start folder cut at its last '/'; "/sdcard/Music/Rec"
				// gives "/sdcard/Music".
				previousPath=startPath.substring(0, startPath.lastIndexOf("/"));
			
			}
			
			// Show hidden files
			showHidden = extras.getBoolean(SHOW_HIDDEN, false);
			onlyDirs = extras.getBoolean(ONLY_DIRS, true);
			// isHome defaults to true, so a start without this extra behaves as the top level.
			isHome = extras.getBoolean(IS_HOME, true);
			
			// Change current directory

			if (startPath != null) {
				File f = new File(startPath);
				// A start path that is not a directory leaves the external storage root in place.
				if (f.isDirectory()) {
					dir = f;
				}
			}
		}

		setContentView(R.layout.chooser_list);

		this.setTitle(dir.getAbsolutePath());
		if (dir.getName().length() == 0) {
		}

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

		if (!dir.canRead()) {
			Toast.makeText(getApplicationContext(),
					"Could not read folder contents.", Toast.LENGTH_LONG).show();
		} else {
			// Get all files and directories in this dir and set them in list
			// view
			ArrayList<File> fileList = filter(dir.listFiles(), onlyDirs, showHidden);
			String m_names[] = names(fileList);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.directory_list_item, m_names);
			setListAdapter(adapter);

			// creating the listener for item click in list view
			DirectoryItemClickListener listener = new DirectoryItemClickListener(
					this, fileList);
			lv.setOnItemClickListener(listener);
			try {
				// The DAOs are only set when the folder is readable, since restoring is only
				// reached from the list.
				recordSessionDao = getHelper().getSimpleDataDao();
				categoryDao = getHelper().getCategoryDao();
				tagDao = getHelper().getTagDao();
			} catch (SQLException e) {
			}
				
		}	

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A nested picker returns its choice here, and this picker hands it on to its own caller.
		if (requestCode == PICK_DIRECTORY && resultCode == RESULT_OK) {
			returnDir((String) data.getExtras().get(CHOSEN_DIRECTORY));

		}

	}

	/**
	 * On destroy release the database helper and its DAOs
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Each OpenHelperManager.getHelper call has to be balanced by one releaseHelper call, and
		// the guard keeps this to one release.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
			recordSessionDao = null;
			tagDao = null;
			categoryDao = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retVal = true;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Below the top level, Up opens a new picker on the parent folder; at the top it
	        	// goes to the playlist.
	        	if(!isHome){
	            Intent mIntent = new Intent(this, DirectoryPicker.class);
	            mIntent.putExtra("startDir", previousPath);
	            mIntent.putExtra("showHidden", showHidden);
	            mIntent.putExtra("onlyDirs",onlyDirs);
	            if(previousPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
	            	isHome=true;
	            mIntent.putExtra("isHome",isHome);
	            startActivityForResult(mIntent,PICK_DIRECTORY);
	        	}
	        	else{
	        		Intent intent=new Intent(this,PlayListActivity.class);
	        		startActivity(intent);
	        		isHome=false;
	        	}
	        	overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	        	break;

	        default:
	            retVal = super.onOptionsItemSelected(item);
	            break;
	    }
	    return retVal;
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    Intent intent=new Intent(this,PlayListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	}

	/**
	 * Activity result if to return directory name to calling intent
	 * 
	 * @param directory
	 */
	final void returnDir(String directory) {
		Intent result = new Intent();
		result.putExtra(CHOSEN_DIRECTORY, directory);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Method that filters out hidden directories based on the parameter that
	 * tells us whether to show or not to show hidden directories. Only
	 * directories and zip files are kept.
	 * 
	 * @param files
	 * @param onlyDirectories
	 * @param showHidden
	 * @return the sorted list of kept files
	 */
	public ArrayList<File> filter(File[] files, boolean onlyDirectories,
			boolean showHidden) {
		ArrayList<File> filtered = new ArrayList<File>();

		for (File file : files) {
			if (onlyDirectories) {
				if (file.isDirectory()) {
					if (showHidden) {
						filtered.add(file);
					} else {
						if (!file.isHidden()) {
							filtered.add(file);
						}
					}
				}
			} else {

					if (showHidden) {
						// Only the suffix "zip" is checked, so names like "foozip" are kept too.
						if(file.isDirectory() || file.getName().endsWith("zip"))
							filtered.add(file);
					} else {
						if (!file.isHidden() && (file.isDirectory() || file.getName().endsWith("zip"))) {
							filtered.add(file);
						}
					}
			}

		}
		// Files sort by their abstract path, which inside one folder is by name.
		Collections.sort(filtered);
		return filtered;
	}

	/**
	 * This method converts the array of files to array of strings.
	 * 
	 * @param f
	 * @return the file names
	 */
	public String[] names(ArrayList<File> f) {
		String[] s = new String[f.size()];

		int i = 0;
		for (File file : f) {
			s[i] = file.getName();
			i++;
		}

		return s;
	}

	
	final void createNewSession(String fileName) throws IOException{
		// A valid backup holds exactly two recognised entries: one wav or aac recording and one
		// metaData file.
		ZipFile zipFile=new ZipFile(fileName);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		int count=0;int flag=0;
		while(entries.hasMoreElements()) {
		    ZipEntry entry = entries.nextElement();
		    String entryName=entry.getName();
		    if(entryName.endsWith("wav")){
		    	count++;
			 File targetFile=new File(Environment.getExternalStorageDirectory()+CAMERA_DIR+entryName);
			 // Only names that resolve inside the recording folder are checked, so names that
			 // climb out of it are not reported.
			 if(isInsideDir(new File(Environment.getExternalStorageDirectory()+CAMERA_DIR), targetFile)){
			 // An existing recording with the same name blocks the restore; flag stays 1 and
			 // unpackZip is not called.
			 if(targetFile.isFile()){
					Toast.makeText(this, "File already exists with this Name, this file cannot be restored", Toast.LENGTH_LONG).show();
					flag=1;
				}
			 }
		    }
		    else if(entryName.endsWith("aac")){
		    	count++;
		    	 File targetFile=new File(Environment.getExternalStorageDirectory()+CAMERA_DIR+entryName);
		    	 if(isInsideDir(new File(Environment.getExternalStorageDirectory()+CAMERA_DIR), targetFile)){
		    	 if(targetFile.isFile()){
		    		Toast.makeText(this, "File already exists with this Name, this file cannot be restored", Toast.LENGTH_LONG).show();
		    		flag=1;
		    	}
		    	 }
		    }
		    // Not an else branch, so an entry whose name both ends with an audio suffix and
		    // contains "metaData" is counted twice.
		    if(entryName.contains("metaData")){
		    	count++;
		    }
		}
		
		// Any other count, including zero for an empty zip, is rejected with a message.
		if(count==2){
			if(flag==0)
				unpackZip(fileName);
		}else{
			Toast.makeText(getApplicationContext(),"This file is not created from ClearRecord, cannot be restored",Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Tells whether the given file lies inside the given folder.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		// The separator is appended so that a sibling folder whose name starts with the same text,
		// such as "/ClearRecord2", does not count as inside.
		return file.getCanonicalPath().startsWith(basePath + File.separator);
	}

	/**
	 * Reads the whole text file, each line followed by a newline.
	 */
	String readFile(String path) throws IOException {
	    BufferedReader reader = new BufferedReader (new FileReader (path));
	    String line = null;
	    StringBuilder stringBuilder = new StringBuilder();
	    String ls = "\n";

	    try {
	        while((line = reader.readLine()) != null) {
	            stringBuilder.append(line);
	            stringBuilder.append( ls );
	        }

	        return stringBuilder.toString();
	    } finally {
	        reader.close();
	    }
	}
	
	private boolean unpackZip(String path)
	{  
	     InputStream is;
	     ZipInputStream zis;
	     try 
	     {
	        
	         is = new FileInputStream(path);
	         zis = new ZipInputStream(new BufferedInputStream(is));          
	         ZipEntry ze;
	         byte[] buffer = new byte[1024];
	         int count;
	         recordSession=new RecordSession();
	         com.google.gson.Gson g=new com.google.gson.Gson();  
	         // The session label is the zip name without folder or extension;
	         // "/sdcard/Rec/talk.zip" gives "talk".
	         String folderName=path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
	         // Entries are unpacked next to the zip, and this folder is the bound used by the
	         // canonical path check below.
	         String targetDir=new File(path.substring(0, path.lastIndexOf("/")+1)).getCanonicalPath();

	         while ((ze = zis.getNextEntry()) != null) 
	         {
				String filename = ze.getName();
				  String fullFilePath=path.substring(0, path.lastIndexOf("/")+1).concat(filename);
				  File unzipFile;
				   unzipFile=new File(fullFilePath);
				         // Skip entries that would be written outside the zip's folder.
				         if (!unzipFile.getCanonicalPath().startsWith(targetDir + File.separator)) {
				             zis.closeEntry();
				             continue;
				         }
				         // Need to create folder in flash if doesn't exists.
				         if (ze.isDirectory()) {
				             File fmd = new File(fullFilePath);
				             fmd.mkdirs();
				             continue;
				         }
				         
				         // Every entry is written beside the zip first, then audio and images are
				         // moved to their own folders.
				         FileOutputStream fout = new FileOutputStream(unzipFile);           
				             while ((count = zis.read(buffer)) != -1) 
				             {
				                 fout.write(buffer, 0, count);             
				             }             
				        fout.close();  
				        // The media scanner is told about each file so it appears in other apps
				        // without a rescan.
				        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(unzipFile)));
		         /*UNZIPPED*/	         
		         
		         
				  zis.closeEntry();
		         if(unzipFile.getName().endsWith("wav")){
		        	 recordSession.setLabel(folderName);
		        	 recordSession.setFormat("wav");
		        	 SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, y"); 
		        	 String currentDateAndTime = sdf.format(new Date());
		        	 recordSession.setCaptureDate(currentDateAndTime);
		        	 RandomAccessFile file=null;
		        	 try{
		        			 file=new RandomAccessFile(unzipFile.getPath(),"r");		        	 
		        	 }catch(FileNotFoundException e){
		        		
		    		}catch(IllegalArgumentException e){
		    			
		    		}
		        	  // WAV header: channel count at byte 22, sample rate at bytes 24-27
		        	  file.skipBytes(22);
		        	  int nCh=file.readUnsignedByte();
		        	  recordSession.setNumberOfChannels(nCh);
		        	  file.skipBytes(1);
		        	  Byte[] sr=new Byte[4];
		        	  for(int i=0;i<4;i++){
		        		    sr[i]=file.readByte();
		        	  }
		        	  // The sample rate is little endian, so 16000 (0x3E80) starts with 0x80, 0x3E,
		        	  // 32000 (0x7D00) with 0x00, 0x7D, 44100 (0xAC44) with 0x44, 0xAC and 48000
		        	  // (0xBB80) with 0x80, 0xBB; other rates leave the session rate unset.
		        	  if(sr[0].equals((byte)0x80) && (sr[1].equals((byte)0x3E))){
		        		  recordSession.setSampleRate(Constants.SAMPLE_RATE_16KHZ);
		        	  }
		        	  else if(sr[0].equals((byte)0x44) && (sr[1].equals((byte)0xAC))){
		        		  recordSession.setSampleRate(Constants.SAMPLE_RATE_44KHZ);
		        	  }
		        	  else if(sr[0].equals((byte)0x0) && sr[1].equals((byte)0x7D)){
		        		  recordSession.setSampleRate(Constants.SAMPLE_RATE_32KHZ);
		        	  }
		        	  else if(sr[0].equals((byte)0x80) && sr[1].equals((byte)0xBB)){
		        		  recordSession.setSampleRate(Constants.SAMPLE_RATE_48KHZ);
		        	  }
		        	  File from=new File(unzipFile.getPath());
		           	  // Audio is moved into the recording folder, and the session stores that
		           	  // final path even if the rename fails.
		           	  File to=new File(Environment.getExternalStorageDirectory()+DirectoryPicker.CAMERA_DIR+unzipFile.getName());
		           	  recordSession.setAudioFilePath(Environment.getExternalStorageDirectory()+DirectoryPicker.CAMERA_DIR+unzipFile.getName());
		               if(from.renameTo(to)){  
		            	   this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
		               }
		         }
		         else if(unzipFile.getName().endsWith("aac")){
		        	 recordSession.setLabel(folderName);
		        	 recordSession.setFormat("aac");
		        	 SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, y"); 
		        	 String currentDateAndTime = sdf.format(new Date());
		        	 recordSession.setCaptureDate(currentDateAndTime);
		        	 RandomAccessFile file=null;
		        	 try{
		        		 file=new RandomAccessFile(unzipFile.getAbsolutePath(),"r");
		        	 }catch(FileNotFoundException e){
		        		
		    		}catch(IllegalArgumentException e){
		    			
		    		}
		        	 // ADTS header: sampling frequency index and channel bits
		        	 file.skipBytes(2);
		        	 Byte[] sr=new Byte[2];
		        	 sr[0]=file.readByte();
		        	 // In an ADTS header the third byte holds the sampling frequency index in bits
		        	 // 2 to 5; index 3 maps to 48000, 4 to 44100, 5 to 32000 and 8 to 16000, and
		        	 // other indexes leave the rate unset.
		        	 int sRate=(sr[0]&0x3c)>>2;
		        	 if(sRate==4){
		        		 recordSession.setSampleRate(Constants.SAMPLE_RATE_44KHZ);
		        	 }
		        	 else if(sRate==3){
		        		 recordSession.setSampleRate(Constants.SAMPLE_RATE_48KHZ);
		        	 }
		        	 else if(sRate==5){
		        		 recordSession.setSampleRate(Constants.SAMPLE_RATE_32KHZ);
		        	 }
		        	 else if(sRate==8){
		        		 recordSession.setSampleRate(Constants.SAMPLE_RATE_16KHZ);
		        	 }
		        	 sr[1]=file.readByte();
		        	 // The channel count is the low bit of the third byte and the top two bits of the
		        	 // fourth.
		        	 int channel=((sr[0]&1)<<2)|((sr[1]&0xff)>>6);
		        	 recordSession.setNumberOfChannels(channel);
		        	 File from=new File(unzipFile.getPath());
		           	  File to=new File(Environment.getExternalStorageDirectory()+DirectoryPicker.CAMERA_DIR+unzipFile.getName());
		           	  recordSession.setAudioFilePath(Environment.getExternalStorageDirectory()+DirectoryPicker.CAMERA_DIR+unzipFile.getName());
		               if(from.renameTo(to)){  
		            	   this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
		               }
		         }
		         if(unzipFile.getName().endsWith("jpg")){
		        	 File from=new File(unzipFile.getPath());
		        	 // Images go to the album folder inside the recording folder.
		        	 File to=new File(getAlbumDir()+"/"+unzipFile.getName());
		        	 if(from.renameTo(to)){
		        		 from.delete();
		        		 this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
		        	 }
		         }
		        // Metadata and note files are only needed for their text and are deleted once
		        // read.
		        if(unzipFile.getName().contains("metaData")){
		        	String s=readFile(unzipFile.getAbsolutePath());
		        	recordSession=addMetaData(recordSession,s);
		        	unzipFile.delete();
		        }
		        if(unzipFile.getName().contains("note")){
		        	String note=readFile(unzipFile.getAbsolutePath());
		        	recordSession.setNote(note);
		        	unzipFile.delete();
		        }
		         
		    }
	         
	         try {
				// The session row is created only after all entries are read, so it carries audio,
				// metadata and note values together.
				recordSessionDao.create(recordSession);
			} catch (SQLException e) {
			}
	         // Tags are stored after the session so they refer to a session that has been created.
	         for(Tag t:tagList){
	        	try {
					tagDao.create(t);
				} catch (SQLException e) {
				}
	        	
	         }
	         zis.close();
	         tagList=null;
	     } 
	     catch(IOException e) 
	     {
	         e.printStackTrace();
	         return false;
	     }
	     
	     return true;
	}
	
	/**
	   * We'll use the {@link OpenHelperManager} to create our own helper class which allows us to create our DAOs
	   * once and then reuse them.
	   */
	  private DatabaseHelper getHelper() {
		  // The helper is fetched once and kept, and onDestroy releases it only if it was fetched.
		  if(databaseHelper==null){
			  databaseHelper=OpenHelperManager.getHelper(this, DatabaseHelper.class);
			  databaseHelper.getWritableDatabase();
		  }
	    return databaseHelper;
	  }
	  
	  /**
		 * Get the album folder name.
		 * @return The album folder name.
		 */
		private String getAlbumName() {
			return getString(R.string.album_name);
		}
		
		/**
		 * Get the path of created album folder.
		 * @return The album folder path.
		 */
		private File getAlbumDir() {
			File storageDir = null;

			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

				storageDir = new File(Environment.getExternalStorageDirectory()+CAMERA_DIR+getAlbumName());

				if (storageDir != null) {
					// mkdirs returns false when the folder already exists, so a missing folder is
					// reported only if it still does not exist.
					if (! storageDir.mkdirs()) {
						if (! storageDir.exists()){
							return null;
						}
					}
				}

			} else {
				// When storage is not mounted null is returned, and the image path then begins
				// with "null".
				Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
			}

			return storageDir;
		}
		/**
		 *  Parses the metadata string into the session's bit rate, duration,
		 *  category and tags.
		 * @param recordSession
		 * @param metaDataString
		 * @return the updated session
		 */
		private RecordSession addMetaData(RecordSession recordSession, String metaDataString){
			com.google.gson.Gson g=new com.google.gson.Gson();
			String newString=metaDataString;
			// Counts the '%' terminators; each metadata field ends with one, so
			// "BitRate-128%TotalDuration-12.5%" gives two fields.
			int noOfFields=newString.length()-newString.replace("%", "").length();
			
			int startIdx=0;
				for(int i=0;i<noOfFields;i++){
					int absEndIdx=newString.indexOf("%",startIdx);
					// Takes one field including its closing '%', and the next search starts just
					// after it.
					String obj=newString.substring(startIdx,absEndIdx+1);
					startIdx=absEndIdx+1;
					// A field's value lies between its first '-' and its closing '%'; for
					// "BitRate-128%" that is "128".
					int valueStartIdx=obj.indexOf("-");
					int valueEndIdx=obj.lastIndexOf("%");
					// Fields are matched by name anywhere in the text, so the order of the checks
					// decides which branch a field lands in.
					if(obj.contains("BitRate")){
						recordSession.setBitRate(Integer.valueOf(obj.substring(valueStartIdx+1,valueEndIdx)));
					}
					else if(obj.contains("TotalDuration")){
						recordSession.setDuration(Double.parseDouble(obj.substring(valueStartIdx+1,valueEndIdx)));
						recordSession.setDurationInString(Utils.timeToString(Double.parseDouble(obj.substring(valueStartIdx+1,valueEndIdx))));
					}
					else if(obj.contains("Category")){
						String category=obj.substring(valueStartIdx+1,valueEndIdx);
						// The category value is JSON text turned into a Category by the JSON
						// library.
						categoryOfFile=g.fromJson(category,Category.class);
						recordSession.setCategory(categoryOfFile);
						ArrayList<Category> list = null;
						try {
							QueryBuilder<Category, Integer> queryBuilder = categoryDao.queryBuilder();
							queryBuilder.where().eq("category_name",categoryOfFile.getName());
							list = (ArrayList<Category>) categoryDao.query(queryBuilder.prepare());
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// A category is stored only when no row with the same category_name
						// exists, so restoring several sessions of one category keeps one row.
						if(list.size()==0)
							try {
								categoryDao.create(categoryOfFile);
							} catch (SQLException e) {
							}
					}
					else if(obj.contains("TagsOfSession")){
						String tagOfSessions=obj.substring(valueStartIdx+1,valueEndIdx);
						// Each tag entry ends with '$'; the count of '$' gives the number of tags.
						int noOfTagObj=tagOfSessions.length()-tagOfSessions.replace("$", "").length();
						int startIdxTag=0;
						// tagList is rebuilt per metadata file and later stored by unpackZip,
						// which then clears it.
						tagList= new ArrayList<Tag>();	
						for(int j=0;j<noOfTagObj;j++){
							int absEndIdxTag=tagOfSessions.indexOf("$",startIdxTag);
							// Takes the entry up to its '$'.
							String tagObj=tagOfSessions.substring(startIdxTag,absEndIdxTag);
							startIdxTag=absEndIdxTag+1;
							int tagNameStartIdx=tagObj.indexOf("#");
							int tagNameEndIdx=tagObj.lastIndexOf("#");
							// A tag reads as "#name#time"; the text between the first and last '#'
							// is the name and the rest is parsed as a double.
							Tag tagOfSession=new Tag(recordSession,tagObj.substring(tagNameStartIdx+1, tagNameEndIdx),Double.parseDouble(tagObj.substring(tagNameEndIdx+1)));
							tagList.add(tagOfSession);
						}
					}
				}
			return recordSession;
			}
}

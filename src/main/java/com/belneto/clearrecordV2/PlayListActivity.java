/*
 * Runs the playlist screen and its category drawer. onCreate opens the category and record-session
 * DAOs through a lazily created helper and saves a "Default" category when the table is empty. It
 * then loads every category into values, wraps them in a CategoryAdapter and starts a background
 * count of files per category. The adapters, dialogs and listener classes share state through
 * package-visible fields: selectedCategoryPosition for the highlighted drawer row,
 * selectedPosition for the chosen color swatch, colorList and the starred flag. A category click
 * updates that state, redraws the rows and passes the position to PlayListFragment. onDestroy
 * releases the helper.
 */
package com.belneto.clearrecordV2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belneto.clearrecordV2.analytics.AnalyticsApplication;
import com.belneto.clearrecordlite.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

public class PlayListActivity extends Activity implements
    ListView.OnItemClickListener {
  public static final String TAG = "PlayListActivity";

  /**
   * Built over values in onCreate; notifying it redraws rows from that same list.
   */
  CategoryAdapter adapter;
  DrawerLayout mDrawerLayout; 
  private ActionBarDrawerToggle mDrawerToggle;
  /**
   * Set only by getHelper and cleared in onDestroy, so a non-null value means a helper is held and
   * must be released once.
   */
  private DatabaseHelper databaseHelper = null;
  Dao<Category, Integer> categoryDao = null;
  Dao<RecordSession, Integer> recordSessionDao = null;

  Context thisContext = null;
  public static final String ARG_FRAG_POS = "Position";
  public static final String ARG_FRAG_ID = "FragID";
  ListView listView = null;
  /**
   * -1 means no swatch is chosen; ImageAdapter highlights the grid cell whose index equals this
   * value.
   */
  int selectedPosition = -1;           // Signals currently selected color
  /**
   * Index of the highlighted drawer row; it starts at the first row and is replaced on each
   * category click.
   */
  int selectedCategoryPosition = 0;
  /**
   * Holds the stored category count, plus one when the default category is created here.
   */
  long categoryCount;
  /**
   * Cleared whenever a category is clicked, so the starred filter and a category filter are not
   * active together.
   */
  public boolean isStarredButtonSelected = false;
  
  public ArrayList<RecordSession> starredSessionList = null;
  /**
   * Starts as an empty list, so the adapter still gets a list when the query below fails.
   */
  public ArrayList<Category> values = new ArrayList<Category>();
  /**
   * Passed to the directory picker as its starting folder.
   */
  File sdcard_dir = Environment.getExternalStorageDirectory();
  /**
   * Holds the last dialog built by newCategoryDialog.
   */
  Dialog newCategoryDialog;
  AnalyticsApplication mAnalyticsApplication;

  //Predefining colors to associate with categories
  Integer[] colorList = {
      R.color.babyblue,
      R.color.lighteryellow,
      R.color.lighterblue,
      R.color.lightermaroon,

      R.color.lightgreen,
      R.color.darkblue,
      R.color.lightbrown,
      R.color.darkishblue,

      R.color.babypink,
      R.color.lightmaroon,
      R.color.darkishblue2,
      R.color.bluish, };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.playlist_layout);
    getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.darkgrey)));
    thisContext = this;
    // Both selections are reset on every create, so a recreated activity starts on the first row
    // with no color chosen.
    selectedCategoryPosition = 0;
    selectedPosition = -1;

    //Alloting handle to the category and record sssion tables
    try {
      // On SQLException only a log line is written, and both DAOs stay null.
      categoryDao = getHelper().getCategoryDao();
      recordSessionDao = getHelper().getSimpleDataDao();
    } catch (SQLException e) {
      Log.e(TAG, "Error creating category dao");
    }

    //Create a default category
    Category category = new Category("Default", getResources().getColor(R.color.blueGrey));
    // If countOf fails, the count stays 0 and the default category is created below.
    categoryCount = 0;
    try {
      categoryCount = categoryDao.countOf();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    //Add default category to database if no categories exist
    //Add default category to the categories list.
    if (categoryCount == 0) {
      // The default is created only when the table is empty, so it is added once and not on every
      // launch.
      try {
        categoryDao.create(category);
        categoryCount++;
      } catch (SQLException e) {
        Log.e(TAG, "Error persisting new category to data base");
      }
    }
    if (categoryCount >= 0) {
      //Get all the categories from the database
      try {
        // The cast needs the DAO to return an ArrayList. On SQLException, values keeps the empty
        // list from its initializer.
        values = (ArrayList<Category>) categoryDao.queryForAll();
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
    }

    //Resource handling to show category list on left side drawer
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    //Create dual mode view
    mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    listView = (ListView) findViewById(R.id.catlist);
    // The toggle is registered as the drawer listener so it receives the drawer's open and close
    // events.
    mDrawerToggle = new PlayListDrawerToggle(this, this, mDrawerLayout, R.drawable.ic_action_overflow, R.string.drawer_open, R.string.drawer_close);
    mDrawerLayout.setDrawerListener(mDrawerToggle);

    //Creating footer for new category button and attaching listener
    LinearLayout layout = (LinearLayout) getLayoutInflater().
        inflate(R.layout.category_row_layout_footer,null,false);
    listView.addFooterView(layout);
    Button newCategoryButton = (Button) findViewById(R.id.add_new_catagory);
    newCategoryButton.setOnClickListener(newCategoryButtonListener);

    //Setting listener for starred button
    Button starredButton = (Button) findViewById(R.id.starred_id);
    starredButton.setOnClickListener(selectStarredButtonListener);
    Drawable starredImage = getResources().getDrawable(R.drawable.ic_action_important_gold);
    // Bounds are a quarter of the intrinsic size; for example, a 96 by 96 icon becomes 24 by 24.
    starredImage.setBounds(0,0,(int)(starredImage.getIntrinsicWidth()*0.25),(int)(starredImage.getIntrinsicHeight()*0.25));
    // getDrawable returns the wrapped starredImage, so the button shows the icon with the
    // quarter-size bounds set above.
    Drawable scaleDrawable = new ScaleDrawable(starredImage, 0, 20,20).getDrawable();
    // setCompoundDrawables keeps those bounds, whereas the intrinsic-bounds variant would not.
    starredButton.setCompoundDrawables(scaleDrawable,null,null,null);

    //Setting background color for list view
    listView.setBackgroundColor(Color.WHITE);

    //Create an adapter to display categories
    adapter = new CategoryAdapter(this,this,
        R.layout.category_row_layout, values);
    // Drawer row clicks go to onItemClick below.
    listView.setOnItemClickListener(this);

    //Initiate google analytics tracker
    mAnalyticsApplication = new AnalyticsApplication(this, TAG);
    mAnalyticsApplication.reportActivityStart();
    mAnalyticsApplication.reportEvent("PlayListActivity started");
    
    // Asynch task to query db to caculate counts of files in each category
    // Counts are loaded off the UI thread; CategoryAdapter reads them from the fragment's
    // categoriesCount list by row position.
    new LoadCategoryCountsTask(this).execute("");
    
    //Delete temp files
    File f = new File(Constants.TEMP_WAV_PATH);
    // Removes a temporary recording left from an earlier session; the result of delete is not
    // checked.
    if(f.exists()){
      f.delete();
    }


  }         //end of onCreate


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases once for the one getHelper acquisition. The DAOs are nulled because they belong to
    // the released helper.
    if( databaseHelper != null){
      OpenHelperManager.releaseHelper();
      databaseHelper = null;
      categoryDao = null;
      recordSessionDao = null;
    }
    // Pairs with reportActivityStart in onCreate.
    mAnalyticsApplication.reportActivityStop();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.file_list_screen, menu);
    /* Associate searchable configuration with the SearchView */
    SearchManager searchManager =
        (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    SearchView searchView =
        (SearchView) menu.findItem(R.id.action_search).getActionView();
    searchView.setSearchableInfo(
        searchManager.getSearchableInfo(getComponentName()));
    // Typed queries go to SearchQueryListener, which is given this activity.
    searchView.setOnQueryTextListener(new SearchQueryListener(this));
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Every action item is hidden while the drawer is open and shown again once it is closed.
    if (mDrawerLayout.isDrawerOpen(listView)) {
      for (int i = 0; i < menu.size(); i++) {
        menu.getItem(i).setVisible(false);
      }
    } else {
      for (int i = 0; i < menu.size(); i++) {
        menu.getItem(i).setVisible(true);
      }
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent = null;
    boolean selected = true;

    // Handled items return true; any other id is left to the superclass.
    switch (item.getItemId()) {

      case android.R.id.home:
        // This ID represents the Home or Up button. In the case of this
        // activity, the Up button is shown. Use NavUtils to allow users
        // to navigate up one level in the application structure.
        NavUtils.navigateUpFromSameTask(this);
        overridePendingTransition(R.animator.push_right_in ,R.animator.push_right_out);
        break;

      case R.id.help:
        // Opens the FAQ page in whatever app handles ACTION_VIEW for the URI.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.recorder-app.example/faq.html"));
        startActivity(intent);
        break;

      case R.id.categorization:
        // The same drawer can also be opened from the menu.
        OpenDrawer();
        break;

      case R.id.restore_session:
        directorySelection();
        overridePendingTransition(R.animator.push_left_in ,R.animator.push_left_out);
        break;	

      default:
        selected = super.onOptionsItemSelected(item);
    }
    return selected;
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed finishes this activity, after which RecordContainerActivity is started
    // explicitly with a slide transition.
    super.onBackPressed();
    Intent intent = new Intent(this,RecordContainerActivity.class);
    startActivity(intent);
    overridePendingTransition(R.animator.push_right_in ,R.animator.push_right_out);
  }

  public void OpenDrawer() {
    // The check makes repeated calls harmless when the drawer is already open.
    if (!mDrawerLayout.isDrawerOpen(listView)) {
      mDrawerLayout.openDrawer(listView);
    }
  }

  public void CloseDrawer() {
    // Likewise, closing an already closed drawer does nothing.
    if (mDrawerLayout.isDrawerOpen(listView)) {
      mDrawerLayout.closeDrawer(listView);
    }
  }

  //Browse for restoring external session
  private void directorySelection() 
  {
    Intent intent = new Intent(this, DirectoryPicker.class);

    // The picker receives the starting folder and is allowed to list files as well as folders.
    intent.putExtra("startDir", sdcard_dir);
    intent.putExtra("onlyDirs", false);
    // The picker imports a picked zip itself; the folder that it hands back is not needed here.
    startActivityForResult(intent, DirectoryPicker.PICK_DIRECTORY);
  }

  /**
   * Returns the database helper for this application.
   */
  private DatabaseHelper getHelper() {
    // The first call obtains the helper and opens the writable database; later calls reuse the
    // same helper.
    if (databaseHelper == null) {
      databaseHelper =
          OpenHelperManager.getHelper(this, DatabaseHelper.class);
      databaseHelper.getWritableDatabase();
    }

    return databaseHelper;
  }

  /**
   * Built at construction with this activity, so the listener can call back into methods such as
   * newCategoryDialog.
   */
  private View.OnClickListener newCategoryButtonListener =
      new AddCategoryClickListener(this);

  private View.OnClickListener selectStarredButtonListener =
      new StarredToggleClickListener(this);

  final void persistNewCategory(Category category){
    // The new category is saved on a background task instead of the UI thread.
    new CreateCategoryTask(this, category).execute();
  }

  final void queryForStarredSessions(){
    new QueryStarredSessionsTask(this).execute();
  }

  final void newCategoryDialog(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

    // With no inflater, only a message is printed and no dialog is shown.
    if(inflater == null) {
      System.out.println("Layout interface created is null");
    } else {
      View dialogView;
      try {
        dialogView = inflater.inflate(R.layout.new_category_withgrid_dialog, null);
      } catch (InflateException e) {
        // An inflate failure is rethrown unchanged.
        throw e;
      }
      final TextView text = (TextView) dialogView.findViewById(R.id.uname_id);
      final GridView gridView = (GridView)dialogView.findViewById(R.id.gridview);
      gridView.setAdapter(new ImageAdapter(this, this));
      // The color listener gets the name field and the grid, so it can update both when a swatch
      // is picked.
      gridView.setOnItemClickListener(new CategoryColorClickListener(this, text, gridView));

      builder.setTitle(R.string.add_new_category)
      .setView(dialogView)
      // Add action buttons
      .setPositiveButton("OK", new CreateCategoryClickListener(this,text))
      .setNegativeButton(R.string.alert_dialog_cancel, new CancelCategoryClickListener(this));

      // Kept in a field so that code outside this method can still reach the open dialog.
      newCategoryDialog = builder.create();
      // OK is disabled only after show, because AlertDialog creates its buttons when it is first
      // shown and getButton returns null before that.
      newCategoryDialog.show();
      ((AlertDialog)newCategoryDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
  }

  /**
   * Only id 1 adds a message; other ids give a dialog with a title and buttons only.
   */
  final void showPremiumDialog(int id){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.premium_required)
        .setPositiveButton(getString(R.string.get_now), null)
        .setNegativeButton(getString(R.string.alert_dialog_cancel), new PremiumDialogCancelListener(this));
    // The positive button has no listener, so tapping it just dismisses the dialog.
    if(id == 1)
    {
      builder.setMessage(R.string.category_message);
    }
    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener(new PremiumDialogShowListener(this, dialog));
    dialog.show();
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position,
      long id) {
    Button starredButton = (Button)findViewById(R.id.starred_id);
    // Returns the starred button to white, because choosing a category turns off the starred
    // filter.
    starredButton.setBackgroundColor(getResources().getColor(R.color.white));
    this.selectedCategoryPosition = position;
    // Redraws the visible rows so CategoryAdapter moves the highlight to the new position.
    listView.invalidateViews();
    isStarredButtonSelected = false;
    PlayListFragment playFragment = (PlayListFragment) getFragmentManager().findFragmentById(R.id.recordlist);
    // The fragment filters its records by the clicked position, which matches the index into
    // values.
    playFragment.onClickCategory(position);
    // The drawer closes after each selection, which shows the filtered list.
    mDrawerLayout.closeDrawers();
  }                  

}

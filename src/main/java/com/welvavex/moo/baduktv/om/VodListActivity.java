/*
 * Shows a paged, filterable list of video assets. Eight category buttons and a search box each
 * reset the paging state and start an OoyalaCallTask for a label path or "/assets". The task's
 * background step fetches up to 100 items into mJsonArr, and its post step builds row maps through
 * getData and rebinds the ListView. Scrolling to the end of an unlocked list reads a page_token
 * from the next-page link the task stored, then starts another task in append mode that adds the
 * new items to mJsonArr and restores the scroll position. mIsLockList keeps a second page fetch
 * from starting while one is pending.
 */
package com.welvavex.moo.baduktv.om;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.OoyalaManager;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;
import com.welvavex.moo.baduktv.om.data.VodData;
import com.welvavex.moo.baduktv.om.dialogs.DialogManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScrollListener so that onScroll can start loading the next page when the last row
 * comes into view.
 */
public class VodListActivity extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Set to this activity in onCreate; OoyalaCallTask uses it to build the list adapter.
	 */
	public Context mContext;
	private Button mBtnMatch;
	private Button mBtnLesson1;
	private Button mBtnLesson2;
	private Button mBtnLesson3;
	private Button mBtnReview;
	private Button mBtnSpecial;
	private Button mBtnEnglish;
	private Button mBtnChinese;
	private Button mBtnSearch;
	private ListView mListView;
	/**
	 * Gives a 100 ms pulse on the watch, login/my page and settings menu choices.
	 */
	private Vibrator mVibrator;
	
	private static final int MENU1_ID = 1;
	private static final int MENU2_ID = 2;
	private static final int MENU3_ID = 3;
	private static final int MENU4_ID = 4;
	/**
	 * Stored in mCurrentDialogId to record which dialog was last requested.
	 */
	private static final int DIALOG_ID_SEARCH_RESULT = 0;
	private static final int DIALOG_ID_PROGRESS = 1;
	
	/**
	 * Holds the last VodData built in getData; each row overwrites it.
	 */
	private VodData mAssetItem = null;
	/**
	 * Items collected across pages: a fresh load replaces the array and append mode adds to it.
	 */
	private JSONArray mJsonArr = null;
	/**
	 * Next-page link from the last response; when it is null, onScroll fetches nothing more.
	 */
	private Object mNextJsonData = null;
	/**
	 * page_token parsed from mNextJsonData; it is sent only while mIsNextFooterMode is true.
	 */
	private String mPageTokenValue = null;
	/**
	 * Path of the last request, which onScroll reuses so the next page comes from the same label
	 * or search.
	 */
	private String mCurrentUrl = null;
	private int mCurrentCount = 0;

	/**
	 * Last row list built by getData; the player receives it whole.
	 */
	private ArrayList<Map<String, Object>> mListData = null;
	/**
	 * True while a load is pending or rows are being built; onScroll starts a page fetch only when
	 * it is false.
	 */
	private boolean mIsLockList;

	/**
	 * -1 until the first dialog is shown.
	 */
	private int mCurrentDialogId = -1;
	private EditText mInputSearchText;
	/**
	 * Append mode for the next task run; the task clears it after each fetch.
	 */
	private boolean mIsNextFooterMode;
	/**
	 * First visible row saved before appending, restored with setSelection after rebinding; 0 on
	 * fresh loads.
	 */
	private int mCurrentPosition;
	/**
	 * When true, the task sends the search box text along with the request.
	 */
	private boolean mIsSearchMode;	
		
	private DataManager mDataManager;
 
	
	/**
	 * All three callbacks are empty, so dialog clicks and cancels cause no action here.
	 */
	private DialogManager.IDialogCustomCallback mDialogCallback = new DialogManager.IDialogCustomCallback() {

		@Override
		public void onItemClick(int position) {
		}  

		@Override
		public void onBtnClick(int resultCode) {
		}

		@Override
		public void onCancel() {
		}
	};
	
	/**
	 * Called from OoyalaCallTask.doInBackground while search mode is on.
	 */
	private String getInputSearchText() {
		return mInputSearchText.getText().toString();
	}
	
	/**
	 * Replaces any dialog on screen with the no-result message; getData calls it whenever the
	 * fetched array is empty, and that includes an empty category.
	 */
	private void showSearchResultDialog() {
		Debug.log("Vod showSearchResultDialog");
		DialogManager.getInstance().hideCurrentDialog();

		mCurrentDialogId = DIALOG_ID_SEARCH_RESULT;

		DialogManager.DialogData dialogData = new DialogManager.DialogData(DIALOG_ID_SEARCH_RESULT,
				getString(R.string.dialog_title_search), null,
				getString(R.string.dialog_msg_search), null, null, false,
				mDialogCallback);
		
		DialogManager.getInstance().setDialogData(dialogData);
		DialogManager.getInstance().showDialog(DIALOG_ID_SEARCH_RESULT);
	}

	
	/**
	 * Covers every fetch until onPostExecute hides it. It records DIALOG_ID_PROGRESS as the
	 * current id but shows the DIALOG_TYPE_3 layout.
	 */
	private void showProgressDialog() {
		Debug.log("Vod showProgressDialog()");
		DialogManager.getInstance().hideCurrentDialog();
		mCurrentDialogId = DIALOG_ID_PROGRESS;
		DialogManager.DialogData dialogData = new DialogManager.DialogData(DialogManager.DIALOG_TYPE_3, null, null,
				getString(R.string.dialog_msg_loading) + "...", null, null,
				false, mDialogCallback);
		DialogManager.getInstance().setDialogData(dialogData);
		DialogManager.getInstance().showDialog(DialogManager.DIALOG_TYPE_3);
	}
	
	/**
	 * The VOD item's icon depends on getVarFlag ("0" picks icon6). The second item reads login
	 * only when neither the app nor the web auto-login email is stored, otherwise my page.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, MENU1_ID, 0, getString(R.string.watch)).setIcon(R.drawable.icon1);
		
		if (mDataManager.getVarFlag().equals("0")) {
			menu.add(0, MENU4_ID, 0, getString(R.string.vod)).setIcon(R.drawable.icon6);
		}
		else {
			menu.add(0, MENU4_ID, 0, getString(R.string.vod)).setIcon(R.drawable.icon2_2);
		}
		
		if(mDataManager.getAutoEmailAddress() == null && mDataManager.getWebAutoEmailAddress() == null) {
			menu.add(0, MENU2_ID, 0, getString(R.string.login)).setIcon(R.drawable.icon2);
		}
		else {
			menu.add(0, MENU2_ID, 0, getString(R.string.mypage)).setIcon(R.drawable.icon4);
		}
		menu.add(0, MENU3_ID, 0, getString(R.string.settings)).setIcon(R.drawable.icon3);
		return result;
	}



	/**
	 * Returns false for every item; the targets match the labels chosen in onCreateOptionsMenu.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case MENU1_ID:
	        	mVibrator.vibrate(100);
	        	// The watch item just closes this screen and returns to the one below it.
	        	finish();
	            break;
	        // The VOD item has no action here.
	        case MENU4_ID:
	        	
				break;

	        case MENU2_ID:
	        	
	        	// Same test as in onCreateOptionsMenu, so the target matches the label that was
	        	// shown.
	        	if (mDataManager.getAutoEmailAddress() == null && mDataManager.getWebAutoEmailAddress() == null) {
	        		// Clears the logout flag before the web login screen opens.
	        		mDataManager.setIsLogout(false);
					finish();
		        	mVibrator.vibrate(100);
		        	
		        	mMypageIntent.setClass(this, LoginWebActivity.class);
					startActivity(mMypageIntent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}
				else {
					finish();
					
					mVibrator.vibrate(100);
					mMypageIntent.setClass(this, LoginActivity.class);
					// Only the app auto-login email is passed. When only the web email is stored
					// this branch still runs, and the extra is null.
					String userId = mDataManager.getAutoEmailAddress();
					mMypageIntent.putExtra("user_email", userId);
					startActivity(mMypageIntent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					
				}
	        	
	            break;
	        case MENU3_ID:
	        	
	        	mVibrator.vibrate(100);
	        	
	        	// Settings does not finish this activity, so Back returns to the list.
	        	mSettingsIntent.setClass(this, SettingsActivity.class);
				startActivity(mSettingsIntent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				
	            break;
	    }
	    return false;
	}
	
	/**
	 * These Intent objects are reused on each menu choice: setClass retargets them, and extras
	 * added earlier stay on them.
	 */
	Intent mMypageIntent = new Intent();
	Intent mSettingsIntent = new Intent();
	
	
	/**
	 * Takes the request path as urls[0] and passes all results back through the activity fields
	 * rather than a return value.
	 */
	private class OoyalaCallTask extends AsyncTask<String, Void, Void>  {
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Debug.log("Vod onPostExecute");
			DialogManager.getInstance().hideCurrentDialog();
	        // getData runs here on the UI thread and rebuilds rows from all of mJsonArr, so an
	        // appended page yields a new adapter holding every row so far.
	        mListView.setAdapter(new CustomListAdapter(mContext, getData(),
	                R.layout.embed_list_item, new String[] {"title", "thumbnail", "duration",
	                "metadata_player", "metadata_date"}, new int[] {R.id.asset_title, R.id.asset_thumbnail,
	                R.id.asset_player, R.id.asset_date }));
	        // Only positive in append mode; a new adapter starts at the top, so this puts the user
	        // back where they were.
	        if (mCurrentPosition > 0) {
	        	mListView.setSelection(mCurrentPosition);
	        }
		}

		@Override
		protected Void doInBackground(String... urls) {
			try {
				// Saved so onScroll can ask for the next page of the same path.
				mCurrentUrl = urls[0];

				OoyalaManager.OoyalaSendData sendData = new OoyalaManager.OoyalaSendData();
				sendData.setUrl(mCurrentUrl);
				if(mIsSearchMode) {
					sendData.setSearchText(getInputSearchText());  //for Search
				}

				// Page size is fixed at 100 items per request.
				sendData.setLimit(String.valueOf(100));
				
				// A fresh load sends no token and starts at the first page.
				if (mIsNextFooterMode) {
					sendData.setPageToken(mPageTokenValue);
				}

				OoyalaManager.OoyalaReceivedData receivedData = OoyalaManager.getInstance().getOoyalaData(sendData);
				
				// Null when the response has no further page, which stops later onScroll fetches.
				mNextJsonData = receivedData.getNextPageItems();
				
				Debug.log("doInBackground mIsNextFooterMode : " + mIsNextFooterMode);
				// Append copies each new object into the existing array; for example, a 100-item
				// list plus a 100-item page gives 200 rows.
				if (mIsNextFooterMode) {
					JSONArray ar = receivedData.getCurrentPageItems();
					for (int i=0; i< ar.length(); i++) {
						mJsonArr.put(ar.getJSONObject(i));
					}
				}
				else {
					mJsonArr = receivedData.getCurrentPageItems();
				}

				mIsNextFooterMode = false;
				mCurrentCount = mJsonArr.length();
				
				
			} catch (JSONException e1) {
				// A JSON error is only logged; onPostExecute still runs with whatever mJsonArr
				// holds.
				e1.printStackTrace();
			}

			return null;
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vod_list_view);
		
		Debug.log("VodListActivity onCreate");
		
		// Must run first: mDataManager, DialogManager and OoyalaManager are used by everything
		// below, including the Match load at the end.
		initialize();
		
		// initialize to Match
		mIsSearchMode = false;
		
		ImageView banner = (ImageView) findViewById(R.id.banner1);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Debug.log("Banner click!");
				// Goes through the overridden openOptionsMenu below.
				openOptionsMenu();
			}
		});
		
		mInputSearchText = (EditText) findViewById(R.id.inputSearch);
		mInputSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // allDisableButton hides the search box, but mIsSearchMode stays true, so the task
		        // still reads the typed text and searches "/assets".
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	
		        	Debug.loge("VodListActivity ------> IN EDITOR ACTION DONE");
		        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		        	imm.hideSoftInputFromWindow(mInputSearchText.getWindowToken(), 0);

		            allDisableButton();
		            showProgressDialog();
		            mCurrentPosition = 0;

		            new OoyalaCallTask().execute(new String[]{"/assets"});
		        }
		        // Returning false lets the default handling of the editor action run as well.
		        return false;
		    }
		});
		mBtnSearch = (Button) findViewById(R.id.btn_search);
		// Kept locked until the first load has been turned into rows.
		mIsLockList = true;
		mContext = this;
		mVibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE); 


		
		mListView = (ListView) findViewById(R.id.custom_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		    	Map<String, Object> data = (Map<String, Object>) (mListView.getItemAtPosition(position));
		    	
		    	Intent intent = new Intent(VodListActivity.this, VodPlayerActivity.class);
		    	Debug.log("data.get(title) : " + data.get("title") );
		    	// Rows titled "NEXT" do not open the player.
		    	if (!data.get("title").equals("NEXT")) {
		    		intent.putExtra("position",  position);
		    		// The player gets every row plus the tapped index, not only the chosen item.
		    		intent.putExtra("AssetItem", mListData);
		    		startActivity(intent);
		    	}
			}
		});
		mListView.setOnScrollListener(this);
		
		mBtnMatch = (Button) findViewById(R.id.btn_match);
		mBtnLesson1 = (Button) findViewById(R.id.btn_lesson1);
		mBtnLesson2 = (Button) findViewById(R.id.btn_lesson2);
		mBtnLesson3 = (Button) findViewById(R.id.btn_lesson3);
		mBtnReview = (Button) findViewById(R.id.btn_review);
		mBtnSpecial = (Button) findViewById(R.id.btn_special);
		mBtnEnglish = (Button) findViewById(R.id.btn_english);
		mBtnChinese = (Button) findViewById(R.id.btn_chinese);
		

		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Debug.log("click");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				
				// Closing search clears and hides the box but does not reload the list.
				if (mIsSearchMode) {
					mIsSearchMode = false;
					mInputSearchText.setText("");
					mInputSearchText.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(mInputSearchText.getWindowToken(), 0);
				}
				else {
					// Opening search only shows the box; the fetch starts from the keyboard search
					// action.
					mIsSearchMode = true;
					mInputSearchText.setText("");
					mInputSearchText.setVisibility(View.VISIBLE);
					mInputSearchText.requestFocus();
					imm.showSoftInput(mInputSearchText, InputMethodManager.SHOW_FORCED); 
				}
			}});

		// Each category button follows this sequence: clear the selections, select itself, show
		// progress, then reset append mode, position, lock, token, path and count so the reply
		// replaces mJsonArr with that label's first page.
		mBtnMatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSearchMode = false;
				allDisableButton();
				mBtnMatch.setSelected(true);
				
				showProgressDialog();
				mIsNextFooterMode = false;
				mCurrentPosition = 0;
				mIsLockList = true;
				mPageTokenValue =null;
				mCurrentUrl = null;
				mCurrentCount = 0;

				new OoyalaCallTask().execute(new String[]{"/labels/374b68ab4e884f709a6799daebd33431/assets"});
			}});
		
		// Same reset and fetch as Match, using this button's label path.
		mBtnLesson1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSearchMode = false;
				allDisableButton();
				mBtnLesson1.setSelected(true);
				
				showProgressDialog();
				mIsNextFooterMode = false;
				mCurrentPosition = 0;
				mIsLockList = true;
				mPageTokenValue =null;
				mCurrentUrl = null;
				mCurrentCount = 0;

				new OoyalaCallTask().execute(new String[]{"/labels/887791b545fb49b3a50133f34feba7af/assets"});				
			}});
		
		mBtnLesson2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSearchMode = false;
				allDisableButton();
				mBtnLesson2.setSelected(true);
				
				showProgressDialog();
				mIsNextFooterMode = false;
				mCurrentPosition = 0;
				mIsLockList = true;
				mPageTokenValue =null;
				mCurrentUrl = null;
				mCurrentCount = 0;

				new OoyalaCallTask().execute(new String[]{"/labels/a551a52d06344da0a6b73efcacbce8de/assets"});
				
			}});
	
		// Same reset and fetch as Match, using this button's label path.
		mBtnLesson3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSearchMode = false;
				allDisableButton();
				mBtnLesson3.setSelected(true);
				
				showProgressDialog();
				mIsNextFooterMode = false;
				mCurrentPosition = 0;
				mIsLockList = true;
				mPageTokenValue =null;
				mCurrentUrl = null;
				mCurrentCount = 0;

				new OoyalaCallTask().execute(new String[]{"/labels/288428b93c4b4b349197eb7b4e7f3fbc/assets"});
				
			}});
		
		mBtnReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSearchMode = false;
				allDisableButton();
				mBtnReview.setSelected(true);
				
				showProgressDialog();
				mIsNextFooterMode = false;
				mCurrentPosition = 0;
				mIsLockList = true;
				mPageTokenValue =null;
				mCurrentUrl = null;
				mCurrentCount = 0;

				new OoyalaCallTask().execute(new String[]{"/labels/73983653c1be428ea38e10cbce0eabf4/assets"});
				
			}});
		
		mBtnSpecial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSearchMode = false;
				allDisableButton();
				mBtnSpecial.setSelected(true);
				
				showProgressDialog();
				mIsNextFooterMode = false;
				mCurrentPosition = 0;
				mIsLockList = true;
				mPageTokenValue =null;
				mCurrentUrl = null;
				mCurrentCount = 0;

				new OoyalaCallTask().execute(new String[]{"/labels/8ce914fef7f34bd7a7dcfaa2a190c8fc/assets"});

				
			}});
		
		// Same reset and fetch as Match, using this button's label path.
		mBtnEnglish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSearchMode = false;
				allDisableButton();
				mBtnEnglish.setSelected(true);
				
				showProgressDialog();
				mIsNextFooterMode = false;
				mCurrentPosition = 0;
				mIsLockList = true;
				mPageTokenValue =null;
				mCurrentUrl = null;
				mCurrentCount = 0;

				new OoyalaCallTask().execute(new String[]{"/labels/24febc194ff74c4c8d5474931194a5a2/assets"});				
			}});
		
		mBtnChinese.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSearchMode = false;
				allDisableButton();
				mBtnChinese.setSelected(true);
				
				showProgressDialog();
				mIsNextFooterMode = false;
				mCurrentPosition = 0;
				mIsLockList = true;
				mPageTokenValue =null;
				mCurrentUrl = null;
				mCurrentCount = 0;

				new OoyalaCallTask().execute(new String[]{"/labels/e9eec4ce8e334e3b85eb7d868218b01c/assets"});
				
			}});
		
		
		// performClick runs the Match listener at once, so all listeners must be registered before
		// this point; it loads the first list.
		mBtnMatch.setSelected(true);
		mBtnMatch.performClick();	
		
		
		
		// In TTS mode the image buttons become default buttons with text labels.
		if (mDataManager.getIsTTSModeEnable()) {
			changeUIForTTS();
		}
		
		//Google tracker for screen
	    Tracker t = ((BadukTVApplication) getApplication()).getTracker(
	            BadukTVApplication.TrackerName.APP_TRACKER);
	    t.setScreenName(getString(R.string.vodlist_path));
	    t.send(new HitBuilders.AppViewBuilder().build());	
	    
		//Tutorial menu message
	    if(PreferenceManager.getInstance().getMenuBarNoticeCount() <= 5) {
	    	mDataManager.showToast(getString(R.string.toast_notice_menu_visible2), false);
	    }
	}

	
	/**
	 * Only the background and text change; listeners and selection state stay as they are.
	 */
	private void changeUIForTTS() {
		Debug.log("changeUIForTTS");
		mBtnSearch.setBackgroundResource(android.R.drawable.btn_default);
		mBtnSearch.setText(getString(R.string.dialog_title_search));
		
		mBtnMatch.setBackgroundResource(android.R.drawable.btn_default);
		mBtnMatch.setText(getString(R.string.btn_vod_match));
		
		mBtnLesson1.setBackgroundResource(android.R.drawable.btn_default);
		mBtnLesson1.setText(getString(R.string.btn_vod_lesson1));
		
		mBtnLesson2.setBackgroundResource(android.R.drawable.btn_default);
		mBtnLesson2.setText(getString(R.string.btn_vod_lesson2));
		
		mBtnLesson3.setBackgroundResource(android.R.drawable.btn_default);
		mBtnLesson3.setText(getString(R.string.btn_vod_lesson3));
		
		mBtnReview.setBackgroundResource(android.R.drawable.btn_default);
		mBtnReview.setText(getString(R.string.btn_vod_review));
		
		mBtnSpecial.setBackgroundResource(android.R.drawable.btn_default);
		mBtnSpecial.setText(getString(R.string.btn_vod_special));
		
		mBtnEnglish.setBackgroundResource(android.R.drawable.btn_default);
		mBtnEnglish.setText(getString(R.string.btn_vod_english));
		
		mBtnChinese.setBackgroundResource(android.R.drawable.btn_default);
		mBtnChinese.setText(getString(R.string.btn_vod_chinese));
	}
	
    /**
     * Each singleton receives this activity as its context before any dialog or fetch is used.
     */
    private void initialize() {
    	mDataManager = DataManager.getInstance();
    	mDataManager.initialize(this);
    	
    	DialogManager.getInstance().initialize(this);
    	OoyalaManager.getInstance().initialize(this);
	}

	/**
	 * On screens whose size class is above LARGE (XLARGE is 4, LARGE is 3), the configuration
	 * briefly reports LARGE while the menu opens, then the saved value is restored.
	 */
	public void openOptionsMenu() {
		 Configuration config = getResources().getConfiguration();
		 if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		    > Configuration.SCREENLAYOUT_SIZE_LARGE) {
		  int originalScreenLayout = config.screenLayout;
		  // This replaces the whole screenLayout field, so its other bits are also cleared until
		  // the restore below.
		  config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
		  super.openOptionsMenu();
		  config.screenLayout = originalScreenLayout;
		 } else {
		  super.openOptionsMenu();
		 }
	}
	
	@Override
	protected void onDestroy() {
		DialogManager.getInstance().destroy();
		super.onDestroy();
	}
	
	protected void onResume() {
		super.onResume();
		// A screen view is sent on every resume; with the AppView hit sent in onCreate, a fresh
		// start records two hits.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		
		//Google tracker for screen
	    Tracker t = ((BadukTVApplication) getApplication()).getTracker(
	            BadukTVApplication.TrackerName.APP_TRACKER);
	    t.setScreenName(getString(R.string.vodlist_path));
	    t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Debug.log("Vod onPause");
		// Dialog state is torn down on every pause as well as in onDestroy.
		DialogManager.getInstance().destroy();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Clears all eight category selections and hides the keyboard and search box; callers then
	 * select the button they belong to.
	 */
	protected void allDisableButton() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
    	imm.hideSoftInputFromWindow(mInputSearchText.getWindowToken(), 0);

		mBtnMatch.setSelected(false);
		mBtnLesson1.setSelected(false);
		mBtnLesson2.setSelected(false);
		mBtnLesson3.setSelected(false);
		mBtnReview.setSelected(false);
		mBtnSpecial.setSelected(false);
		mBtnEnglish.setSelected(false);
		mBtnChinese.setSelected(false);
		
		mInputSearchText.setVisibility(View.GONE);
	}

	/**
	 * Builds an Intent that carries only the embed code and has no target class; each row stores
	 * it under "intent".
	 */
	protected Intent browseIntent(String embedCode) {
		Intent intent = new Intent();
		intent.putExtra("com.ooyala.embedcode", embedCode);
		return intent;
	}
	
	/**
	 * Builds one row map. If metadata lacks "player" or "date", both keys become the string
	 * "null"; a "player" value that was already stored is overwritten too.
	 */
	protected void addItem(List<Map<String, Object>> data, String name, int duration, String thumbnail, String embed_code, JSONObject metadata, Intent intent) {
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("title", name);
		temp.put("duration", timeStringFromMillis(duration, true));
    	temp.put("thumbnail", thumbnail);
    	temp.put("intent",  intent);
    	temp.put("embed_code",  embed_code);
    	try {
			temp.put("metadata_player", metadata.get("player"));
			temp.put("metadata_date", metadata.get("date"));
		} catch (JSONException e) {
			temp.put("metadata_player", "null");
			temp.put("metadata_date", "null");
			e.printStackTrace();
		}
    	data.add(temp);
	}

	/**
	 * Drops milliseconds by integer division before formatting: 125000 gives 125 s, shown as
	 * "02:05", and 3725000 gives "1:02:05".
	 */
	private String timeStringFromMillis(int millis, boolean includeHours) {
		return DateUtils.formatElapsedTime(millis / 1000);
	}

	/**
	 * Any item missing a required field throws JSONException and is skipped, so the row count can
	 * be lower than mJsonArr.length().
	 */
	public List<Map<String, Object>> getData() {
		Debug.log("getData");

		// An empty array still yields an empty adapter behind the dialog.
		if (mJsonArr.length() <= 0) { //no search result
			showSearchResultDialog();
		}
		
		ArrayList<Map<String, Object>> myData = new ArrayList<Map<String,Object>>();
		mIsLockList = true;
		for (int i=0; i < mJsonArr.length(); i++) {
			try {
				JSONObject videoData = mJsonArr.getJSONObject(i);
				mAssetItem = new VodData(videoData.getString("name"), videoData.getString("duration"), videoData.getString("preview_image_url"), videoData.getString("embed_code"), videoData.getJSONObject("metadata"));		
				addItem(myData, mAssetItem.getTitle(), Integer.parseInt(mAssetItem.getDuration()), mAssetItem.getPromoImageUrl(), mAssetItem.getEmbedCode(), mAssetItem.getMetadata(), browseIntent(mAssetItem.getEmbedCode()));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Unlocking here is what lets onScroll request the next page.
		mIsLockList = false;
		mListData = myData;
		return myData;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The trigger fires once the last row is visible: with 100 rows and 8 visible, scrolling
		// until row 92 is first gives 92 >= 92.
		int count = totalItemCount - visibleItemCount;
		if(firstVisibleItem >= count && totalItemCount != 0 && !mIsLockList) {
			
			if ( mNextJsonData != null ){
				
				/* 
				 * Fetch more items 
				 * */
				mIsLockList = true;

				URL nextUrl = null;
				try {
					// The next-page link is a path with a query; adding a host makes it parseable
					// so getQuery can split the parameters, and the host is never contacted.
					nextUrl = new URL("http://127.0.0.1"+mNextJsonData.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				
				// For example, a query "limit=100&page_token=abc" splits into two pairs, and the
				// second pair sets mPageTokenValue to "abc".
				String[] paramList = nextUrl.getQuery().split("&");
				mPageTokenValue = null;
				for (int i=0; i< paramList.length; i++) {
					String[] q_list = paramList[i].split("=");
					if (q_list[0].equals("page_token")) {
						mPageTokenValue = q_list[1];
						break;
					}
				}
				
				// With no token the list stays locked, so no further fetch is tried until a new
				// load unlocks it.
				if (mPageTokenValue == null)
					return;
				
				mIsNextFooterMode = true;
				
				mCurrentPosition = mListView.getFirstVisiblePosition();
				showProgressDialog();

				// Requests the same path again; append mode adds the page_token.
				new OoyalaCallTask().execute(new String[]{mCurrentUrl});
			}
		}
	}

}

/*
 * Lists audio files from the external MediaStore table whose paths end in an extension that
 * CheapSoundFile supports. Tapping a row plays it, and a context menu offers per-row actions:
 * edit, delete, choose a contact, set as default ringtone, notification or alarm, share, and show
 * file details. The list comes from loader 0. onCreateLoader builds the SQL selection from the
 * filter string in its Bundle, afterTextChanged and refreshListView restart it with the search
 * text or the favorite filter, and onLoadFinished swaps the result into the SimpleCursorAdapter.
 * Row actions read the adapter's shared cursor at its current position, so values needed after a
 * dialog closes are copied out before it opens. One MediaPlayer serves all rows; it is released on
 * pause and on tab switch and recreated on the next tap.
 */
package com.torridex.ringtonemaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.Loader;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torridex.commonlib.dialog.MhmCustomDialog;
import com.torridex.ringtonemaker.audiorecorder.PreferenceUtil;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RingtoneSelectActivity extends ListActivity
	implements TextWatcher, View.OnClickListener, MediaPlayer.OnCompletionListener, LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * The one player shared by all rows. It is null after releaseMediaPlayer until initMediaPlayer
	 * runs on the next row tap.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * List position of the row now playing, or -1 for none. The view binder shows the play marker
	 * only on the row whose cursor position equals it. onCompletion, releaseMediaPlayer and a
	 * second tap on the same row reset it to -1.
	 */
	private int mPlayingItemIndex = -1;
	/**
	 * The adapter's cursor is swapped in by onLoadFinished. The adapter stays null when initialMe
	 * stops at a storage alert, and refreshListView checks for that.
	 */
	private SimpleCursorAdapter mAdapter = null;
	private RelativeLayout mAllAudiosLayout;
	private RelativeLayout mFavoriteAudiosLayout;
	private ImageView mLeftImage;
	private ImageView mRightImage;
	/**
	 * True while the favorite tab is selected; refreshListView reads it to choose the favorite
	 * filter over the search text.
	 */
	private boolean mIsInFavoritePage;
	private PopupMenu mPopupMenu;
	
	// Columns queried from the MediaStore audio tables
    public static final String INTERNAL_COLUMNS[] = {
    		"_id",
    		"_data",
    		"title",
    		"artist",
    		"album",
    		"is_ringtone",
    		"is_alarm",
    		"is_notification",
    		"is_music",
    		"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""
    };
    
    /**
     * Same as INTERNAL_COLUMNS without its last entry, the quoted internal content URI, which
     * gives internal rows a constant string column that getUriIndex can find by name. The loader,
     * view binder and row actions read columns by these names, so dropping one makes
     * getColumnIndexOrThrow throw.
     */
    public static final String EXTERNAL_COLUMNS[] = {
    		"_id",
    		"_data",
    		"title",
    		"artist",
    		"album",
    		"is_ringtone",
    		"is_alarm",
    		"is_notification",
    		"is_music",
    };
	
	// Context menu
    private static final int CMD_EDIT = 4;
    /**
     * Menu item ids added in onCreateContextMenu and matched in onContextItemSelected; any other
     * id goes to the superclass.
     */
    private static final int CMD_DELETE = 5;
    private static final int CMD_SET_AS_CONTACT = 6;
    private static final int CMD_ONLY_SET_AS_RINGTONE = 9;
    private static final int CMD_ONLY_SET_AS_NOTICATION = 10;
    private static final int CMD_ONLY_SET_AS_ALARM = 11;
    private static final int CMD_SHARE = 13;
    private static final int CMD_MUSIC_INFO = 14;
    
    //startActivityForResult
    public static final int REQUEST_CODE_EDIT = 1;
    /**
     * Request code for ChooseContactActivity, started by chooseContactForRingtone.
     */
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;
    public static final int REQUEST_CODE_SCAN = 3;
    
 // Dialog ID
    private static final int DIALOG_PROMPT_RATE = 20;
    /**
     * Ids passed to createDialog or onCreateDialog. Only DIALOG_PROMPT_RATE goes through
     * onCreateDialog; the other two are built and shown directly and kept in the dialog fields
     * below.
     */
    private static final int DIALOG_ADVANCED = 21;
    private static final int DIALOG_MUSIC_INFO = 22;
    
    /**
     * Message id for mHandler, posted 500 ms after onCreate and onResume to show or hide the
     * no-audio text by the adapter's row count.
     */
    private final int MSG_CHECK_LISTVIEW_ENABLE = 100;
    private Dialog mAdvancedDialog = null;
    private Dialog mMusicInfoDialog = null;
    private EditText mEditText;
    private TextView mNoAudioText;
    /**
     * Last choice tapped in the advanced dialog. The index is passed as setAudioType's type code:
     * 0 music, 1 alarm, 2 notification, 3 ringtone.
     */
    private int mNewFileKind = 0;
    private AdView mAdmobView;
    private boolean mNativeAdMiniLoaded = false;
    /**
     * Set to true by startRingtoneMakerEditor after it tries to start the editor, even when
     * starting fails.
     */
    private boolean IS_User_Has_Go_Edit = false;
    /**
     * Path and id of the row chosen for deletion. confirmDelete stores them before its prompt
     * shows, and onDelete_API29 reads them, including on its second run after the user grants
     * consent.
     */
    private String mDeletePath = null;
    private long mDeleteId = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_select);
        mAllAudiosLayout = (RelativeLayout)findViewById(R.id.all_audios_layout);
        mAllAudiosLayout.setOnClickListener(this);
        mFavoriteAudiosLayout = (RelativeLayout)findViewById(R.id.favorite_audios_layout);
        mFavoriteAudiosLayout.setOnClickListener(this);
        mEditText = (EditText)(findViewById(R.id.search_filter_main_ui));
        mNoAudioText = (TextView)(findViewById(R.id.text_no_audio));
		mLeftImage = (ImageView)(findViewById(R.id.left_image));
        mRightImage = (ImageView)(findViewById(R.id.right_image));
        mIsInFavoritePage = false;
        
        // Runs after the views are found, because the view binder it installs reads mNoAudioText
        // for each bound row.
        initialMe();
        
        // A long press on a row opens the context menu, and its menu info carries that row's
        // position to onContextItemSelected.
        registerForContextMenu(getListView());
        
        // Same view as mEditText. This activity is its TextWatcher, so each edit restarts the
        // loader through afterTextChanged.
        mFilter = (TextView)findViewById(R.id.search_filter_main_ui);
        if (mFilter != null){
            mFilter.addTextChangedListener(this);
        }
        
        // The loader delivers its cursor asynchronously, so the empty-list check waits half a
        // second.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_LISTVIEW_ENABLE, 500);
        
        mNativeAdMiniLoaded = false;
        
        loadAdmob();
        
    }
    
    /**
     * Finds the banner ad view, makes it visible and requests an ad. Any exception, such as a
     * missing view, is swallowed so the list works without the ad.
     */
    private void loadAdmob()
    {
        try {
    		mAdmobView = (AdView) findViewById(R.id.select_admob_adView);
    		mAdmobView.setVisibility(View.VISIBLE);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    		AdRequest adRequest = adRequestBuilder.build();
    		mAdmobView.loadAd(adRequest);
		} catch (Exception e) {
		}
	}
    
    @Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// The back key sets a static flag on GuideActivity; the default handling that follows
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GuideActivity.NEED_SHOW_PAGE_AD = true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume. If the user returns from the settings screen without granting,
		// onActivityResult runs before this and finishes the activity.
		requestWriteSettings();
		
		if (mAdmobView != null) {
			mAdmobView.resume();
		}
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_LISTVIEW_ENABLE, 500);
		// Reloads with the current tab's filter, so rows edited, scanned or deleted elsewhere show
		// up on return.
		refreshListView();
	}
    
    /**
     * Creates the player only when absent. Row taps call it because onPause and tab switches
     * release the player.
     */
    private void initMediaPlayer(){
		if (mPlayer == null){
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(this);
		}
	}
	
	/**
	 * Stops and frees the player and clears the playing row, so the next tap starts from a new
	 * player.
	 */
	private void releaseMediaPlayer(){
		if (mPlayer != null){
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			mPlayingItemIndex = -1;
		}
	}
	
    
    /**
     * Creates the player, checks the storage state, then builds the adapter, its tap handler and
     * view binder, and starts loader 0. Read-only, shared or unmounted storage shows an alert
     * whose OK finishes the activity, and returns before the adapter exists.
     */
    private void initialMe()
    {
    	initMediaPlayer();
		
		String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showFinalAlert(getResources().getText(R.string.sdcard_readonly));
            return;
        }
        if (status.equals(Environment.MEDIA_SHARED)) {
            showFinalAlert(getResources().getText(R.string.sdcard_shared));
            return;
        }
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            showFinalAlert(getResources().getText(R.string.no_sdcard));
            return;
        }
        
    	try
        {
    		// Columns map one to one onto view ids. "_id" is listed three times only to give the
    		// icon, play marker and options button a binding slot; the view binder draws those
    		// three itself. The cursor is null until the loader delivers.
    		mAdapter = new SimpleCursorAdapter(
                this,
                R.layout.media_select_row,
                null,
                new String[] {"artist", "album", "title", "_id", "_id", "_id"},
                new int[] {R.id.row_artist, R.id.row_album, R.id.row_title, R.id.row_icon, R.id.row_play_on, R.id.row_options_button},
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    		setListAdapter(mAdapter);
    		// Lets the options button inside each row take focus and clicks while the row itself
    		// stays clickable.
    		getListView().setItemsCanFocus(true);
    		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					initMediaPlayer();
					// Tapping the playing row again stops it; tapping any other row switches
					// playback to that row.
					if (position == mPlayingItemIndex)
					{
						if (mPlayer.isPlaying() == true){
							mPlayer.stop();
						}
						mPlayingItemIndex = -1;
					}
					else
					{
						try {
							Cursor cursor = mAdapter.getCursor();
							// The tap position is used as the cursor position, since the adapter
							// shows one list row per cursor row.
							cursor.moveToPosition(position);
							long idLong = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
							// The row id is appended to the external audio URI, the same table the
							// loader queries.
							Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, idLong);
			    			// reset returns the player to the idle state that setDataSource
			    			// requires, whether it was playing, finished or unused. prepare is
			    			// synchronous, so the tap waits until the file is ready. Any failure
			    			// is printed and leaves mPlayingItemIndex unchanged.
			    			mPlayer.reset();
							mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			    			mPlayer.setDataSource(getApplicationContext(), uri);
			    			mPlayer.prepare();
			    			mPlayer.start();
			    			mPlayingItemIndex = position;
		    			} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Rebinds the visible rows so the play marker moves to the new row or
					// disappears.
					getListView().invalidateViews();
				}
			});
        }
        catch (SecurityException ex)
        {
    		MLog.e(ex.toString());
        }
        catch (IllegalArgumentException ex)
        {
        	MLog.e(ex.toString());
        }
    	
    	// Returning true tells the adapter the view is handled. Returning false lets it bind the
    	// artist, album and title text columns itself.
    	mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
        {
            public boolean setViewValue(View view, Cursor cursor, int columnIndex)
            {
            	// A bound row means the list is not empty, so the no-audio text is hidden here as
            	// well as by mHandler.
            	if (mNoAudioText.isShown() == true)
            	{
            		mNoAudioText.setVisibility(View.GONE);
            	}
            	
            	if (view.getId() == R.id.row_options_button)
            	{
            		// The listener is set again on each bind because row views are recycled.
            		view.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							// Opens the activity's context menu from the button instead of a long
							// press.
							openContextMenu(v);
						}
					});
            		return true;
            	}
            	else if (view.getId() == R.id.row_icon)
            	{
            		setSoundIconFromCursor((ImageView)view, cursor);
            		return true;
            	}
            	else if (view.getId() == R.id.row_play_on)
            	{
            		ImageView iv = (ImageView)view;
            		// getPosition is the row being bound, so only the row equal to
            		// mPlayingItemIndex shows the marker.
            		if (mPlayingItemIndex == cursor.getPosition())
            		{
            			iv.setVisibility(View.VISIBLE);
            		} else
            		{
            			iv.setVisibility(View.GONE);
            		}
            		return true;
            	}
            	else
            	{
            		return false;
            	}
            }
        });
    	
		getLoaderManager().initLoader(0, null, this);
    }
    
    /**
     * Builds and shows a dialog for the row at the adapter cursor's current position. An earlier
     * dialog of the same kind is dismissed first, so only one stays open.
     */
    private void createDialog(int id)
    {
    	if (id == DIALOG_ADVANCED)
    	{
    		// The initial radio index comes from the row's flags, checked in the order ringtone,
    		// alarm, notification, music. A row with both is_ringtone and is_alarm set starts at
    		// 3, and a row with no flag starts at 0.
    		int checked = 0;
    		
    		if (mAdvancedDialog != null)
    		{
        		try {
        			mAdvancedDialog.dismiss();
    			} catch (Exception e) {
				}
        		MLog.d("dismiss mAdvancedDialog");
        	}
    		
    		Cursor c = mAdapter.getCursor();
    		String title = c.getString(c.getColumnIndexOrThrow("title"));
    		// Kept for OK, as rows bound while the dialog shows move the cursor.
    		final String advancedPathname = c.getString(c.getColumnIndexOrThrow("_data"));
    		int nIsRingtone = c.getInt(c.getColumnIndexOrThrow("is_ringtone"));
    		if (nIsRingtone != 0)
    		{
    			checked = 3;
    		}
    		else
    		{
        		int nIsAlarm = c.getInt(c.getColumnIndexOrThrow("is_alarm"));
        		if (nIsAlarm != 0)
        		{
        			checked = 1;
        		}
        		else
        		{
            		int nIsNotification = c.getInt(c.getColumnIndexOrThrow("is_notification"));
            		if (nIsNotification != 0)
            		{
            			checked = 2;
            		}
            		else
            		{
                		int nIsMusic = c.getInt(c.getColumnIndexOrThrow("is_music"));
                		if (nIsMusic != 0)
                		{
                			checked = 0;
                		}
            		}
        		}
    		}
    		
    		MLog.d("advance init radio=" + checked);
        	
    		mAdvancedDialog = new AlertDialog.Builder(this)
            .setTitle(title)
            .setSingleChoiceItems(R.array.ringtone_advance_array, checked,
            		new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							mNewFileKind = which;
						}
					})
            .setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
				    		setAudioType(advancedPathname, mNewFileKind);
						}
					})
            .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					})
            .create();
            mAdvancedDialog.show();
    	}
    	else if (id == DIALOG_MUSIC_INFO)
    	{
    		if (mMusicInfoDialog != null)
    		{
        		try {
        			mMusicInfoDialog.dismiss();
    			} catch (Exception e) {
				}
        		MLog.d("dismiss mMusicInfoDialog");
        	}
    		
    		Cursor c = mAdapter.getCursor();
    		String title = c.getString(c.getColumnIndexOrThrow("title"));
    		String fullPathname = c.getString(c.getColumnIndexOrThrow("_data"));
    		// The extension is the text after the last dot. A path with no dot yields the whole
    		// path, because lastIndexOf returns -1 and substring then starts at 0.
    		String suffix = fullPathname.substring(fullPathname.lastIndexOf(".") + 1, fullPathname.length());
    		File file = new File(fullPathname);
    		// Size in units of 1024*1024 bytes with two decimals. A 3,145,728-byte file gives
    		// 3145728 / 1048576 = 3.00, shown as "3.00 M"; a missing file keeps "0.00MB".
    		String fileSize = "0.00MB";
    		if (file.exists() == true){
        		double mb = (double)file.length() / (1024*1024);
        		fileSize = String.format("%.2f M", mb);
        	}
    		// The format resource receives title, extension, size and full path, in that order.
    		String msg = String.format(getString(R.string.music_info_detail),
    		        title, suffix, fileSize, fullPathname);
    		
    		mMusicInfoDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.context_menu_music_info)
            .setMessage(msg)
            .setNeutralButton(R.string.text_close, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            })
            .create();
            mMusicInfoDialog.show();
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	// Legacy showDialog hook. Only the rate prompt is created here; any other id returns null.
    	Dialog dialog = null;
        switch(id)
        {
        case DIALOG_PROMPT_RATE:
        	dialog = createPromptRateDialog();
            break;
        }
        return dialog;
    }
    
    /**
     * Later has no listener and only dismisses. Never stores false through
     * PreferenceUtil.setPromptRate. Rate opens the market details page for this package name and
     * ignores any failure to start it.
     */
    private Dialog createPromptRateDialog()
    {
		Dialog dialog = new MhmCustomDialog.Builder(this)
		.setMessage(R.string.common_lang_rate_5_star_msg)
		.setEmphasizeType(1)
    	.setPositiveButton(R.string.common_lang_later, null)
    	.setNegativeButton(R.string.common_lang_never, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				PreferenceUtil.setPromptRate(RingtoneSelectActivity.this, false);
			}
		})
		.setNeutralButton(R.string.common_lang_rate, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName()));
					startActivity(intent);
				}
				catch(Exception e)
				{
				}
			}
		})
		.create();
		
		return dialog;
	}
    
    /**
     * Picks the type icon with the same precedence as the advanced dialog: ringtone, alarm,
     * notification, music. When no flag is set, the image is left as it was.
     */
    private void setSoundIconFromCursor(ImageView holder, Cursor c)
    {
    	int nIsRingtone = c.getInt(c.getColumnIndexOrThrow("is_ringtone"));
		if (nIsRingtone != 0)
		{
			holder.setImageResource(R.drawable.type_ringtone);
		}
		else
		{
    		int nIsAlarm = c.getInt(c.getColumnIndexOrThrow("is_alarm"));
    		if (nIsAlarm != 0)
    		{
    			holder.setImageResource(R.drawable.type_alarm);
    		}
    		else
    		{
        		int nIsNotification = c.getInt(c.getColumnIndexOrThrow("is_notification"));
        		if (nIsNotification != 0)
        		{
        			holder.setImageResource(R.drawable.type_notification);
        		}
        		else
        		{
            		int nIsMusic = c.getInt(c.getColumnIndexOrThrow("is_music"));
            		if (nIsMusic != 0)
            		{
            			holder.setImageResource(R.drawable.type_music);
            		}
        		}
    		}
		}
		
		// The row background (the icon's parent) is tinted when CheapSoundFile rejects the file
		// name. Supported rows clear it, which also removes the tint from a recycled row.
		String fullPathname = c.getString(c.getColumnIndexOrThrow("_data"));
	    boolean supported = CheapSoundFile.isFilenameSupported(fullPathname);
	    if (!supported){
			((View)(holder.getParent())).setBackgroundColor(getResources().getColor(R.color.type_bkgnd_unsupported));
		} else {
			((View)(holder.getParent())).setBackground(null);
		}
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The header uses the title at the adapter cursor's current position;
        // onContextItemSelected moves the cursor only after an item is picked.
        Cursor c = mAdapter.getCursor();
        String title = c.getString(c.getColumnIndexOrThrow("title"));
        menu.setHeaderTitle(title);
        
        menu.add(0, CMD_EDIT, 0, R.string.context_menu_edit);
        menu.add(0, CMD_DELETE, 0, R.string.context_menu_delete);
        menu.add(0, CMD_SET_AS_CONTACT, 0, R.string.context_menu_contact);
        
        menu.add(0, CMD_ONLY_SET_AS_RINGTONE, 0, R.string.set_as_ringtone);
        menu.add(0, CMD_ONLY_SET_AS_NOTICATION, 0, R.string.set_as_notification);
        menu.add(0, CMD_ONLY_SET_AS_ALARM, 0, R.string.set_as_alarm);
        menu.add(0, CMD_SHARE, 0, R.string.context_menu_share);
        menu.add(0, CMD_MUSIC_INFO, 0, R.string.context_menu_music_info);
    }
    
    /**
     * Every action below reads the row at the adapter cursor's current position, which is first
     * moved to the menu info's position: rows bound while the menu was open move the cursor.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	mAdapter.getCursor().moveToPosition(info.position);
    	
        switch (item.getItemId()) {
        case CMD_EDIT:
    		startRingtoneMakerEditor();
            return true;
        case CMD_DELETE:
        	confirmDelete();
            return true;
        case CMD_SET_AS_CONTACT:
            chooseContactForRingtone(item);
        	return true;
        case CMD_ONLY_SET_AS_RINGTONE:
        	// The set-as actions pass setAudioType's codes: 3 ringtone, 2 notification, 1 alarm.
        	// Each call changes the row's MediaStore flags and the system default of that kind,
        	// and the toast follows right after.
        	String fullPathname = mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("_data"));
        	setAudioType(fullPathname, 3);
        	String alertMsg = getString(R.string.set_as_default_ringtone) + ": " + getString(R.string.alert_title_success) + "!";
        	Toast.makeText(this, alertMsg, Toast.LENGTH_SHORT).show();
        	return true;
        case CMD_ONLY_SET_AS_NOTICATION:
        	fullPathname = mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("_data"));
        	setAudioType(fullPathname, 2);
        	alertMsg = getString(R.string.set_as_default_notification) + ": " + getString(R.string.alert_title_success) + "!";
        	Toast.makeText(this, alertMsg, Toast.LENGTH_SHORT).show();
        	return true;
        case CMD_ONLY_SET_AS_ALARM:
        	fullPathname = mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("_data"));
        	setAudioType(fullPathname, 1);
        	alertMsg = getString(R.string.set_as_alarm) + ": " + getString(R.string.alert_title_success) + "!";
        	Toast.makeText(this, alertMsg, Toast.LENGTH_SHORT).show();
        	return true;
        case CMD_SHARE:{
        		try {
        		    // Shares the file as a stream of type audio/x-mpeg, using the URI from
        		    // AndPermission.getFileUri. Any failure, such as no app to receive the send,
        		    // is only printed.
        		    String fileFullPath = mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("_data"));
                    File file = new File(fileFullPath);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, AndPermission.getFileUri(getApplicationContext(),file));
                    intent.setType("audio/x-mpeg");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        	}
        	return true;
        case CMD_MUSIC_INFO:
        	createDialog(DIALOG_MUSIC_INFO);
        	return true;
        default:
            return super.onContextItemSelected(item);
        }
    }
    
    /**
     * Makes the row given by getUri the default ringtone. System writes like this need the
     * write-settings permission requested in onResume.
     */
    private void setAsDefaultRingtone()
    {
    	RingtoneManager.setActualDefaultRingtoneUri(
    			this,
    			RingtoneManager.TYPE_RINGTONE,
    			getUri());
    	
    	Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
    }
    
    private void setAsDefaultNotification()
    {
    	RingtoneManager.setActualDefaultRingtoneUri(
		    			this,
		    			RingtoneManager.TYPE_NOTIFICATION,
		    			getUri());
    	Toast.makeText(this, R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Chooses the ringtone default when the current row's is_ringtone is nonzero, and the
     * notification default otherwise.
     */
    private void setAsDefaultRingtoneOrNotification()
    {
    	Cursor c = mAdapter.getCursor();
    	int nIsRingtone = c.getInt(c.getColumnIndexOrThrow("is_ringtone"));
		if (nIsRingtone != 0)
		{
			setAsDefaultRingtone();
		}
		else
		{
    		setAsDefaultNotification();
		}
    }
    
    /**
     * Starts ChooseContactActivity with the current row's content URI as its data. It returns true
     * whether or not the start succeeds.
     */
    private boolean chooseContactForRingtone(MenuItem item)
    {
    	try
		{
			Intent intent = new Intent(Intent.ACTION_EDIT, getUri());
			intent.setClassName(getPackageName(), ChooseContactActivity.class.getName());
			startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
    }
    
    /**
     * Reads the current row and shows the prompt. The delete itself runs in onDelete_API29, only
     * when the positive button is pressed.
     */
    private void confirmDelete()
    {
        Cursor c = mAdapter.getCursor();
        // The row is kept by path and id, as rows bound while the prompts show move the cursor.
        mDeletePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        mDeleteId = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
        
        c.getColumnIndexOrThrow("artist");
    	String artist = c.getString(c.getColumnIndexOrThrow("artist"));
        
        // The message depends on whether the row's artist matches the artist_name string resource;
        // a null artist selects the second message.
        CharSequence message = getResources().getText(R.string.artist_name).equals(artist)
                ? getResources().getText(R.string.confirm_delete_ringtonemaker)
                : getResources().getText(R.string.confirm_delete_non_ringtonemaker);
		CharSequence title = null;
		
		// Title precedence is ringtone, alarm, notification, music, then a generic audio title
		// when no flag is set.
		int nIsRingtone = c.getInt(c.getColumnIndexOrThrow("is_ringtone"));
		if (nIsRingtone != 0)
		{
			title = getResources().getText(R.string.delete_ringtone);
		}
		else
		{
    		int nIsAlarm = c.getInt(c.getColumnIndexOrThrow("is_alarm"));
    		if (nIsAlarm != 0)
    		{
    			title = getResources().getText(R.string.delete_alarm);
    		}
    		else
    		{
        		int nIsNotification = c.getInt(c.getColumnIndexOrThrow("is_notification"));
        		if (nIsNotification != 0)
        		{
        			title = getResources().getText(R.string.delete_notification);
        		}
        		else
        		{
            		int nIsMusic = c.getInt(c.getColumnIndexOrThrow("is_music"));
            		if (nIsMusic != 0)
            		{
            			title = getResources().getText(R.string.delete_music);
            		}
            		else
            		{
            			title = getResources().getText(R.string.delete_audio);
            		}
        		}
    		}
		}
		
		
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                R.string.delete_ok_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	onDelete_API29();
                    }
                })
            .setNegativeButton(
                R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
            .setCancelable(true)
            .show();
    }
    
    /**
     * Failure alert that cannot be cancelled; its OK button finishes the activity.
     */
    private void showFinalAlert(CharSequence message)
    {
        new AlertDialog.Builder(this)
            .setTitle(getResources().getText(R.string.alert_title_failure))
            .setMessage(message)
            .setPositiveButton(
                    R.string.alert_ok_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	RingtoneSelectActivity.this.finish();
                        }
                    })
            .setCancelable(false)
            .show();
    }
    
    /**
     * On Android 10 and later, opens RingtoneEditActivity_Api29 with the row's content URI plus
     * the path and file name as extras. Older versions pass the raw path parsed as a URI to
     * RingtoneEditActivity. Both use REQUEST_CODE_EDIT, and a failed start is only logged.
     */
    private void startRingtoneMakerEditor() 
    {
    	Cursor c = mAdapter.getCursor();
    	String fileFullPath = c.getString(c.getColumnIndexOrThrow("_data"));
    	// The file name is everything after the last slash: "/sdcard/Music/a.mp3" gives "a.mp3".
    	String fileName = fileFullPath.substring(fileFullPath.lastIndexOf("/") + 1);
    	try
		{
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_EDIT, getUri());
                intent.putExtra("FromRingtoneSelectList", true);
                intent.putExtra("AudioFullPath", fileFullPath);
                intent.putExtra("AudioName", fileName);
                intent.setClassName(getPackageName(), RingtoneEditActivity_Api29.class.getName());
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            } else {
                Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(fileFullPath));
                intent.setClassName(getPackageName(), RingtoneEditActivity.class.getName());
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
		} catch (Exception e){
			MLog.d("Couldn't start editor");
		}
    	IS_User_Has_Go_Edit = true;
    }
    
    private Cursor getInternalAudioCursor(String where, String[] whereArgs) {
        // managedQuery ties the cursor to this activity's lifecycle. Rows are sorted by title_key
        // and carry the constant URI column from INTERNAL_COLUMNS.
        return managedQuery(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, INTERNAL_COLUMNS, where, whereArgs, "title_key");
    }
    
    private Cursor getExternalAudioCursor(String where, String[] whereArgs) {
        // A plain query, so the caller owns the returned cursor and must close it.
        return this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS, where, whereArgs, "title_key");
    }
    
    /**
     * Builds the same selection and arguments as onCreateLoader, but runs the query at once on the
     * calling thread through getExternalAudioCursor.
     */
    Cursor createCursor(String filter)
    {
        ArrayList<String> filterArgs = new ArrayList<String>();
        String[] extensions = CheapSoundFile.getSupportedExtensions();
        String flist = "(";
        int nfile = extensions.length;
        for (int j = 0; j < nfile; j += 1) 
        {
            filterArgs.add("%." + extensions[j]);
            // flist holds only "(" before the first term, so " OR " is added from the second
            // extension on.
            if (flist.length() > 1) 
            {
                flist += " OR ";
            }
            flist += "(_DATA LIKE ?)";
        }
        flist += ")";
        flist = "(" + flist + ") AND (_DATA NOT LIKE ?)";
        // Excludes any path containing espeak-data/scratch. Its argument must follow the extension
        // arguments, matching the order of the placeholders.
        filterArgs.add("%espeak-data/scratch%");

        if (filter != null && filter.length() > 0) 
        {
            // The user's % or _ characters are not escaped, so they act as LIKE wildcards in the
            // three added terms.
            String fname = "%" + filter + "%";
            flist = "(" + flist + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (_DATA LIKE ?)))";
            filterArgs.add(fname);   // for TITLE
            filterArgs.add(fname);   // for ARTIST
            filterArgs.add(fname);   // for _DATA
        }

        // Convert to string array
        String[] filterArgsArray = new String[filterArgs.size()];
        filterArgsArray = filterArgs.toArray(filterArgsArray);

        return getExternalAudioCursor(
             flist, 
             filterArgsArray);
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    // Displaying soundfile list
    /////////////////////////////////////////////////////////////////////////////
    private TextView mFilter;

	@Override
	public void afterTextChanged(Editable s)
	{
		// Restarts loader 0 with the search text as the filter, on either tab. Empty text lists
		// every supported file.
		String filterStr = mFilter.getText().toString();
		Bundle loadArgs = new Bundle();
		loadArgs.putString(QUERY_FILTER, filterStr);
		getLoaderManager().restartLoader(0, loadArgs, this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
	
	private void refreshListView()
	{
	    // No adapter means initialMe stopped at a storage alert: no list is loaded.
	    if (mAdapter == null) return;
	    // restartLoader drops the running query and starts a new one, so the latest filter wins
	    // even when several arrive quickly.
	    if (mIsInFavoritePage){
    		// The favorite page is only a text filter: rows whose title, artist or path contain
    		// "UserFavorite", whatever the search box holds. The other page uses the search box's text.
    		Bundle loadArgs = new Bundle();
            String filterStr = "UserFavorite";
            loadArgs.putString(QUERY_FILTER, filterStr);
            getLoaderManager().restartLoader(0, loadArgs, this);
    	} else {
        	Bundle loadArgs = new Bundle();
            String filterStr = mFilter.getText().toString();
            loadArgs.putString(QUERY_FILTER, filterStr);
            getLoaderManager().restartLoader(0, loadArgs, this);
    	}
	}
	
	/**
	 * Shows the main popup menu anchored at the button. Browse starts FileManager, scan starts
	 * ScanActivity for REQUEST_CODE_SCAN, and any other item is consumed without action.
	 */
	public void onPopupMainMenuClick(View button)
	{
		mPopupMenu = new PopupMenu(this, button);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				switch (item.getItemId())
                {
                case R.id.menu_browse:
                	Intent browse = new Intent(RingtoneSelectActivity.this, FileManager.class);
                	RingtoneSelectActivity.this.startActivity(browse);
                    break;
                case R.id.menu_scan_audio:
                	Intent scan = new Intent(RingtoneSelectActivity.this, ScanActivity.class);
                	RingtoneSelectActivity.this.startActivityForResult(scan, REQUEST_CODE_SCAN);
                    break;
                }
				return true;
			}
        });
        mPopupMenu.show();
	}

	@Override
	public void onClick(View v)
	{
		// A tab click moves the indicator image, releases the player because row positions change
		// with the new list, and reloads.
		switch (v.getId())
        {
        case R.id.all_audios_layout:
        	mLeftImage.setVisibility(View.VISIBLE);
        	mRightImage.setVisibility(View.INVISIBLE);
        	mIsInFavoritePage = false;
        	releaseMediaPlayer();
        	refreshListView();
        	break;
        case R.id.favorite_audios_layout:
        	mLeftImage.setVisibility(View.INVISIBLE);
        	mRightImage.setVisibility(View.VISIBLE);
        	mIsInFavoritePage = true;
        	releaseMediaPlayer();
        	refreshListView();
        	break;
		default:
		    break;
        }
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The ad view is destroyed and open detail dialogs are dismissed so they do not outlive
		// the activity; dismiss failures are ignored.
		if (mAdmobView != null) {
			mAdmobView.destroy();
			mAdmobView = null;
		}
		if (mAdvancedDialog != null){
    		try {
    			mAdvancedDialog.dismiss();
			} catch (Exception e) {
			}
    		mAdvancedDialog = null;
    	}
		if (mMusicInfoDialog != null){
    		try {
    			mMusicInfoDialog.dismiss();
			} catch (Exception e) {
			}
    		mMusicInfoDialog = null;
    	}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mAdmobView != null) {
			mAdmobView.pause();
		}
		// Stops audio when the screen is left; the next row tap builds a new player.
		releaseMediaPlayer();
	}
	
	/**
	 * Finds the MediaStore row whose _data equals the path, in the table that getContentUriForPath
	 * chooses for it. It sets exactly one type flag (1 alarm, 2 notification, 3 ringtone, 0 music)
	 * and makes that row the system default of that kind, with TYPE_ALL for music. When no row
	 * matches, only the cursor is closed.
	 */
	private void setAudioType(String fullPathname, int type)
	{
	    ContentValues values = new ContentValues();
	    Uri targetUri = MediaStore.Audio.Media.getContentUriForPath(fullPathname);
		Cursor c = getContentResolver().query(targetUri, null, MediaStore.Audio.Media.DATA + "=?", new String[]{fullPathname}, null);
		if (c.moveToFirst() && c.getCount()>0){
			// The id read here is appended to targetUri to form the URI handed to RingtoneManager.
			String id = c.getString(c.getColumnIndexOrThrow("_id"));
			switch (type)
			{
			case 1://alarm
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
	            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
	            values.put(MediaStore.Audio.Media.IS_ALARM, true);
	            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case 2://notication
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case 3://ringtone
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case 0://music
		        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
	            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
	            values.put(MediaStore.Audio.Media.IS_ALARM, false);
	            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
				break;
			}
			// The update matches on the path again, so every row with exactly that path receives
			// the flags.
			getContentResolver().update(targetUri, values, MediaStore.Audio.Media.DATA + "=?", new String[]{fullPathname});
			Uri newUri = ContentUris.withAppendedId(targetUri, Long.valueOf(id));
			switch (type)
			{
			case 1://alarm
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);
				break;
			case 2://notication
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
				break;
			case 3://ringtone
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
				break;
			case 0://music
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALL, newUri);
				break;
			}
		}
		c.close();
	}
	
	/**
	 * Returns the index of the content-URI column, trying each table's URI first as written and
	 * then wrapped in double quotes, as INTERNAL_COLUMNS names it. Returns -1 when neither is
	 * present, as with EXTERNAL_COLUMNS.
	 */
	private int getUriIndex(Cursor c) {
	    List<String> columnNames = Arrays.asList(
	            MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString(),
	            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString());
	    for (String columnName : columnNames) {
	        int index = c.getColumnIndex(columnName);
	        if (index >= 0) {
	            return index;
	        }
	        index = c.getColumnIndex(
	                String.format("\"%s\"", columnName));
	        if (index >= 0) {
	            return index;
	        }
	    }
	    return -1;
	}
	
	/**
	 * Content URI of the current cursor row, always in the external table; callers must position
	 * the cursor first.
	 */
	private Uri getUri()
    {
    	Cursor c = mAdapter.getCursor();
		long songId = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
	    return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
    }
	/**
	 * Deletes the row that confirmDelete kept. The file is removed from disk first, then its
	 * MediaStore entry. On Android 10 and later, a recoverable security failure asks the user for
	 * consent. When consent comes back with RESULT_OK, onActivityResult calls this method again,
	 * for the same row.
	 */
	private void onDelete_API29() {
		int ret = -1;
        Cursor c = mAdapter.getCursor();
		File file = new File(mDeletePath);
		// File.delete returns false instead of throwing when the file is already gone, so the
		// consent rerun still reaches the MediaStore delete.
		file.delete();

		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mDeleteId);
		try {
			ret = this.getContentResolver().delete(uri, null, null);
		} catch (SecurityException e) {
			// Below Android 10 there is no consent path, so the failure propagates as a
			// RuntimeException.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				throw new RuntimeException(e.getMessage(), e);
			} else {
				RecoverableSecurityException recoverableSecurityException;
				if (e instanceof RecoverableSecurityException) {
					recoverableSecurityException = (RecoverableSecurityException) e;
				} else {
					throw new RuntimeException(e.getMessage(), e);
				}

				// The exception carries a system consent prompt. Its result comes back to
				// onActivityResult under REQUEST_CODE_REQ_DELETE_AUDIO_PERMISSION.
				IntentSender intentSender = recoverableSecurityException.getUserAction()
						.getActionIntent().getIntentSender();
				try {
					this.startIntentSenderForResult(intentSender, REQUEST_CODE_REQ_DELETE_AUDIO_PERMISSION, null, 0, 0, 0, null);
				} catch (IntentSender.SendIntentException e1) {
					e1.printStackTrace();
				}
			}
		}

		// ret stays -1 only when delete threw. A count of zero still stops playback, clears the
		// playing row and reloads, because positions shift once rows change.
		if (ret != -1) {
			if (c.isFirst()) {
				c.moveToNext();
			}
			if (mPlayer != null)
				mPlayer.stop();
			mPlayingItemIndex = -1;
			refreshListView();
		}
	}

    /**
     * Request codes for the delete consent prompt and the write-settings screen, both matched in
     * onActivityResult.
     */
    public  static int REQUEST_CODE_REQ_DELETE_AUDIO_PERMISSION         = 20201234;
    public  static int REQUEST_CODE_RINGTONE_SELECT_WRITE_SETTINGS 		= 2018112201;
    /**
     * Bundle key that carries the filter string from refreshListView and afterTextChanged to
     * onCreateLoader.
     */
    private String QUERY_FILTER = "myfilter";
    /**
     * Created with the activity on the main thread, so it runs on the main looper. It acts only on
     * MSG_CHECK_LISTVIEW_ENABLE.
     */
    private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if (msg.what == MSG_CHECK_LISTVIEW_ENABLE)
			{
				// Both are checked because initialMe can stop at a storage alert before the
				// adapter exists.
				if (mAdapter != null && mNoAudioText != null)
				{
					if (mAdapter.getCount() > 0)
					{
						mNoAudioText.setVisibility(View.GONE);
					}
					else
					{
						mNoAudioText.setVisibility(View.VISIBLE);
					}
				}
			}
			
			super.handleMessage(msg);
		}
	};

	@Override
    public void onCompletion(MediaPlayer mp) {
	    // Runs when a clip plays to its end: clears the playing row and redraws so the marker
	    // disappears.
	    mPlayingItemIndex = -1;
        getListView().invalidateViews();
    }

    private void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6 on, changing default sounds needs the user-granted write-settings
            // permission. Without it, the system screen for this package opens.
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_RINGTONE_SELECT_WRITE_SETTINGS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If write settings are still not allowed on return, the activity finishes. Delete consent
        // with RESULT_OK reruns the delete for the stored row. Other request codes reach only the
        // superclass.
        if (requestCode == REQUEST_CODE_RINGTONE_SELECT_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(getApplicationContext())) {
                    finish();
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REQ_DELETE_AUDIO_PERMISSION) {
			onDelete_API29();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String filter = "";
        if (args != null) {
            // A missing Bundle or key gives an empty filter, which adds no search clause.
            filter = args.getString(QUERY_FILTER, "");
        }
        ArrayList<String> filterArgs = new ArrayList<String>();
        String[] extensions = CheapSoundFile.getSupportedExtensions();
        String flist = "(";
        int nfile = extensions.length;
        for (int j = 0; j < nfile; j += 1) 
        {
            filterArgs.add("%." + extensions[j]);
            if (flist.length() > 1) 
            {
                flist += " OR ";
            }
            // With extensions mp3 and wav, the selection becomes "(((_DATA LIKE ?) OR (_DATA LIKE
            // ?))) AND (_DATA NOT LIKE ?)" with arguments "%.mp3", "%.wav" and
            // "%espeak-data/scratch%".
            flist += "(_DATA LIKE ?)";
        }
        flist += ")";
        flist = "(" + flist + ") AND (_DATA NOT LIKE ?)";
        filterArgs.add("%espeak-data/scratch%");

        if (filter != null && filter.length() > 0) 
        {
            String fname = "%" + filter + "%";
            // With filter "rock", the whole clause is wrapped as "(... AND ((TITLE LIKE ?) OR
            // (ARTIST LIKE ?) OR (_DATA LIKE ?)))" and "%rock%" is appended three times, in
            // placeholder order.
            flist = "(" + flist + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (_DATA LIKE ?)))";
            filterArgs.add(fname);   // for TITLE
            filterArgs.add(fname);   // for ARTIST
            filterArgs.add(fname);   // for _DATA
        }
        // Convert to string array
        String[] filterArgsArray = new String[filterArgs.size()];
        filterArgsArray = filterArgs.toArray(filterArgsArray);
        // The loader runs the query off the main thread, sorts by title_key and owns the cursor it
        // delivers.
        return new CursorLoader(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS, flist, filterArgsArray, "title_key");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the previous cursor; the loader manages that.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor when the loader resets, so no row reads stale data.
        mAdapter.swapCursor(null);
    }
}

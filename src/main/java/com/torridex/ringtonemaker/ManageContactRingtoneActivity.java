/*
 * Lets the user pick a contact from a searchable list and give that contact a custom ringtone
 * through the system ringtone picker. onCreate restores the chosen contact id and asks for contact
 * read and write permission. Only once permission is granted does initMe build the adapter, search
 * box and ad, and start loader 0; onCreateLoader queries contacts and onLoadFinished swaps the
 * result into the adapter. Typing in the search field restarts that loader with a name filter.
 * Tapping a row stores the contact id in mSelectContactId and opens the picker, and
 * onActivityResult writes the picked URI to that contact and broadcasts a caller-info cache
 * update.
 */
package com.torridex.ringtonemaker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts.People;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ManageContactRingtoneActivity extends ListActivity implements TextWatcher, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>{

	private SimpleCursorAdapter mAdapter;
	private static final int REQUEST_CODE_PICK_RINGTONE = 1;
	/**
	 * Id of the contact whose row was last tapped, null until a tap. It is saved in
	 * onSaveInstanceState so a picker result that arrives after recreation still updates the right
	 * contact.
	 */
	private String mSelectContactId = null;
	private static final String SELECT_CONTACT_ID = "select_contact_id";
	
	/**
	 * Broadcast action sent after a ringtone change so the phone app refreshes the caller info it
	 * has cached.
	 */
	private static final String UPDATE_CALLER_INFO_CACHE = "com.android.phone.UPDATE_CALLER_INFO_CACHE";
	
	private AdView mAdmobView;
	
	private Button mSearchBtn;
	private EditText mEditText;
	
	private TextView mTitle;
	private Context mContext;
	
	
	/**
	 * Request code matched in onRequestPermissionsResult to recognise this activity's contacts
	 * permission request.
	 */
	public static final int PERMISSION_CONATCTS_REQUEST_CODE = 537655;
	/**
	 * Set only after initMe has run; onResume and onPause check it to skip list and ad work while
	 * the views are not yet wired.
	 */
	private boolean mIsPermissionsGranted = false ;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		if (savedInstanceState != null) {
			// Restored before permissions are checked so a pending picker result still has its
			// contact id.
			mSelectContactId = savedInstanceState.getString(SELECT_CONTACT_ID);
		}
		setTitle(R.string.choose_contact_title);        
        setContentView(R.layout.contact_ringtone);
        
        // The UI is built only on grant, either right away or later from
        // onRequestPermissionsResult.
        checkAndRequestPermissions();
	}
	
	/**
	 * Wires the search button, adapter, row clicks and filter listener, loads the ad, then starts
	 * loader 0. It must run only after permission is granted, because the loader queries contacts.
	 */
	public void initMe() {
		mSearchBtn = (Button)findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);
		mEditText = (EditText)findViewById(R.id.search_filter);
		
		mTitle = (TextView)findViewById(R.id.contact_ringtone_title);
		mTitle.setText(R.string.manage_contact_ringtone);
	
		try {
			// The cursor starts null, so rows appear only once onLoadFinished swaps in the
			// loader's cursor. Columns map by position: _ID to list_index, DISPLAY_NAME to
			// row_display_name, CUSTOM_RINGTONE to text_ringtone.
			mAdapter = new SimpleCursorAdapter(this,
				R.layout.contact_ringtone_row, null,
				new String[] { People._ID,
							   People.DISPLAY_NAME,
							   People.CUSTOM_RINGTONE
				}, new int[] { R.id.list_index,
							   R.id.row_display_name,
							   R.id.text_ringtone
				}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			// Shows the ringtone column as the ringtone's title and the STARRED column as
			// visibility; returning false leaves every other column to the default text binding.
			mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					String colName = cursor.getColumnName(columnIndex);
					String value = cursor.getString(columnIndex);
					if (colName.equals(android.provider.Contacts.PeopleColumns.CUSTOM_RINGTONE)) {
						if (value != null && value.length() > 0) {
							view.setVisibility(View.VISIBLE);
							Uri uri = Uri.parse(value);
						    Ringtone ring = RingtoneManager.getRingtone(mContext, uri);
						    TextView tvTextView = (TextView)view;
						
						    // getRingtone may return null for a URI that no longer resolves. The
						    // row then shows no title.
						    if (ring != null){
						    	tvTextView.setText(ring.getTitle(mContext));
						    } else {
						    	tvTextView.setText("");
						    }
						}
						else {
							// No custom ringtone: the row shows the title of the system default
							// ringtone, so a contact without one reads as using the default.
							view.setVisibility(View.VISIBLE);
							int type = RingtoneManager.TYPE_RINGTONE;
							Uri uri =  RingtoneManager.getDefaultUri(type);
		                	Ringtone ring = RingtoneManager.getRingtone(mContext, uri);
		                	TextView tvTextView = (TextView)view;
		                	
                            if (ring != null){
                            	tvTextView.setText(ring.getTitle(mContext));
                            }
						}
						return true;
					}
					else if (colName.equals(android.provider.Contacts.PeopleColumns.STARRED)) {
						// Starred is stored as the string 1; any other value or null hides the
						// view while keeping its layout space.
						if (value != null && value.equals("1")) {
							view.setVisibility(View.VISIBLE);
						} else {
							view.setVisibility(View.INVISIBLE);
						}
						return true;
					}
					return false;
				}
			});
			setListAdapter(mAdapter);

			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View view, int pos, long id) {
					try {
						Cursor cur = mAdapter.getCursor();
						// The contact's id is saved so assignRingtoneToContact updates this contact
						// after the picker returns, even if the list changed in between.
						cur.moveToPosition(pos);
						
						String contactIdFieldName = People._ID;
						String pickedContactId = cur.getString(cur.getColumnIndexOrThrow(contactIdFieldName));
						mSelectContactId = pickedContactId;
						String curVal = cur.getString(cur.getColumnIndexOrThrow(android.provider.Contacts.PeopleColumns.CUSTOM_RINGTONE));
						MLog.d("select value ="+curVal+" -- contactId="+pickedContactId);
	
						// Picker preselection: the contact's current ringtone, or the system
						// default ringtone when none is set.
						Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
						if(curVal != null){
							uri =Uri.parse(curVal); 
						}
						doPickRingtone(uri);
					} catch (Throwable e) {
					}

				}
			});
		} catch (Throwable e) {
			MLog.e("RingtoneMaker",e.toString());
		}
		
		// The same search_filter view as mEditText; afterTextChanged reads the filter text from
		// this field.
		mFilter = (TextView) findViewById(R.id.search_filter);//使用类变量
        if (mFilter != null) {
            mFilter.addTextChangedListener(this);
        }
        loadAdmob();
        // Loader 0 starts with no args, so the first load lists every contact unfiltered.
        getLoaderManager().initLoader(0, null, this);
	}
	
	/**
	 * Both are needed because the list reads contacts and assignRingtoneToContact updates them.
	 */
	public void checkAndRequestPermissions(){
		String[] permissions = {Manifest.permission.READ_CONTACTS,
		Manifest.permission.WRITE_CONTACTS};
	
		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
		  && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED){
			permissionGranted();
		}else{
			ActivityCompat.requestPermissions(this, permissions, PERMISSION_CONATCTS_REQUEST_CODE);
		}
	}
		
	
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == PERMISSION_CONATCTS_REQUEST_CODE){
			// The decision rests on grantResults[0], which is the READ_CONTACTS entry in the
			// requested order; a denial opens the dialog that leads to settings.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				permissionGranted();
			} else {
				showPermissionSettingDialog();				
			}
		}
	}
	
	private void permissionGranted(){
		initMe();
		mIsPermissionsGranted = true;
	}
	
	/**
	 * Any failure, including a missing ad view, is swallowed so the contact list still works.
	 */
	private void loadAdmob() {
		try {
			mAdmobView = (AdView)findViewById(R.id.admob_contact_ringtone_adView);
			mAdmobView.setVisibility(View.VISIBLE);
			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest adReq = builder.build();
			mAdmobView.loadAd(adReq);
		}
		catch (Exception e) {
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!mIsPermissionsGranted){
			return;
		}
		// Redraws rows so the ringtone titles reflect changes made while away, such as a ringtone
		// just assigned.
		getListView().invalidateViews();
		
		if (mAdmobView != null)
		{
			mAdmobView.resume();
		}
	}

	@Override
	protected void onPause() {
		if(!mIsPermissionsGranted){
			super.onPause();
			return;
		}
		
		super.onPause();
		if (mAdmobView != null)
		{	
			mAdmobView.pause();
		}
	}
	
	/**
	 * isEclairOrLater returns true, so this returns the contacts provider's contacts URI.
	 */
	private Uri getContactContentUri() {
        if (isEclairOrLater()) { // Eclair or later
            return android.net.Uri.parse("content://com.android.contacts/contacts");
        } else {
            return People.CONTENT_URI;
        }
	}
	
	protected void assignRingtoneToContact(Uri uri) {
		try {
			ContentValues values = new ContentValues();
			Uri contactContentUri = getContactContentUri();
			Uri contactUri = Uri.withAppendedPath(contactContentUri, mSelectContactId);
			values.put(android.provider.Contacts.PeopleColumns.CUSTOM_RINGTONE, uri.toString());
			getContentResolver().update(contactUri, values, null, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same filtered, sorted contact query as onCreateLoader but runs it at once on the
	 * calling thread.
	 */
	private Cursor createCursor(String filter) {
        String selection = null;
        String[] selectionArgs = null;

        if (filter != null && filter.length() > 0) {
            selection = "(DISPLAY_NAME LIKE ?)";
            selectionArgs = new String[] { "%" + filter + "%" };
        }
        return getContentResolver().query(getContactContentUri(),
                new String[]
                {
                    People._ID,
                    People.CUSTOM_RINGTONE,                    
                    People.DISPLAY_NAME,
                    People.LAST_TIME_CONTACTED,
                    People.STARRED,
                    People.TIMES_CONTACTED
                },
                selection, selectionArgs,
                "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
        
    }
	
	private TextView mFilter;
    /**
     * Bundle key that carries the search text from afterTextChanged to onCreateLoader.
     */
    private String QUERY_FILTER = "myfilter_manage_contact";
	@Override
	public void afterTextChanged(Editable s) {
		String filterStr = mFilter.getText().toString();
		Bundle args = new Bundle();
        args.putString(QUERY_FILTER, filterStr);
        // restartLoader drops the previous query and runs onCreateLoader again with the new
        // filter; an empty string lists every contact.
        getLoaderManager().restartLoader(0, args, this);
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending contact id across recreation while the picker is open.
		outState.putString(SELECT_CONTACT_ID, mSelectContactId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdmobView != null) {
			mAdmobView.destroy();
			mAdmobView = null;
		}
	}
	
	/**
	 * Opens the system ringtone picker preselected at uri; its result comes back to
	 * onActivityResult under REQUEST_CODE_PICK_RINGTONE.
	 */
	protected void doPickRingtone(Uri uri) {
        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        
        // Allow user to pick 'Default'
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        // Show only ringtones
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Don't show 'Silent'
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
		startActivityForResult(intent, REQUEST_CODE_PICK_RINGTONE);
	}
	
	
	/**
	 * Shown when contact permission is denied: a modal, centred, dimmed dialog whose OK opens this
	 * app's settings page and whose Cancel just closes. Both buttons finish the activity, since
	 * the screen cannot work without contacts.
	 */
	private void showPermissionSettingDialog(){
		// Dismisses any earlier copy so repeated denials don't stack dialogs.
		if(mPermissionDialog != null){
			mPermissionDialog.dismiss();
			mPermissionDialog = null;
		}
		
		mPermissionDialog = new AlertDialog.Builder(this).create();
		mPermissionDialog.setCanceledOnTouchOutside(false);
		// Shown first so the AlertDialog installs its own layout before window.setContentView
		// replaces it with the custom one.
		mPermissionDialog.show();
		
		Window window = mPermissionDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.45f;
		window.setAttributes(lp);
		window.setContentView(R.layout.common_permissions_dialog);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		//set dialog message
		TextView textView = (TextView)window.findViewById(R.id.text_body);
		textView.setText(R.string.common_permissions_go_setting);
		
		//ok button
		Button okButton = (Button)window.findViewById(R.id.btn_permission_ok);
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mPermissionDialog.dismiss();
				mPermissionDialog = null;
				// set ok button onclick
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The package:<this app's package> data points the settings screen at this app's
				// details page.
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
				finish();
		    }
		});
		// cancel button
		Button cancelBtn = (Button)window.findViewById(R.id.btn_permission_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mPermissionDialog.dismiss();
				mPermissionDialog = null;
				
				finish(); // finish the activity
			}
		});
		
	}
	
	private AlertDialog mPermissionDialog = null;
		
	
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker leaves the contact unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch(requestCode) {
        case REQUEST_CODE_PICK_RINGTONE:
        	final Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        	
        	assignRingtoneToContact(uri); //update contact
        	// Sent after the update so the phone app's caller info picks up the new ringtone.
        	sendBroadcast(new Intent(UPDATE_CALLER_INFO_CACHE));
        	break;
        }
    }
	
	@Override
	public void onClick(View v) {
		// Toggles the search field: hides it if shown, otherwise shows it, focuses it and toggles
		// the soft keyboard.
		if (v.getId() ==R.id.search_btn) {
			if (mEditText.isShown()) {
				mEditText.setVisibility(View.GONE);
			}
			else {
			   mEditText.setVisibility(View.VISIBLE);
			   mEditText.requestFocus();
			   InputMethodManager imm=(InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		       imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
    /**
     * Columns for the loader query. The adapter and the row click look columns up by name, so
     * their order does not matter to them.
     */
    public static final String[] PROJECTION = new String[] {
        People._ID, // 0
        People.CUSTOM_RINGTONE, // 1
		People.DISPLAY_NAME, 
		People.LAST_TIME_CONTACTED,
		People.STARRED,
		People.TIMES_CONTACTED
    };
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null args bundle, as from initLoader, means no filter.
		String filter = "";
		if (args != null) {
			filter = args.getString(QUERY_FILTER, "");
		}
		
		String selection = null;
		String[] selectionArgs = null;

	    if (filter != null && filter.length() > 0) {
	        selection = "(DISPLAY_NAME LIKE ?)";
	        // Substring match: the filter ann becomes %ann%, which matches e.g. Joanna; the text
	        // is passed as an argument, not spliced into the SQL.
	        selectionArgs = new String[] { "%" + filter + "%" };
	    }
	    return new CursorLoader(
	        this, getContactContentUri(), PROJECTION, selection, selectionArgs,
	        "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves closing the old cursor to the loader, which owns it.
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor before the loader closes it, so the list does not read a closed cursor.
		mAdapter.swapCursor(null);
	}
	
	private boolean isEclairOrLater() {
		return true;
	}
}

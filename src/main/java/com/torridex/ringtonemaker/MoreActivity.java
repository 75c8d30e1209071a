/*
 * Shows a settings-style screen with share, rate, feedback and about entries, an ad banner and the
 * folder where ringtones are saved. onCreate inflates the layout, initialMe wires each entry's
 * click handler and fills in the save path, and loadAdmob requests the ad. onResume, onPause and
 * onDestroy pass the lifecycle on to the ad view. Rate, feedback and about open managed dialogs by
 * id through showDialog, and the platform builds each one in onCreateDialog.
 */
package com.torridex.ringtonemaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torridex.commonlib.dialog.MhmCustomDialog;

public class MoreActivity extends Activity{
	/**
	 * Managed dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_RATE = 1;
	private static final int DIALOG_FEEDBACK = 2;
	private static final int DIALOG_ABOUT = 3;
	
	private android.widget.Button mBackButton = null;
	private View mCallRecorderView = null;
	private View mQualityLevelView = null;
	private View mShareView = null;
	private View mRateView = null;
	private View mFeedbackView = null;
	private View mAboutView = null;
	
	private SeekBar mVolumeSeekBar = null;
	private TextView mVolumeText = null;
	
	private TextView mQualitySeletcedText = null;
	
	private Spinner mQualitySpinner = null;
	private boolean mIsSpinnerInitialized = false;
	
	private TextView mSavePath = null;
	
	private AdView mAdmobView;

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_more);
	        initialMe();
	        loadAdmob();
	 }
	 
	/**
	 * Any failure, including a missing ad view, is swallowed so the screen still opens.
	 */
	private void loadAdmob() {
		try {
			mAdmobView = (AdView)findViewById(R.id.admob_more_adView);
			mAdmobView.setVisibility(View.VISIBLE);
			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest adReq = builder.build();
			mAdmobView.loadAd(adReq);
		}
		catch (Exception e) {
			
		}
	 }

	@Override
	protected void onDestroy() {
		// Drops the view references before teardown, and destroys the ad view to release it.
		mVolumeSeekBar = null;
		mVolumeText = null;
		mCallRecorderView = null;
		mQualityLevelView = null;
		mAboutView = null;
		mFeedbackView = null;
		mRateView = null;
		mShareView = null;
		mBackButton = null;
		mQualitySpinner = null;
		if (mAdmobView != null) {
			mAdmobView.destroy();
			mAdmobView = null;
		}
		super.onDestroy();
	
	}

	private void initialMe(){
		 			 
		 mBackButton = (Button)findViewById(R.id.btn_settings_back);
		 mBackButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					MoreActivity.this.finish();
				 }
			 });
		 
		 mIsSpinnerInitialized = false;
		                         
		 mShareView = findViewById(R.id.settings_item_share);
		 mShareView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Shares plain text made from the app name and a store link for this package,
				// through a chooser titled with common_lang_share.
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				intent.setType("text/plain"); // 设置分享内容的类型
				String appName = getResources().getString(R.string.app_name);
				String prefix = "market://details?id=";
				String url = prefix + getPackageName();
				intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.common_lang_share_message, appName, url));
				startActivity(Intent.createChooser(intent, getResources().getString((R.string.common_lang_share))));
			}
			 
		 });
		 
		 mRateView = findViewById(R.id.settings_item_rate);
		 mRateView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_RATE);
			}
			 
		 });
		 
		 mFeedbackView = findViewById(R.id.settings_item_feedback);
		 mFeedbackView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_FEEDBACK);
			}
			 
		 });
		 
		 mAboutView = findViewById(R.id.settings_item_about);
		 mAboutView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_ABOUT);
			}
			 
		 });
		 
		 
		 mSavePath = (TextView)findViewById(R.id.save_path); 
		 // For example /storage/emulated/0 becomes /storage/emulated/0/Ringtones/MRingtoneMaker/
		 // on Android 10 and later, and /storage/emulated/0/MRingtoneMaker/ before that.
		 String directoryName = Environment.getExternalStorageDirectory().getAbsolutePath();
         // This shows the folder the editor saves in under external storage, from Android 10 on
         // in its Ringtones folder. Nothing on this screen checks or creates it.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
             directoryName += "/" + Environment.DIRECTORY_RINGTONES;
         }
         mSavePath.setText(directoryName + "/MRingtoneMaker/"); 

	 }
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        if (mAdmobView != null)
			{
				mAdmobView.resume();
			}
	    } 
	    @Override
	    protected void onPause() {
	        super.onPause();
	        if (mAdmobView != null)
			{	
				mAdmobView.pause();
			}
	    } 
	    
	     
		@Override
		protected Dialog onCreateDialog(int dialogId) {
			// Stays null for an id the switch does not handle, and that null is returned.
			Dialog dialog = null;
			switch (dialogId) {
			case DIALOG_RATE:
				// Cancel is the positive button and Rate the negative one; Rate opens the store
				// page for this package, and an exception, such as no app to handle it, is
				// ignored.
				dialog = new MhmCustomDialog.Builder(this)
					.setMessage(R.string.common_lang_rate_5_star_msg)
					.setEmphasizeType(2)
					.setPositiveButton(R.string.common_lang_cancel, null)
					.setNegativeButton(R.string.common_lang_rate, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								String uri = "market://details?id=" + getPackageName();
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
							}
							catch (Exception e) {
								// ignore
							}
						}
					})
					.create();
				break;
			case DIALOG_FEEDBACK:
				dialog = new MhmCustomDialog.Builder(this)
					.setMessage(R.string.common_lang_feedback_msg)
					.setEmphasizeType(2)
					.setPositiveButton(R.string.common_lang_cancel, null)
					.setNegativeButton(R.string.common_lang_send_mail, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Opens a mail composer addressed to the feedback mailbox; if no
								// app handles it, the exception is ignored.
								Uri uri = Uri.parse("mailto:feedback@apps.example");
								Intent it = new Intent(Intent.ACTION_SENDTO, uri);
								startActivity(it);
							}
							catch (Exception e) {
								// ignore
							}
						}
					})
					.create();
				break;
			case DIALOG_ABOUT:
				// Fills the about template's three placeholders in order with the app name, the
				// string 0 and the feedback address.
				String aboutMsg = String.format(getString(R.string.common_lang_about_message), getString(R.string.app_name), "0", "feedback@apps.example");
				dialog = new MhmCustomDialog.Builder(this)
					.setMessage(aboutMsg)
					.setEmphasizeType(0)
					.setPositiveButton(R.string.common_lang_ok, null)
					.create();
				break;
			default:
				break;
			}
			return dialog;
	}
}

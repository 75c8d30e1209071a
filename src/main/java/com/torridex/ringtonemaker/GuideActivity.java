/*
 * Shows the app's start screen, whose four tiles open the ringtone, contact-ringtone, recorder and
 * audio-scan activities. The activity also handles the storage permission, ad consent, ads and a
 * rating prompt. onCreate wires the tiles, then runs requestPermissions, checkGdprStatus and
 * showPromptIfNeed in that order. mIsPermissionsGranted, set by requestPermissions or its grant
 * callback, gates the banner's resume and pause in onResume and onPause, while the consent path
 * calls loadAdmob. Returning from the system settings page re-runs the permission request through
 * onActivityResult, and onDestroy releases the banner and any dialog still open.
 */
package com.torridex.ringtonemaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.torridex.commonlib.dialog.MhmCustomDialog;
import com.torridex.commonlib.ui.AppWallDialog;
import com.torridex.ringtonemaker.audiorecorder.MainActivity;
import com.torridex.ringtonemaker.audiorecorder.PreferenceUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener, AppWallDialog.AppWallDialogButtonListener {
	public final static int DIALOG_PROMPT_RATE = 999;

	/**
	 * Request code for the app settings screen; onActivityResult matches it to re-check the
	 * permission on return.
	 */
	public final static int ACTIVITY_REQUEST_PERMISSION = 672193;

	// notification id
	public final static int NOTIFICATION_ID_ICON = 998;

	private AdView mAdmobView;
	private RelativeLayout mAdLayout = null;
	private RelativeLayout mRingtoneLayout = null;
	private RelativeLayout mContactLayout = null;
	private RelativeLayout mRecordAuidoLayout = null;
	private RelativeLayout mOpenAuidoLayout = null;
	private Handler mHandler = new Handler();
	private ImageView mWaitImage = null;
	private Animation mLoadingAnimation = null;
	/**
	 * Stays false until storage access is settled; until then onResume and onPause leave the
	 * banner alone.
	 */
	private boolean mIsPermissionsGranted = false;

	private AlertDialog mPermissionDialog = null;

	private AlertDialog mRateDialog = null;
	/**
	 * Static, so it can ask the next onResume of this activity to show a full-page ad; onCreate
	 * clears it so a new instance starts with none pending.
	 */
	public static boolean NEED_SHOW_PAGE_AD = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		mAdLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		mRingtoneLayout = (RelativeLayout) findViewById(R.id.ringtone_layout);
		mContactLayout = (RelativeLayout) findViewById(R.id.contact_layout);
		mOpenAuidoLayout = (RelativeLayout) findViewById(R.id.open_audio_layout);
		mRecordAuidoLayout = (RelativeLayout) findViewById(R.id.record_audio_layout);
		mRingtoneLayout.setOnClickListener(this);
		mContactLayout.setOnClickListener(this);
		mRecordAuidoLayout.setOnClickListener(this);
		mOpenAuidoLayout.setOnClickListener(this);

		TextView contactRingtoneTxt = (TextView) findViewById(R.id.contact_ringtone_text);
		contactRingtoneTxt.setText(getString(R.string.contact) + " "
				+ getString(R.string.ringtone));

		mWaitImage = (ImageView) findViewById(R.id.loading_img);
		mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.common_anim_rounding);

		NEED_SHOW_PAGE_AD = false;
		// Permission, consent and rating steps run in this order on every creation, and each may
		// put up its own dialog.
		requestPermissions();
		checkGdprStatus();
		showPromptIfNeed();
	}

	private void requestPermissions() {
		// From Android 10 (Q) the write-storage permission is not requested and access is assumed;
		// below that, an existing grant skips the request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			mIsPermissionsGranted = true;

			return ;
		} else if(AndPermission.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
			mIsPermissionsGranted = true;

			return ;
		}

		AndPermission.with(this).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE")
				.onGranted(new Action<List<String>>() {
					@Override
					public void onAction(List<String> permissions) {
						mIsPermissionsGranted = true;
					}
				}).onDenied(new Action<List<String>>() {
			@Override
			public void onAction(List<String> permissions) {
				// A permanent denial cannot be asked again at runtime, so the custom dialog offers
				// the settings page instead; an ordinary denial closes the activity.
				if (AndPermission.hasAlwaysDeniedPermission(GuideActivity.this, permissions)) {
					// The user chose "never ask again" for this permission.
					if (mPermissionDialog != null) {
						mPermissionDialog.dismiss();
						mPermissionDialog = null;
					}

					mPermissionDialog = new AlertDialog.Builder(GuideActivity.this).create();
					mPermissionDialog.setCanceledOnTouchOutside(false);
					// show() comes before the window edits because the AlertDialog sets up its own
					// content when first shown; replacing it afterwards keeps the custom layout.
					mPermissionDialog.show();
					Window window = mPermissionDialog.getWindow();

					WindowManager.LayoutParams lp = window.getAttributes();
					window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					lp.gravity = Gravity.CENTER;
					lp.dimAmount = 0.45f;
					window.setAttributes(lp);
					window.setContentView(R.layout.common_permissions_dialog);
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

					TextView textBody = (TextView) window.findViewById(R.id.text_body);
					textBody.setText(R.string.common_permissions_go_setting);
					Button bnt = (Button) window.findViewById(R.id.btn_permission_ok);
					bnt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPermissionDialog.dismiss();
							mPermissionDialog = null;

							// Opens the app's system settings with ACTIVITY_REQUEST_PERMISSION so
							// onActivityResult can ask again on return.
							AndPermission.with(GuideActivity.this).runtime().setting().start(ACTIVITY_REQUEST_PERMISSION);
						}
					});

					bnt = (Button) window.findViewById(R.id.btn_permission_cancel);
					bnt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPermissionDialog.dismiss();
							mPermissionDialog = null;

							// Cancelling leaves the permission denied and closes the activity.
							GuideActivity.this.finish();
						}
					});
				} else {
					GuideActivity.this.finish();
				}
			}
		})
				.start();
	}

	/**
	 * Shows the loading spinner and loads the banner, swallowing any exception from finding or
	 * loading the view; the application is asked for a full-page ad either way. It can run twice
	 * in one creation, once directly from checkGdprStatus and once from the consent callback.
	 */
	private void loadAdmob() {
		try {
			if (mWaitImage != null) {
				mWaitImage.setVisibility(View.VISIBLE);
				mWaitImage.clearAnimation();
				mWaitImage.startAnimation(mLoadingAnimation);
			}

			mAdmobView = (AdView) findViewById(R.id.admob_new_adView);
			mAdmobView.setVisibility(View.VISIBLE);

			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest request = builder.build();
			mAdmobView.loadAd(request);
		} catch (Exception e) {
		}

		MyApplication.getInstance().requestAdmobPageAd();
	}

	private void showPromptIfNeed() {
		// Prompting stays on until the user rates or the chance count passes 17.
		boolean prompt = PreferenceUtil.getPromptRate(this);

		if (prompt) {

			// The stored count is read before it is incremented, so the first creation sees 0.
			int promptChanceCount = PreferenceUtil
					.getPromptRateChanceCount(GuideActivity.this);
			PreferenceUtil.setPromptRateChanceCount(
					GuideActivity.this, promptChanceCount + 1);
			// Worked through: counts 1, 6, 11 and 16 give 1 mod 5 and show the dialog, and count
			// 18 switches prompting off for good. That makes at most four prompts, on the 2nd,
			// 7th, 12th and 17th creations.
			if (promptChanceCount > 17) {
				PreferenceUtil.setPromptRate(GuideActivity.this,false);
				return;
			}
			if (promptChanceCount % 5 == 1) {
				showRateDialog();
			}
		}
	}

	private void showRateDialog() {
		// Any earlier rating dialog is dismissed first so only one is open; dismiss errors are
		// ignored.
		if (mRateDialog != null) {
			try {
				mRateDialog.dismiss();
			} catch (Exception e) {

			}

			mRateDialog = null;
		}

		mRateDialog = new AlertDialog.Builder(this).create();
		mRateDialog.setCanceledOnTouchOutside(true);
		mRateDialog.show();
		Window window = mRateDialog.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.45f;
		window.setAttributes(lp);
		window.setContentView(R.layout.common_rate_5star_dialog);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView imageView = (ImageView) window.findViewById(R.id.rate_5star_img);
		// Tapping the stars or the rate button opens the store page and turns prompting off; "no
		// thanks" only closes the dialog, so later chances still apply.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Starting the store intent throws when no app handles market links; the
					// exception is swallowed and the dialog still closes.
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
				}

				try {
					mRateDialog.dismiss();
				} catch (Exception e) {
				}
				mRateDialog = null;
				PreferenceUtil.setPromptRate(GuideActivity.this, false);
			}
		});

		Button button = (Button) window.findViewById(R.id.rate_5star_dialog_ok_sure);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
				}

				try {
					mRateDialog.dismiss();
				} catch (Exception e) {
				}
				mRateDialog = null;
				PreferenceUtil.setPromptRate(GuideActivity.this, false);
			}
		});

		button = (Button) window.findViewById(R.id.rate_5star_dialog_no_thanks);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mRateDialog.dismiss();
				} catch (Exception e) {
				}
				mRateDialog = null;
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_PROMPT_RATE:
				return createPromptRateDialog();
			default:
				return null;
		}
	}

	private Dialog createPromptRateDialog() {
		// "Later" only closes the dialog, "never" turns prompting off, and "rate" opens the store
		// page without changing the setting.
		return new MhmCustomDialog.Builder(this)
				.setMessage(R.string.common_lang_rate_5_star_msg)
				.setEmphasizeType(1)
				.setPositiveButton(R.string.common_lang_later, null)
				.setNegativeButton(R.string.common_lang_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						com.torridex.ringtonemaker.PreferenceUtil.setPromptRate(GuideActivity.this, false);
					}
				})
				.setNeutralButton(R.string.common_lang_rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + getPackageName())));
						} catch (Exception e) {
						}
					}
				}).create();
	}

	@Override
	public void onClick(View v) {
		// Each tile opens one activity; the contact tile names its target by package and class
		// name, which reaches the same component as a class-based intent.
		switch (v.getId()) {
			case R.id.ringtone_layout:
				startActivity(new Intent(this, RingtoneSelectActivity.class));
				break;

			case R.id.contact_layout:
				Intent intent = new Intent();
				intent.setClassName(getPackageName(), ManageContactRingtoneActivity.class.getName());
				startActivity(intent);
				break;

			case R.id.record_audio_layout:
				startActivity(new Intent(this, MainActivity.class));
				break;
			case R.id.open_audio_layout:
				startActivity(new Intent(this, ScanActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before storage access is settled, the banner is not resumed and a pending page ad stays
		// pending.
		if (!mIsPermissionsGranted) {
			return ;
		}

		if (mAdmobView != null) {
			mAdmobView.resume();
		}

		if (NEED_SHOW_PAGE_AD) {
			// The flag is cleared before showing, so one request shows the page ad once.
			NEED_SHOW_PAGE_AD = false;
			MyApplication.getInstance().showPageAd(this);
		}
	}

	@Override
	protected void onPause() {
		// Both paths call super.onPause; only the granted path also pauses the banner.
		if (!mIsPermissionsGranted) {
			super.onPause();
			return ;
		}

		super.onPause();
		if (this.mAdmobView != null) {
			this.mAdmobView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Destroying the banner and dismissing open dialogs keeps them from outliving the
		// activity's window.
		if (this.mAdmobView != null) {
			this.mAdmobView.destroy();
			this.mAdmobView = null;
		}

		if (mPermissionDialog != null) {
			mPermissionDialog.dismiss();
			mPermissionDialog = null;
		}

		if (mRateDialog != null) {
			try {
				mRateDialog.dismiss();
			} catch (Exception e) {

			}

			mRateDialog = null;
		}

		super.onDestroy();
	}

	/**
	 * Called by the exit dialog built in onBackPressed, which receives this activity as its
	 * listener; the click closes the activity.
	 */
	public void onAppWallDialogButtonClicked() {
		finish();
	}

	/**
	 * Back shows the exit dialog with the recommended apps; with all of them installed there is
	 * no dialog, and the app closes at once.
	 */
	@Override
	public void onBackPressed() {
		Dialog dialog = new AppWallDialog(this, this).createAppWallDialog("com.torridex.audiorecorder",
				"com.torridex.callrecorder", "com.torridex.qrbarcodescanner", getString(R.string.common_exit_app_text));
		if (dialog == null) {
			finish();
		} else {
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ACTIVITY_REQUEST_PERMISSION:
				try {
					// Re-checks after the settings screen: a grant made there is picked up,
					// otherwise the runtime request runs again; any throwable is ignored.
					requestPermissions();
				} catch (Throwable t) {
				}
				break;
		}
	}

	private ConsentInformation mConsentInformation;
	private void checkGdprStatus() {
		ConsentRequestParameters params = new ConsentRequestParameters
				.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		// canRequestAds first reflects consent stored in earlier sessions, so the loadAdmob call
		// below can run before the update finishes.
		mConsentInformation = UserMessagingPlatform.getConsentInformation(GuideActivity.this);

		// The update runs asynchronously, and on success the consent form is shown only if
		// required. After the form closes or fails, ads load if consent now allows them. An update
		// error is ignored, leaving only the immediate check below.
		mConsentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
						this,
						loadAndShowError -> {
							if (mConsentInformation.canRequestAds()) {
								loadAdmob();
							}
						}
				),
				requestConsentError -> {}
		);

		if (mConsentInformation.canRequestAds()) {
			loadAdmob();
		}
	}
}

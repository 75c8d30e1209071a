/*
 * Builds a dialog that recommends up to three apps chosen by package name, listing only ones the
 * code recognizes and finds not installed, and opens an app's market: link when its row is tapped.
 * createAppWallDialog inflates the layout, collects rows through getItemByPackageName, hands that
 * same list to an AppWallDialogAdapter and wraps the view in an MhmCustomDialog. The dialog,
 * adapter and list are kept in fields so that destroy can dismiss and release them. Both the
 * bottom button and the no-rows path go through destroy.
 */
package com.torridex.commonlib.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torridex.commonlib.R;
import com.torridex.commonlib.dialog.MhmCustomDialog;
import com.torridex.commonlib.utils.MhmAppWall;

import java.util.ArrayList;
import java.util.List;

public class AppWallDialog implements AdapterView.OnItemClickListener, AppWallDialogAdapter.IAppWallDialogAdapterCallback{
    
    private Context mContext;
    
    private Dialog mDialog;
    private LinearLayout mDialogView = null;
    private Button mButton;
    
    private ListView mListView;
    private AppWallDialogAdapter mAdapter = null;
    /**
     * Shared with the adapter, so a row position in the list view indexes straight into this list.
     * destroy clears it and sets it to null, and after that item taps are ignored.
     */
    private List<AppWallItem> mAppWallList;
    
    public interface AppWallDialogButtonListener {
        void onAppWallDialogButtonClicked();
    }
    /**
     * Called only after the button has already dismissed and released the dialog.
     */
    private AppWallDialogButtonListener mButtonListener;
    
    public AppWallDialog(Context context, AppWallDialogButtonListener lis) {
        this.mContext = context;
        
        mButtonListener = lis;
    }
    
    //return dialog, if there is no need to show the dialog since all recommend apps were installed, return null
    public Dialog createAppWallDialog(String pkgName1, String pkgName2, String pkgName3, String btnText) {
        // A second call replaces the dialog from an earlier call, dismissing it first so this
        // object never leaves two open.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.common_app_wall_dialog_list, null);
        mDialogView = dialogView;
        
        mListView = (ListView) dialogView.findViewById(R.id.app_wall_dialog_list_apps);
        
        mButton = (Button) dialogView.findViewById(R.id.app_wall_dialog_button);
        mButton.setText(btnText);
        // Release happens before the listener is notified, so a listener that calls
        // createAppWallDialog again starts from cleared state.
        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                destroy();
                mButtonListener.onAppWallDialogButtonClicked();
            }
        });
        
        // Names are tried in argument order and each match adds one row, so there are at most
        // three rows. For example, an empty first name, a recognized uninstalled second name and
        // an unknown third name give one row. The same recognized name passed twice gives two
        // identical rows.
        mAppWallList = new ArrayList<AppWallItem>();
        AppWallItem item = getItemByPackageName(pkgName1);
        if (item != null) {
            mAppWallList.add(item);
        }
        item = getItemByPackageName(pkgName2);
        if (item != null) {
            mAppWallList.add(item);
        }
        item = getItemByPackageName(pkgName3);
        if (item != null) {
            mAppWallList.add(item);
        }
        
        // With no rows, destroy dismisses any old dialog and drops the list, and null tells the
        // caller there is nothing to recommend.
        if (mAppWallList.size() <= 0) {
            destroy();
            return null;
        }
        
        AppWallDialogAdapter adapter = new AppWallDialogAdapter(this, mContext, mAppWallList);
        mAdapter = adapter;
        
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        
        // The dialog is built here but not shown; showing it is up to the caller.
        mDialog = new MhmCustomDialog.Builder(mContext).setContentView(dialogView).create();
        
        return mDialog;
    }
    
    /**
     * Compares the name case-insensitively against five known packages. It returns null for a null
     * or empty name, an unknown name or an app that is already installed. The market: link always
     * uses the lower-case package, whatever case the caller passed.
     */
    private AppWallItem getItemByPackageName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        
        AppWallItem item = null;

        if (pkgName.equalsIgnoreCase("com.torridex.effectsvideo")) {
            if (!MhmAppWall.isAppInstalled(mContext, pkgName)) {
                item = new AppWallItem(
                        R.drawable.common_logo_honeyvideo, mContext.getString(R.string.common_appwall_honey_video),
                        mContext.getString(R.string.common_appwall_honey_video_description), "market://details?id=com.torridex.effectsvideo");
            }
        } else if (pkgName.equalsIgnoreCase("com.torridex.callrecorder")) {
            if (!MhmAppWall.isAppInstalled(mContext, pkgName)) {
                item = new AppWallItem(
                        R.drawable.common_logo_callrecorder, mContext.getString(R.string.common_appwall_call_recorder),
                        mContext.getString(R.string.common_appwall_call_recorder_description), "market://details?id=com.torridex.callrecorder");
            }
        } else if (pkgName.equalsIgnoreCase("com.torridex.audiorecorder")) {
            if (!MhmAppWall.isAppInstalled(mContext, pkgName)) {
                item = new AppWallItem(
                        R.drawable.common_logo_voicerecorder, mContext.getString(R.string.common_appwall_voice_recorder),
                        mContext.getString(R.string.common_appwall_voice_recorder_description), "market://details?id=com.torridex.audiorecorder");
            }
        } else if (pkgName.equalsIgnoreCase("com.torridex.photocollage")) {
            if (!MhmAppWall.isAppInstalled(mContext, pkgName)) {
                item = new AppWallItem(
                        R.drawable.common_logo_photocollage, mContext.getString(R.string.common_appwall_photo_collage),
                        mContext.getString(R.string.common_appwall_photo_collage_description), "market://details?id=com.torridex.photocollage");
            }
        } else if (pkgName.equalsIgnoreCase("com.torridex.qrbarcodescanner")) {
            if (!MhmAppWall.isAppInstalled(mContext, pkgName)) {
                item = new AppWallItem(
                        R.drawable.common_logo_qrbarcode_scanner, mContext.getString(R.string.common_appwall_qr_barcode_scanner),
                        mContext.getString(R.string.common_appwall_qr_barcode_scanner_description), "market://details?id=com.torridex.qrbarcodescanner");
            }
        }
        
        return item;
    }
    
    /**
     * Each step checks for null first, so repeated calls do nothing extra. The adapter drops its
     * reference before the shared list is cleared.
     */
    public void destroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }
        if (mAppWallList != null) {
            mAppWallList.clear();
            mAppWallList = null;
        }
        mListView = null;
    }
    
    /**
     * AdapterView.OnItemClickListener implementation.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is null once destroy has run, so a tap that arrives after that does nothing.
        if (mAppWallList != null) {
            AppWallItem item = mAppWallList.get(position);
            
            // The market: scheme needs an app that handles it; with none present the tap does
            // nothing.
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getAppLinkInGooglePlay())));
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Required by the adapter callback interface; the dialog takes no action on it.
     */
    @Override
    public void onItemCheckStateChanged() {        
    }
    
}

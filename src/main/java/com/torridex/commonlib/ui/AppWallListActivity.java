/*
 * Screen that lists recommended apps not yet installed and opens an app's market: link when its
 * row is tapped. Which of six apps appear depends on static flags in AppWallUtils.
 * AppWallUtils.onActivityCreate must have run earlier in the process for installed apps to be left
 * out; otherwise every flag is false and all six show. Opening this screen also turns off the
 * entry button's pulse and red corner icon through shared preferences.
 */
package com.torridex.commonlib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torridex.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public class AppWallListActivity extends Activity implements AdapterView.OnItemClickListener, AppWallListAdapter.IAppWallListAdapterCallback {

    private ListView mListView;
    private AppWallListAdapter mAdapter = null;
    private List<AppWallItem> mAppWallList;
    
    public static final int DIALOG_DELETE_ITEMS = 1;
    public static final int DIALOG_DELETE_RECORD = 2;
    public static final int DIALOG_RENAME_RECORD = 3;
    public static final int DIALOG_PROMPT_TIP = 4;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_app_wall_list);

        initialMe();
    }
    
    /**
     * Releases the adapter before clearing the list they share, then drops the list view
     * reference, all before the superclass teardown.
     */
    protected void onDestroy() {
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }
        if (mAppWallList != null) {
            mAppWallList.clear();
            mAppWallList = null;
        }
        mListView = null;
        
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();        
    }
    
    /**
     * Rows are added in a fixed order, each only when its flag is false, so with two of the six
     * apps installed four rows remain. If every app is installed, the list is empty and the screen
     * shows no rows.
     */
    private void initialMe() {
        mListView = (ListView) findViewById(R.id.list_apps);
        mAppWallList = new ArrayList<AppWallItem>();
        
        //Effects Video
        if (!AppWallUtils.IS_EFFECTS_VIDEO_INSTALLED) {
            AppWallItem item = new AppWallItem(
                    R.drawable.common_logo_honeyvideo, getString(R.string.common_appwall_honey_video),
                    getString(R.string.common_appwall_honey_video_description), "market://details?id=com.torridex.effectsvideo");
            mAppWallList.add(item);
        }
        
        //Voice Recorder
        if (!AppWallUtils.IS_AUDIO_RECORDER_INSTALLED) {
            AppWallItem item = new AppWallItem(
                    R.drawable.common_logo_voicerecorder, getString(R.string.common_appwall_voice_recorder),
                    getString(R.string.common_appwall_voice_recorder_description), "market://details?id=com.torridex.audiorecorder");
            mAppWallList.add(item);
        }
        
        //Eye Protection
        if (!AppWallUtils.IS_EYE_PROTECTION_INSTALLED) {
            AppWallItem item = new AppWallItem(
                    R.drawable.common_logo_eyeprotection, getString(R.string.common_appwall_eye_protection),
                    getString(R.string.common_appwall_eye_protection_description), "market://details?id=com.torridex.eyeprotection");
            mAppWallList.add(item);
        }
        
        //Voice Changer
        if (!AppWallUtils.IS_VOICE_CHANGER_INSTALLED) {
            AppWallItem item = new AppWallItem(
                    R.drawable.common_logo_voicechanger, getString(R.string.common_appwall_voice_changer),
                    getString(R.string.common_appwall_voice_changer_description), "market://details?id=com.torridex.voicechanger");
            mAppWallList.add(item);
        }
        
        //Call Recorder
        if (!AppWallUtils.IS_CALL_RECORDER_INSTALLED) {
            AppWallItem item = new AppWallItem(
                    R.drawable.common_logo_callrecorder, getString(R.string.common_appwall_call_recorder),
                    getString(R.string.common_appwall_call_recorder_description), "market://details?id=com.torridex.callrecorder");
            mAppWallList.add(item);
        }
        
        //Ringtone Maker
        if (!AppWallUtils.IS_RINGTONE_MAKER_INSTALLED) {
            AppWallItem item = new AppWallItem(
                    R.drawable.common_logo_ringtonemaker, getString(R.string.common_appwall_ringtone_maker),
                    getString(R.string.common_appwall_ringtone_maker_description), "market://details?id=com.torridex.ringtonemaker");
            mAppWallList.add(item);
        }
        
        // The adapter reads mAppWallList itself, so a tap's position indexes the same list the
        // rows were built from.
        AppWallListAdapter adapter = new AppWallListAdapter(this, this, mAppWallList);
        mAdapter = adapter;
        
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        
        // Writing false to both preferences makes later onActivityCreate and onActivityResume
        // calls draw the plain icon and skip the pulse animation.
        AppWallUtils.setIsFlicker(this, false);
        AppWallUtils.setShowCornerIcon(this, false);
    }

    /**
     * AdapterView.OnItemClickListener implementation.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is null after onDestroy, so a late tap is ignored.
        if (mAppWallList != null) {
            AppWallItem item = mAppWallList.get(position);
            
            String uriString = item.getAppLinkInGooglePlay();
            // If no app handles market: links, the tap does nothing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Handles no dialog ids; every id yields null.
        return null;
    }

    /**
     * Required by the adapter callback interface; this screen does nothing on it.
     */
    @Override
    public void onItemCheckStateChanged() {
    }
    
    
}

/*
 * Shows the recorder settings screen: it loads the saved quality level and record volume through
 * PreferenceUtil into the views and writes user changes straight back to preferences. onCreate
 * inflates the layout before initialMe looks up and wires each view, so every view field is set
 * only after setContentView. Changes take effect at once with no save step, and the back button
 * just finishes the activity. onCreateDialog builds the rate, feedback and about dialogs on
 * request by id.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torridex.commonlib.dialog.MhmCustomDialog;
import com.torridex.ringtonemaker.R;

public class RecorderSettingsActivity extends Activity { 
	
	private Button mBackButton = null;
    
    private View mQualityLevelView = null;

    private SeekBar mVolumeSeekBar = null;
    private TextView mVolumeText = null;
    private TextView mQualitySeletcedText = null;
    
    private Spinner mQualitySpinner = null;
    
    
    /**
     * Reset to false in initialMe before the listener is attached, so that the first selection
     * callback after setup is swallowed rather than stored.
     */
    private boolean mIsSpinnerInitialized = false;  
    
    /**
     * Ids handled by onCreateDialog; any other id makes it return null.
     */
    private static final int DIALOG_RATE = 1;
    private static final int DIALOG_FEEDBACK = 2;
    private static final int DIALOG_ABOUT = 3;    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_settings);
        initialMe();
    }

    @Override
    protected void onDestroy() {
    	mVolumeSeekBar = null;
        mVolumeText = null;    	
    	
        mQualityLevelView = null;  
        
        mBackButton = null;
        mQualitySpinner = null;
    	
        super.onDestroy();
    }    

    
    private void initialMe() {
        mBackButton = (Button)findViewById(R.id.btn_settings_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        
        /* Initialize quality selection spinner */
        mIsSpinnerInitialized = false;
        mQualitySpinner = (Spinner)findViewById(R.id.spinner_quality_level_select);
        mQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The first call comes from the spinner's own initialization, not the user
				if (!mIsSpinnerInitialized) {
					mIsSpinnerInitialized = true;
					
				} else {
					// Comparing with the stored value means reselecting the current level writes
					// nothing; the spinner position is stored as the quality index, the same index
					// RecordQuality.getQualityString takes for the label.
					if (PreferenceUtil.getQualitySelected(RecorderSettingsActivity.this) != position) {
				    	PreferenceUtil.setQualitySelected(RecorderSettingsActivity.this, position);
				    	mQualitySeletcedText.setText(RecordQuality.getQualityString(RecorderSettingsActivity.this, position));
				    }
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}

		});
        
        
        mQualityLevelView = findViewById(R.id.settings_quality_level);
        // The whole quality row acts as the trigger: it first moves the spinner to the stored
        // level so the popup opens on the saved choice, then opens the popup from code.
        mQualityLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// Set current quality selection
            	mQualitySpinner.setSelection(PreferenceUtil.getQualitySelected(RecorderSettingsActivity.this));
            	
            	// Click the spinner for quality selection. 
            	mQualitySpinner.performClick();
            }
        });
        
        mQualitySeletcedText = (TextView)findViewById(R.id.text_quality_selected);
        // The label shows the saved level at start, before any selection is made.
        int selected_item = PreferenceUtil.getQualitySelected(RecorderSettingsActivity.this);
        mQualitySeletcedText.setText(RecordQuality.getQualityString(RecorderSettingsActivity.this, selected_item));
        
        /* Initialize Record Volume UI */        
        int record_volume = PreferenceUtil.getRecordVolume(RecorderSettingsActivity.this);
        mVolumeText = (TextView)findViewById(R.id.record_volume_text);
        // Volume is stored zero-based but shown one-based, so a stored 0 reads as 1 and seek bar
        // progress 4 shows as 5.
        String volume_text = String.format(
        		RecorderSettingsActivity.this.getString(R.string.common_lang_record_volume_string), 
        		(record_volume+1));        
        mVolumeText.setText(volume_text);        
        mVolumeSeekBar = (SeekBar)findViewById(R.id.seekbar_record_volume);
        // Progress is set before the change listener is attached, so loading the stored value
        // triggers no write back.
        mVolumeSeekBar.setProgress(record_volume);
        mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Only changes made by the user are persisted, and each intermediate progress
				// value during a drag is saved, not only the final one.
				if (fromUser) {                    
                    PreferenceUtil.setRecordVolume(RecorderSettingsActivity.this, progress);
                                        
					String text = String.format(
			        		RecorderSettingsActivity.this.getString(R.string.common_lang_record_volume_string), 
			        		(progress+1));
                    mVolumeText.setText(text);
				}
			}
		});        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	        
        // Each call builds a new dialog; an id outside the three constants leaves dialog null.
        switch (id) {
        case DIALOG_RATE:
        	
        	dialog = new MhmCustomDialog.Builder(this).setMessage(R.string.common_lang_rate_5_star_msg)
    			.setEmphasizeType(2)
    			.setPositiveButton(R.string.common_lang_cancel, null)
    			.setNegativeButton(R.string.common_lang_rate, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					try {
    						// Targets the store page for this app's own package name through an
    						// ACTION_VIEW intent.
    						String url = "market://details?id=" + getPackageName();
    						Intent i = new Intent(Intent.ACTION_VIEW,
    								Uri.parse(url));
    						startActivity(i);
    					} catch (Exception e) {
    						// No market app available; ignore
    					}
    				}
    			}).create();    		
        	break; 
        	
        case DIALOG_FEEDBACK:
        	
        	dialog = new MhmCustomDialog.Builder(this).setMessage(R.string.common_lang_feedback_msg)
    			.setEmphasizeType(2)
    			.setPositiveButton(R.string.common_lang_cancel, null)
    			.setNegativeButton(R.string.common_lang_send_mail, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					try {
    						// ACTION_SENDTO with a mailto URI is handled only by mail apps; a
    						// failure to start one is caught the same way as in the rate dialog.
    						Uri uri = Uri.parse("mailto:support@mail.example");   
    	    				Intent it = new Intent(Intent.ACTION_SENDTO, uri);   
    	    				startActivity(it);
    					} catch (Exception e) {
    						// No mail app available; ignore
    					}
    				}
    			}).create();    		
        	break; 
        	
        case DIALOG_ABOUT:        	
        	
        	// The about template is filled with three arguments in this order: the app name, a
        	// fixed text value and the support address.
        	String message = String.format(getString(R.string.common_lang_about_message), 
        			getString(R.string.app_name), 
        			"0", 
        			"support@mail.example");
         	
        	// Unlike the other two dialogs, this one has a single OK button with no listener.
        	dialog = new MhmCustomDialog.Builder(this).setMessage(message)
        			.setEmphasizeType(0)
        			.setPositiveButton(R.string.common_lang_ok, null)
        			.create();
        	break; 
        }

        return dialog;
    }
}

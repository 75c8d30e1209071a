/*
 * Opens MoreActivity, the settings screen, freshly for each test and checks what its items do.
 * Share sends a chooser and the save folder is displayed. Rate, feedback and about each open the
 * common library's message dialog, which open finds and asserts is showing. The tests then check
 * each dialog's text, which button starts which intent, and that the dialog closes.
 */
package com.torridex.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.torridex.commonlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private MoreActivity mMore;

    @Before
    public void setUp() {
        Phone.setUp();
        mMore = Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    /**
     * Clicks a settings item, returns the dialog it opened and fails unless it is showing.
     */
    private Dialog open(int itemId) {
        mMore.findViewById(itemId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dlg_msg)).getText().toString();
    }

    @Test
    public void shareSendsTheAppLinkAndTheSaveFolderIsShown() {
        mMore.findViewById(com.torridex.ringtonemaker.R.id.settings_item_share).performClick();
        Intent chooser = shadowOf(mMore).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Ringtone Maker: market://details?id=com.torridex.ringtonemaker",
                share.getStringExtra(Intent.EXTRA_TEXT));

        String folder = ((TextView) mMore.findViewById(com.torridex.ringtonemaker.R.id.save_path)).getText().toString();
        // The save folder is a fixed path under external storage, ending in a slash.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ringtones/MRingtoneMaker/", folder);
    }

    @Test
    public void rateFeedbackAndAboutShowTheirDialogs() {
        Dialog rate = open(com.torridex.ringtonemaker.R.id.settings_item_rate);
        assertEquals("If you like this app, please rate it 5 stars.", message(rate));
        // In the rate dialog it is the negative button that opens the store page, and it also
        // closes the dialog.
        rate.findViewById(R.id.negativeButton).performClick();
        assertEquals("market://details?id=com.torridex.ringtonemaker",
                shadowOf(mMore).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());

        Dialog feedback = open(com.torridex.ringtonemaker.R.id.settings_item_feedback);
        // The feedback dialog's negative button starts a mailto: intent.
        feedback.findViewById(R.id.negativeButton).performClick();
        Intent mail = shadowOf(mMore).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@apps.example", mail.getDataString());

        Dialog about = open(com.torridex.ringtonemaker.R.id.settings_item_about);
        assertEquals("Ringtone Maker\nVersion 0\nfeedback@apps.example", message(about));
        // Only the OK button is set; the other two stay hidden, and OK only closes the dialog.
        assertEquals(View.GONE, about.findViewById(R.id.negativeButton).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.neutralButton).getVisibility());
        about.findViewById(R.id.positiveButton).performClick();
        assertFalse(about.isShowing());
        // Null means the OK button started nothing.
        assertEquals(null, shadowOf(mMore).getNextStartedActivity());
    }
}

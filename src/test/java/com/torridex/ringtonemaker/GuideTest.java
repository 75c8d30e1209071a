/*
 * Launches GuideActivity, the app's menu screen, and checks its entries, its rate prompt, its back
 * handling and the page-ad flag. The prompt depends on a launch count stored through
 * PreferenceUtil, which setUp moves past the first launch. Each test sets the count before
 * launching, and each launch builds a new activity that reads and advances it. Dialogs are found
 * through ShadowDialog.getLatestDialog, so an assert that it is still an older dialog means no new
 * dialog appeared.
 */
package com.torridex.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torridex.ringtonemaker.audiorecorder.MainActivity;
import com.torridex.ringtonemaker.audiorecorder.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Before
    public void setUp() {
        Phone.setUp();
        // Past the first launch, so that no rate prompt covers the menu.
        PreferenceUtil.setPromptRateChanceCount(RuntimeEnvironment.getApplication(), 2);
    }

    private static GuideActivity launch() {
        // Each call is a new launch and advances the stored prompt count.
        return Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    @Test
    public void eachEntryOpensItsScreenAndTheBannerLoads() {
        GuideActivity guide = launch();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.admob_new_adView).getVisibility());
        assertEquals("Contact Ringtone", ((TextView) guide.findViewById(R.id.contact_ringtone_text)).getText().toString());

        int[] entries = {R.id.ringtone_layout, R.id.contact_layout, R.id.record_audio_layout, R.id.open_audio_layout};
        Class<?>[] screens = {RingtoneSelectActivity.class, ManageContactRingtoneActivity.class, MainActivity.class,
                ScanActivity.class};
        // Each click starts exactly one screen, and getNextStartedActivity consumes it before the
        // next entry is clicked.
        for (int i = 0; i < entries.length; i++) {
            guide.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void ratePromptShowsOnTheSecondLaunchAndItsButtonsDoWhatTheySay() {
        // With the count at 0, the first launch shows nothing and the second one shows the prompt.
        PreferenceUtil.setPromptRateChanceCount(RuntimeEnvironment.getApplication(), 0);
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_5star_dialog_no_thanks).performClick();
        assertFalse(dialog.isShowing());
        // No thanks only closes the dialog; prompting stays allowed.
        assertTrue(PreferenceUtil.getPromptRate(RuntimeEnvironment.getApplication()));

        PreferenceUtil.setPromptRateChanceCount(RuntimeEnvironment.getApplication(), 6);
        GuideActivity guide = launch();
        dialog = ShadowDialog.getLatestDialog();
        // Sure opens this app's store page and turns prompting off for good.
        dialog.findViewById(R.id.rate_5star_dialog_ok_sure).performClick();
        Intent store = shadowOf(guide).getNextStartedActivity();
        assertEquals("market://details?id=com.torridex.ringtonemaker", store.getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(PreferenceUtil.getPromptRate(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void ratePromptStopsForGoodOnceTheCountPassesSeventeen() {
        PreferenceUtil.setPromptRateChanceCount(RuntimeEnvironment.getApplication(), 16);
        launch();
        Dialog sixteenth = ShadowDialog.getLatestDialog();
        assertTrue(sixteenth.isShowing());
        sixteenth.dismiss();

        // Neither launch after the sixteenth shows a dialog, and prompting has been switched off.
        // Even after the count is raised to 21, the latest dialog is still the sixteenth.
        launch();
        launch();
        assertFalse(PreferenceUtil.getPromptRate(RuntimeEnvironment.getApplication()));
        PreferenceUtil.setPromptRateChanceCount(RuntimeEnvironment.getApplication(), 21);
        launch();
        assertEquals(sixteenth, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonFinishes() {
        GuideActivity guide = launch();
        guide.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The three rows are the apps that the next test installs.
        assertEquals(3, ((ListView) exit.findViewById(com.torridex.commonlib.R.id.app_wall_dialog_list_apps)).getCount());
        Button button = (Button) exit.findViewById(com.torridex.commonlib.R.id.app_wall_dialog_button);
        assertEquals("Exit", button.getText().toString());
        assertFalse(guide.isFinishing());

        // The dialog button finishes the screen and closes the dialog.
        button.performClick();
        assertTrue(guide.isFinishing());
        assertFalse(exit.isShowing());
    }

    @Test
    public void backFinishesAtOnceWhenEveryListedAppIsInstalled() {
        // With all three listed apps installed, there is nothing to show, so back finishes at once
        // without a dialog.
        for (String name : new String[] {"com.torridex.audiorecorder", "com.torridex.callrecorder",
                "com.torridex.qrbarcodescanner"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        GuideActivity guide = launch();
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backFromTheRingtoneListAsksForThePageAdOnReturn() {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        // Pausing the menu first mirrors the ringtone list being opened on top of it.
        guide.pause();
        RingtoneSelectActivity list = Robolectric.buildActivity(RingtoneSelectActivity.class).setup().get();
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from the list sets the static flag, and resuming the menu clears it.
        assertTrue(GuideActivity.NEED_SHOW_PAGE_AD);

        guide.resume();
        assertFalse(GuideActivity.NEED_SHOW_PAGE_AD);
    }
}

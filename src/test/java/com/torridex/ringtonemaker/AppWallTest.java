/*
 * Exercises the shared app wall from the common library against Robolectric's shadow package
 * manager. The first test installs one listed app, checks the static install flags and the red
 * badge with its animation, then checks the wall list, its store links and the badge being cleared
 * once the wall has been seen. The second test checks the wall dialog's filtering and its button.
 * Packages are registered with install before any host screen runs, because onActivityCreate reads
 * what is installed at that moment.
 */
package com.torridex.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torridex.commonlib.R;
import com.torridex.commonlib.ui.AppWallDialog;
import com.torridex.commonlib.ui.AppWallListActivity;
import com.torridex.commonlib.ui.AppWallUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

    /**
     * Registers a bare package with the shadow package manager so that installed-app checks report
     * it as present.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Reads the resource id the button's background drawable was inflated from, which tells the
     * red-corner badge apart from the plain icon.
     */
    private static int backgroundOf(Activity host) {
        Button button = (Button) host.findViewById(R.id.app_wall_icon_btn);
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void theWallListsTheAppsNotInstalledOpensTheirStoreLinkAndClearsTheBadge() {
        install("com.torridex.audiorecorder");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host uses this app's layout that holds the wall icon button, so that
        // onActivityCreate has a button to style.
        host.setContentView(com.torridex.ringtonemaker.R.layout.common_app_wall_icon);
        // Sets the static install flags from the package manager and picks the badge background
        // and animation for the button.
        AppWallUtils.onActivityCreate(host);
        assertTrue(AppWallUtils.IS_AUDIO_RECORDER_INSTALLED);
        assertFalse(AppWallUtils.IS_CALL_RECORDER_INSTALLED);
        assertEquals(R.drawable.common_app_wall_icon_corner_red_sel, backgroundOf(host));
        assertNotNull(host.findViewById(R.id.app_wall_icon_btn).getAnimation());

        AppWallListActivity wall = Robolectric.buildActivity(AppWallListActivity.class).setup().get();
        ListView list = (ListView) wall.findViewById(R.id.list_apps);
        // Six apps less the voice recorder and this app itself.
        assertEquals(4, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.app_name_text);
            assertFalse(List.of("Voice Recorder", "Ringtone Maker").contains(name.getText().toString()));
        }
        // Tapping the first row starts a view intent on the store page of that app, through a
        // market: link.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent store = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torridex.effectsvideo", store.getDataString());
        // With no app for market: links, a tap does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertNull(shadowOf(wall).getNextStartedActivity());
        assertFalse(wall.isFinishing());

        // Seeing the wall turns the badge and the animation off, for the next host screen too.
        AppWallUtils.onActivityResume(host);
        assertEquals(R.drawable.common_app_wall_icon_sel, backgroundOf(host));
        Activity nextHost = Robolectric.buildActivity(Activity.class).setup().get();
        nextHost.setContentView(com.torridex.ringtonemaker.R.layout.common_app_wall_icon);
        AppWallUtils.onActivityCreate(nextHost);
        // The cleared state outlives the first host, so a new host built after the resume gets no
        // animation.
        assertNull(nextHost.findViewById(R.id.app_wall_icon_btn).getAnimation());
    }

    /**
     * Builds the dialog with one installed package, one unknown package and one listed app that is
     * not installed; only the last one yields a row.
     */
    @Test
    public void theDialogSkipsInstalledAndUnknownAppsAndItsButtonCallsTheListener() {
        install("com.torridex.callrecorder");
        // A one-element array lets the lambda record the click, because a lambda can only capture
        // effectively final locals.
        final boolean[] clicked = {false};
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppWallDialog wall = new AppWallDialog(host, () -> clicked[0] = true);
        Dialog dialog = wall.createAppWallDialog("com.torridex.callrecorder", "com.torridex.unknown",
                "com.torridex.photocollage", "Go");
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.app_wall_dialog_list_apps);
        assertEquals(1, list.getCount());
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.app_name_text);
        assertEquals("Photo Collage", name.getText().toString());
        // With no app for market: links, a tapped app opens nothing and the dialog stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        // The dialog button both calls the listener and dismisses the dialog.
        dialog.findViewById(R.id.app_wall_dialog_button).performClick();
        assertTrue(clicked[0]);
        assertFalse(dialog.isShowing());
    }
}

package com.torridex.ringtonemaker;

import android.app.Activity;

/**
 * Skeleton: the editor issue fills this in.
 */
public class RingtoneEditActivity extends Activity {
}

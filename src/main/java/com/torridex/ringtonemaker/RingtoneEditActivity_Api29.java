package com.torridex.ringtonemaker;

/**
 * Skeleton: the editor issue fills this in.
 */
public class RingtoneEditActivity_Api29 extends RingtoneEditActivity {
}

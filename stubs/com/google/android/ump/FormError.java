// Stand-in for UMP's form error (no consent service here).
package com.google.android.ump;

/**
 * Lacks UMP's error code and message.
 */
public class FormError {
}

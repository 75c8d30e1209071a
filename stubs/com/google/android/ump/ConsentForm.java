// Stand-in for UMP's consent form (no consent service here): only its listener type is used.
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}

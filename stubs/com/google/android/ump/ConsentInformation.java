// Stand-in for UMP's consent information (no consent service here): the update always succeeds
// and ads may be requested.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // Calls back synchronously here; UMP answers asynchronously.
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return true;
    }
}

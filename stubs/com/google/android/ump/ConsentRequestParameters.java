// Stand-in for UMP's request parameters (no consent service here).
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            // Flag ignored here, unlike UMP.
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

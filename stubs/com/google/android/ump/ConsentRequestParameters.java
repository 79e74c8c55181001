/* Stand-in for Google's consent SDK, which no registry here serves: consent information updates, and no form is available. */
package com.google.android.ump;

/** No consent server reads the request, so the builder keeps nothing. */
public class ConsentRequestParameters {

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

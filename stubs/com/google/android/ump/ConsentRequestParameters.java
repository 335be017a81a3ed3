// Stand-in for Google User Messaging Platform (consent SDK, not served here): consent is not required here,
// so an update succeeds, ads may be requested, and no form is shown (its callback gets no error).
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

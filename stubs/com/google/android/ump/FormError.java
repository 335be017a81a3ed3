// Stand-in for Google User Messaging Platform (consent SDK, not served here): consent is not required here,
// so an update succeeds, ads may be requested, and no form is shown (its callback gets no error).
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

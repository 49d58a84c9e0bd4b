// Stand-in for the User Messaging Platform SDK (not the real library): a consent form that writes the IAB TCF values a real CMP writes.
package com.google.android.ump;

/** An error from a consent info update or a consent form. */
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

    @Override
    public String toString() {
        return "FormError{code=" + errorCode + ", message=" + message + "}";
    }
}

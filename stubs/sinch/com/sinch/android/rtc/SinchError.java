/* Stand-in for the call SDK's error (see SinchClient): the reason a client could not start. */
package com.sinch.android.rtc;

public class SinchError {
    private final String message;

    public SinchError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SinchError: " + message;
    }
}

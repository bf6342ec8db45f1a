// Stand-in for the Facebook Audience Network AdError class, used because the SDK isn't served here.
// Reports results without network.
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getErrorMessage() { return message; }
}

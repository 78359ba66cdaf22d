package com.google.android.gms.auth.api.signin;

/** Stand-in for a signed-in Google account; one may be signed in on the device (signInOnDevice). */
public class GoogleSignInAccount {
    private static GoogleSignInAccount deviceAccount;

    private final String id;
    private final String displayName;
    private final String idToken;

    public GoogleSignInAccount(String id, String displayName, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    /** The Google account on this device, or none with a null id. */
    public static synchronized void signInOnDevice(String id, String displayName) {
        // signInOnDevice and getDeviceAccount exist only in this stub, and the account they keep
        // has a null id token.
        deviceAccount = id == null ? null : new GoogleSignInAccount(id, displayName, null);
    }

    public static synchronized GoogleSignInAccount getDeviceAccount() {
        return deviceAccount;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}

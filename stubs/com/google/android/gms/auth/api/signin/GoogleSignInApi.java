package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

/**
 * Stand-in for Google sign-in. The sign-in screen's intent carries the account signed in on the
 * device; whoever plays the screen hands that intent back as the activity result, and
 * getSignInResultFromIntent reads the account from it (no account, or a cancelled screen, fails;
 * no intent at all gives no result).
 */
public class GoogleSignInApi {
    private static final String EXTRA_ID = "google.id";
    private static final String EXTRA_NAME = "google.name";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        GoogleSignInAccount account = GoogleSignInAccount.getDeviceAccount();
        if (account != null) {
            intent.putExtra(EXTRA_ID, account.getId()).putExtra(EXTRA_NAME, account.getDisplayName());
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        } else if (!data.hasExtra(EXTRA_ID)) {
            return new GoogleSignInResult(null);
        }
        // Every result carries a fresh random id token even when no server client id was asked
        // for, whereas real Google sign-in returns a null getIdToken unless requestIdToken was
        // set.
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), UUID.randomUUID().toString()));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(0));
    }
}

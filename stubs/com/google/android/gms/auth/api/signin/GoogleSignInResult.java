/* Stand-in for Google sign-in (Play services), which cannot be had here; see README.md. */
package com.google.android.gms.auth.api.signin;

/** A success when it holds an account, else a failure. */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}

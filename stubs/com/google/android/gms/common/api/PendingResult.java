/* Stand-in for Google sign-in (Play services), which cannot be had here; see README.md. */
package com.google.android.gms.common.api;

/** A result that is there already: the callback is called at once. */
public class PendingResult<R> {
    final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}

/* Stand-in for Google sign-in (Play services), which cannot be had here; see README.md. */
package com.google.android.gms.common;

public class ConnectionResult {
}

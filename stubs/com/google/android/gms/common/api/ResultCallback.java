package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ResultCallback: hears the answer of a PendingResult.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}

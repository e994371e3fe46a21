package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult (see GoogleApiClient): the stand-in's client never
 * fails to connect, so nothing reads one.
 */
public class ConnectionResult {
}

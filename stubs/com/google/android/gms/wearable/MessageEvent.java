package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' MessageEvent: one message, a path and an optional payload.
 */
public interface MessageEvent {
    String getPath();

    byte[] getData();
}

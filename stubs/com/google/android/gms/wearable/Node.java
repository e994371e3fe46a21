package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' Node: a device of the Wearable network, here the PairedPhone.
 */
public interface Node {
    String getId();
}

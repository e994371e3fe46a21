package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' Wearable entry point: its APIs are the stand-in DataLayer.
 */
public class Wearable {
    private static final DataLayer DATA_LAYER = new DataLayer();

    public static final Object API = DATA_LAYER;
    public static final MessageApi MessageApi = DATA_LAYER;
    public static final NodeApi NodeApi = DATA_LAYER;
}

/*
 * Listens for Wearable Data Layer messages and, on the path "start", opens CameraActivity.
 * NEW_TASK is needed because the launch comes from a service rather than an activity.
 */
package com.velnevik.lumiocam;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class DataLayerListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Messages on any other path are ignored.
        if(messageEvent.getPath().equals("start")) {
            Intent start = new Intent(this, CameraActivity.class);
            // REORDER_TO_FRONT brings a running CameraActivity instance forward instead of adding a
            // second one.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(start);
        }
    }
}

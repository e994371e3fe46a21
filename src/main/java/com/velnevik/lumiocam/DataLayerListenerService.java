package com.velnevik.lumiocam;

import android.content.Intent;

import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.n;

public class DataLayerListenerService extends n {

    @Override
    public void a(j messageEvent) {
        // Any other string is ignored.
        if(messageEvent.a().equals("start")) {
            Intent start = new Intent(this, LumioCam.class);
            // REORDER_TO_FRONT brings a running LumioCam instance forward instead of adding a
            // second one.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(start);
        }
    }
}

package com.velnevik.lumiocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host creates the listener service and hands it each message, as the data layer would. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerListenerServiceTest {

    private static MessageEvent message(final String path) {
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return null;
            }
        };
    }

    @Test
    public void startOpensTheViewfinderAndOtherPathsAreIgnored() {
        DataLayerListenerService service = Robolectric.buildService(DataLayerListenerService.class).create().get();
        service.onMessageReceived(message("stop"));
        assertNull(shadowOf(service).getNextStartedActivity());

        service.onMessageReceived(message("start"));
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        assertEquals(flags, started.getFlags() & flags);
    }
}

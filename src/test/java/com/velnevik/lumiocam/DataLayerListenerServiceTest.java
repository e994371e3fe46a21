/*
 * Checks that the listener service turns only a start message into an activity launch. A stop
 * message starts nothing, while start opens the viewfinder activity with the new-task and
 * reorder-to-front flags.
 */
package com.velnevik.lumiocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.wearable.PairedPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host creates the listener service and hands it each message, as the data layer would. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerListenerServiceTest {

    @Test
    public void startOpensTheViewfinderAndOtherPathsAreIgnored() {
        // The service is created directly and given messages by hand, with no data layer running.
        DataLayerListenerService service = Robolectric.buildService(DataLayerListenerService.class).create().get();
        service.onMessageReceived(PairedPhone.message("stop", null));
        assertNull(shadowOf(service).getNextStartedActivity());

        service.onMessageReceived(PairedPhone.message("start", null));
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        // Only the two flags are masked, so any other flags the service adds do not affect the
        // check.
        assertEquals(flags, started.getFlags() & flags);
    }
}

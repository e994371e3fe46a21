package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a Play services class: the host's side of the stand-in data layer. It plays the phone that
 * the watch is paired with: the host pairs it, sends the watch messages from it, and reads what the
 * watch sent to it.
 */
public final class PairedPhone implements Node {

    private final String id;
    private final List<MessageEvent> received = new ArrayList<>();

    private PairedPhone(String id) {
        this.id = id;
    }

    /** Pairs a new phone with the watch, in place of any earlier one. */
    public static PairedPhone pair(String id) {
        PairedPhone phone = new PairedPhone(id);
        DataLayer.reset(phone);
        return phone;
    }

    /** Leaves the watch with no phone node. */
    public static void unpair() {
        DataLayer.reset(null);
    }

    /** A message as the data layer hands it on, for a host that delivers one itself. */
    public static MessageEvent message(final String path, final byte[] data) {
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }
        };
    }

    /** Sends a message from the phone to the watch's listeners, on the main looper. */
    public void send(String path, byte[] data) {
        DataLayer.deliver(message(path, data));
    }

    /** The messages that the watch sent to this phone, oldest first. */
    public List<MessageEvent> received() {
        return received;
    }

    @Override
    public String getId() {
        return id;
    }
}

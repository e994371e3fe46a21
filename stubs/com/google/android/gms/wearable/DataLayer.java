package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play services data layer between this watch and its PairedPhone: it knows the
 * paired phone as the one connected node, hands the watch's messages to it, and brings the phone's
 * messages to every listener that was added, on the main looper.
 */
final class DataLayer implements MessageApi, NodeApi {

    private static PairedPhone phone;
    private static final List<MessageListener> listeners = new ArrayList<>();

    /** A new pairing (or none) starts the data layer anew, with no listeners. */
    static void reset(PairedPhone pairedPhone) {
        phone = pairedPhone;
        listeners.clear();
    }

    static void deliver(final MessageEvent event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MessageListener listener : new ArrayList<>(listeners)) {
                listener.onMessageReceived(event);
            }
        });
    }

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (phone != null && phone.getId().equals(nodeId)) {
            phone.received().add(PairedPhone.message(path, data));
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
        });
    }

    @Override
    public void addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> nodes = phone == null ? Collections.<Node>emptyList() : Collections.<Node>singletonList(phone);
        return new PendingResult<GetConnectedNodesResult>(() -> nodes);
    }
}

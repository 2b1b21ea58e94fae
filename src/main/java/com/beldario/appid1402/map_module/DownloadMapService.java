package com.beldario.appid1402.map_module;

import android.app.Service;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Bound service of a map download: a client talks to it through the subclass's handler
 * Messenger, registers its own Messenger as the receiver and is told on each notify.
 */
abstract class DownloadMapService extends Service {

    Messenger receiver;

    void cleanUp() {
        receiver = null;
    }

    void handleNotify() {
        if (receiver != null) {
            try {
                // Clients tell this notify apart by its what code, so both sides must keep the
                // same number.
                receiver.send(Message.obtain(null, 5465));
            } catch (RemoteException e) {
                // A failed send means the client is gone, so later notifies skip it.
                receiver = null;
            }
        }
    }
}

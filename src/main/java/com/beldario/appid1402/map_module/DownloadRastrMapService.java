package com.beldario.appid1402.map_module;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Bound service of the map download: a client talks to it through DownloadRastrMapServiceHandler's
 * Messenger, registers its own Messenger as the receiver and is told on each notify.
 */
public class DownloadRastrMapService extends Service {

    Messenger receiver;
    final Messenger messenger = new Messenger(new DownloadRastrMapServiceHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    void cleanUp() {
        receiver = null;
    }

    void handleNotify() {
        if (receiver != null) {
            try {
                receiver.send(Message.obtain(null, 5465));
            } catch (RemoteException e) {
                receiver = null;
            }
        }
    }
}

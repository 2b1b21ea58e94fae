package com.beldario.appid1402.map_module;

import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Bound service of the map download, spoken to through DownloadRastrMapServiceHandler's Messenger.
 */
public class DownloadRastrMapService extends DownloadMapService {

    /**
     * One Messenger per service instance, so every bind gets the binder of the same handler.
     */
    final Messenger messenger = new Messenger(new DownloadRastrMapServiceHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}

/*
 * Routes messages sent to DownloadRastrMapService by their what code. One code cleans up and stops
 * the service, one calls its notification handling, and one stores the Messenger the service
 * replies through. Messages with any other code are ignored.
 */
package com.beldario.appid1402.map_module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

final class DownloadRastrMapServiceHandler extends Handler {

    final DownloadRastrMapService service;

    public DownloadRastrMapServiceHandler(DownloadRastrMapService service, Looper looper){
        super(looper);
        this.service=service;
    }

    public DownloadRastrMapServiceHandler(DownloadRastrMapService service) {
        this.service=service;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what==6544){
            // exit request: clean up and stop the service
            service.cleanUp();
            service.stopForeground(true);
            // With the start id taken from arg1, stopSelf stops the service only if no newer start
            // request has come in since.
            service.stopSelf(msg.arg1);
        }
        else if(msg.what==5465){
            service.handleNotify();
        }
        else if(msg.what==7987){
            // Replaces the reply Messenger; the sender must put it in the data bundle under the
            // key receiver.
            service.receiver=(Messenger)msg.getData().getParcelable("receiver");
        }
    }
}

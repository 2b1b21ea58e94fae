/*
 * Dispatches messages for DownloadVectorMapService by what code: one shuts the service down, one
 * calls its notification handler, and one stores a reply Messenger. Unknown codes are dropped.
 */
package com.beldario.appid1402.map_module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

final class DownloadVectorMapServiceHandler extends Handler {

    final DownloadVectorMapService service;

    public DownloadVectorMapServiceHandler(DownloadVectorMapService service, Looper looper){
        super(looper);
        this.service=service;
    }

    public DownloadVectorMapServiceHandler(DownloadVectorMapService service) {
        this.service=service;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what==6544){
            // exit request: clean up and stop the service
            service.cleanUp();
            // Passing true also removes the foreground notification before the service stops.
            service.stopForeground(true);
            // arg1 must hold the start id, because stopSelf(int) does nothing if a later start
            // request has arrived.
            service.stopSelf(msg.arg1);
        }
        else if(msg.what==5465){
            service.handleNotify();
        }
        else if(msg.what==7987){
            // The sender passes its Messenger in the data bundle under receiver, and it overwrites
            // any earlier one.
            service.receiver=(Messenger)msg.getData().getParcelable("receiver");
        }
    }
}

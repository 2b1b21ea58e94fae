/*
 * Subclass of DownloadHelper that adds nothing, passing its activity straight to the parent
 * constructor.
 */
package com.beldario.appid1402.helper;

import android.app.Activity;

/**
 * Хелпер для загрузки Map
 */
public class MapForgeDownloadHelper extends DownloadHelper{
    
    public MapForgeDownloadHelper(Activity thisActivity) {
        super(thisActivity);
    }
}

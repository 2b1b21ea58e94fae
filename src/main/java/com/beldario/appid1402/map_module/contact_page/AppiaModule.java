package com.beldario.appid1402.map_module.contact_page;

import android.app.Activity;

/**
 * An action that a contact page hands over by its type: the page gives it its parameters, then
 * calls activate().
 */
public abstract class AppiaModule {

    /**
     * This is the page activity; subclasses start activities and show dialogs with it.
     */
    protected final Activity activity;

    protected AppiaModule(Activity activity) {
        this.activity = activity;
    }

    public abstract void activate();
}

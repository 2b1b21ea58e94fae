package com.beldario.appid1402.helper;

/*
    Common methods for all activities which extends SubActivity
 */

public interface SubInterface {
    
    /**
     * Implemented as a no-op in SubActivity.
     */
    public void loadLeftMenu ();

    public void setActionBarTitle();

}

/*
 * Declares a pair of no-argument start and stop callbacks that implementers must supply.
 */
package com.beldario.appid1402.network;

public interface RobospiceInterface {

    public void onStart();
    public void onStop();

}

/*
 * Declares two callbacks that implementing activities must provide: downloadJSON and onResume.
 */
package com.beldario.appid1402.helper;

public interface ActivityInterface {
	void downloadJSON();
	void onResume();
}

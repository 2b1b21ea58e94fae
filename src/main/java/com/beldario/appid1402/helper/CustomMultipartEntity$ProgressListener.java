package com.beldario.appid1402.helper;

/**
 * Receives the cumulative number of bytes written so far, not a delta.
 */
public interface CustomMultipartEntity$ProgressListener {
	void transferred(long num);
}

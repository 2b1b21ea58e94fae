/*
 * Spice service that caches results as strings in files through a single in-file string persister
 * and runs up to three requests at once.
 */
package com.beldario.appid1402.network;

import android.app.Application;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.SpiceService;

public class JsonSpiceService extends SpiceService {

	@Override
	public CacheManager
        createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		cacheManager.addPersister(new com.octo.android.robospice.persistence.string.InFileStringObjectPersister(application));
		return cacheManager;
	}

	@Override
	public int getThreadCount() {
		// Number of worker threads the spice service uses, so at most three requests execute in
		// parallel.
		return 3;
	}
}

package com.beldario.appid1402.network;

import android.app.Application;

import com.octo.android.robospice.c.a.a_2;
import com.octo.android.robospice.c.b_2;
import com.octo.android.robospice.e_2;

public class JsonSpiceService extends e_2 {

	@Override
	public b_2
        createCacheManager(Application application) throws a_2 {
		b_2 cacheManager = new b_2();
		cacheManager.a(new com.octo.android.robospice.c.f.a_2(application));
		return cacheManager;
	}

	@Override
	public int getThreadCount() {
		return 3;
	}
}

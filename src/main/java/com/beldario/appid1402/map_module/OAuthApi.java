package com.beldario.appid1402.map_module;

/**
 * An OAuth 1.0a API with no token endpoints and no authorization URL.
 */
public class OAuthApi extends org.scribe.builder.api.DefaultApi10a {

	@Override
	public String getRequestTokenEndpoint() {
		return null;
	}

	@Override
	public String getAccessTokenEndpoint() {
		return null;
	}

	@Override
	public String getAuthorizationUrl(org.scribe.model.Token requestToken) {
		return null;
	}
}

package com.beldario.appid1402.map_module;

/**
 * Has no body of its own; all behaviour comes from its superclass.
 */
public class OAuthApi extends org.scribe.builder.api.DefaultApi10a {
}

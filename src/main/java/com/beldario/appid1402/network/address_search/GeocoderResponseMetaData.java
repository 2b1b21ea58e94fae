package com.beldario.appid1402.network.address_search;

/**
 * The "GeocoderResponseMetaData" object of a Yandex geocoder answer.
 */
public class GeocoderResponseMetaData {
}

/*
 * Spice request for a Yandex geocode lookup. The constructor stores the query, language and a
 * centre point built from the coordinates. loadDataFromNetwork sends them with fixed format, span
 * and result count.
 */
package com.beldario.appid1402.network.address_search;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AddressYandexSearchRequest extends RetrofitSpiceRequest<retrofit.client.Response,
                                                      AddressYandexSearchInterface> {

    private String query;
    private String ll;
    private String lang;

    public AddressYandexSearchRequest(String query, String lat, String lon, String lang) {
        super(retrofit.client.Response.class, AddressYandexSearchInterface.class);
        this.query = query;
        // The geocoder expects longitude first, so lat "55.7" and lon "37.6" give ll "37.6,55.7".
        ll = lon + "," + lat;
        this.lang = lang;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {
        // Requests a JSON body, a "5,5" span around ll and at most two results.
        return getService().geocode(query, "json", ll, "5,5", lang, "2");
    }

}

/*
 * Spice request for a Bing location lookup. It keeps the query string and, when run, calls
 * AddressBingSearchInterface through the service, returning the unparsed Response.
 */
package com.beldario.appid1402.network.address_search;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AddressBingSearchRequest extends RetrofitSpiceRequest<retrofit.client.Response, AddressBingSearchInterface> {

    String query;

    public AddressBingSearchRequest(String query) {
        super(retrofit.client.Response.class, AddressBingSearchInterface.class);
        this.query = query;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {
        // Asks for at most two locations. The caller reads the raw body itself, for example with
        // Helper.getBodyString.
        return getService().findLocations(query, "YOUR_BING_MAPS_KEY", "2");
    }

}

/*
 * Wraps one flight-results lookup as a spice request. The constructor stores the search id. When
 * the spice service runs the request, loadDataFromNetwork calls the FlightsGetResultInterface that
 * the service provides, passing that stored id.
 */
package com.beldario.appid1402.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FlightsGetResultsRequest extends RetrofitSpiceRequest<FlightsGetResultContributor.List,
                                                                    FlightsGetResultInterface>
{

    private String searchId;

    public FlightsGetResultsRequest(String searchId){
        // The two class tokens tell the spice framework which result type to produce and which
        // Retrofit interface to hand back from getService.
        super(FlightsGetResultContributor.List.class, FlightsGetResultInterface.class);
        this.searchId = searchId;
    }

    @Override
    public FlightsGetResultContributor.List loadDataFromNetwork()
    {
        return getService().getSearchResults(searchId);
    }

}

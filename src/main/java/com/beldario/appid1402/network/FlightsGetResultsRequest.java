package com.beldario.appid1402.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FlightsGetResultsRequest extends RetrofitSpiceRequest<FlightsGetResultContributor.List,
                                                                    FlightsGetResultInterface>
{

    private String searchId;

    public FlightsGetResultsRequest(String str){
        super(FlightsGetResultContributor.List.class, FlightsGetResultInterface.class);
        this.searchId = str;
    }

    @Override
    public FlightsGetResultContributor.List loadDataFromNetwork()
    {
        return getService().getMyThing(searchId);
    }

}

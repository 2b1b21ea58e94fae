package com.beldario.appid1402.network;

import com.octo.android.robospice.e.c.a_2;

public class FlightsGetResultsRequest extends a_2<FlightsGetResultContributor.List,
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

package com.beldario.appid1402.network.address_search;

public class MetaDataProperty {

    /**
     * The field name matches its capitalised JSON key, and it shares its spelling with its type.
     */
    private GeocoderResponseMetaData GeocoderResponseMetaData;

    public GeocoderResponseMetaData getGeocoderResponseMetaData() {
        return GeocoderResponseMetaData;
    }

    public void setGeocoderResponseMetaData(GeocoderResponseMetaData geocoderResponseMetaData) {
        // The parameter differs from the field only in case, so this assignment writes the field
        // without needing "this".
        GeocoderResponseMetaData = geocoderResponseMetaData;
    }
}

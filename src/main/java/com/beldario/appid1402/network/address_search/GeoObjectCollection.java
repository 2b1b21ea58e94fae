/*
 * Mirrors the Yandex GeoObjectCollection node as a plain bean, holding one metadata property and
 * one feature member through getters and setters.
 */
package com.beldario.appid1402.network.address_search;

public class GeoObjectCollection {

    private MetaDataProperty metaDataProperty;

    private FeatureMember featureMember;

    public FeatureMember getFeatureMember() {
        return featureMember;
    }

    public MetaDataProperty getMetaDataProperty() {
        return metaDataProperty;
    }

    public void setFeatureMember(FeatureMember featureMember) {
        this.featureMember = featureMember;
    }

    public void setMetaDataProperty(MetaDataProperty metaDataProperty) {
        this.metaDataProperty = metaDataProperty;
    }
}

/*
 * Models one flight search result with untyped meta and proposals fields and skips unknown JSON
 * keys; the nested List gives requests a concrete list type to name.
 */
package com.beldario.appid1402.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FlightsGetResultContributor {

    public LinkedTreeMap meta;

    public ArrayList proposals;

    public static class List extends ArrayList<FlightsGetResultContributor>
    {
    }

}

/*
 * Carries no fields, so binding a featureMember object into it keeps no data.
 */
package com.beldario.appid1402.network.address_search;

public class FeatureMember {
}

/*
 * An empty public class with no fields or methods.
 */
package com.beldario.appid1402.network.city_changer;

public class CityChangerContributor {
}

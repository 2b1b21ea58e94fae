package com.beldario.appid1402.map_module.contact_page;

/**
 * The two votes a place can get. The value is the vote itself: it is stored in the rated
 * preference and sent as "add".
 */
public final class RatingTypes {

    public static final int MARKER_TYPE_GOOD = 1;
    public static final int MARKER_TYPE_BAD = -1;

    private RatingTypes() {
    }
}

/*
 * Carries one point-of-interest id in a public field, set by the constructor.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

public class StoreAndDeleteFavourite {
    public long pointOfInterest;

    public StoreAndDeleteFavourite(long pointOfInterestId) {
        pointOfInterest = pointOfInterestId;
    }
}

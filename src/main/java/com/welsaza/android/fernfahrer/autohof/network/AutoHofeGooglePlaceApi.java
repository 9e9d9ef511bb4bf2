package com.welsaza.android.fernfahrer.autohof.network;

import com.welsaza.android.fernfahrer.autohof.entity.PlaceResult;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The place text search: the places whose address matches the query.
 */
public interface AutoHofeGooglePlaceApi {

    @GET("place/textsearch/json")
    Single<PlaceResult> getPlaces(@Query("query") String query, @Query("key") String key);
}

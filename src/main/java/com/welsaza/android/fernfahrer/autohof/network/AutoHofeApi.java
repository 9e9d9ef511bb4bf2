package com.welsaza.android.fernfahrer.autohof.network;

import com.welsaza.android.fernfahrer.autohof.authentication.PasswordReset;
import com.welsaza.android.fernfahrer.autohof.authentication.RegisterUser;
import com.welsaza.android.fernfahrer.autohof.authentication.SendLogin;
import com.welsaza.android.fernfahrer.autohof.authentication.UpdatePassword;
import com.welsaza.android.fernfahrer.autohof.authentication.UserData;
import com.welsaza.android.fernfahrer.autohof.entity.Attribute;
import com.welsaza.android.fernfahrer.autohof.entity.Country;
import com.welsaza.android.fernfahrer.autohof.entity.Motorway;
import com.welsaza.android.fernfahrer.autohof.entity.Notification;
import com.welsaza.android.fernfahrer.autohof.entity.NotificationCount;
import com.welsaza.android.fernfahrer.autohof.entity.Point;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterest;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestAttribute;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterests;
import com.welsaza.android.fernfahrer.autohof.entity.RatePoi;
import com.welsaza.android.fernfahrer.autohof.entity.StoreAndDeleteFavourite;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.AddPoi;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.Currency;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's backend. Every path starts with the language of the answer ("en" or "de"). Calls answered
 * with an empty body (204) are Singles, which then end with NoSuchElementException; the screens
 * take that as success.
 */
public interface AutoHofeApi {

    /**
     * The date is written by UpdateDates.format with its space already encoded, so it goes out as
     * it is; only entries changed after it come back.
     */
    @GET("api/{locale}/attributes")
    Observable<List<PointOfInterestAttribute>> listPoiAttributes(@Path("locale") String locale, @Query(value = "date", encoded = true) String date);

    @GET("api/{locale}/categories")
    Observable<List<PointOfInterestCategory>> listPoiCategories(@Path("locale") String locale, @Query(value = "date", encoded = true) String date);

    @GET("api/{locale}/motorways")
    Observable<List<Motorway>> listMotorways(@Path("locale") String locale, @Query(value = "date", encoded = true) String date);

    @GET("api/{locale}/notifications")
    Observable<List<Notification>> listNotifications(@Path("locale") String locale);

    /**
     * Counts the notifications published after the date ("yyyy-MM-dd HH:mm:ss").
     */
    @GET("api/{locale}/notifications/count")
    Single<NotificationCount> getNotificationCount(@Path("locale") String locale, @Query("date") String date);

    /**
     * Points of interest around a centre (distance in metres) or along the route from start to
     * end, by name, motorways, categories and attributes; null parameters are left out.
     */
    @GET("api/{locale}/pois")
    Single<Point> listPoi(@Path("locale") String locale,
                          @Query("centerLat") Double centerLat, @Query("centerLon") Double centerLon,
                          @Query("startLat") Double startLat, @Query("startLon") Double startLon,
                          @Query("endLat") Double endLat, @Query("endLon") Double endLon,
                          @Query("distance") Double distance, @Query("query") String query,
                          @Query("motorways") List<Long> motorwayIds,
                          @Query("categories") List<Long> categoryIds,
                          @Query("attributes") List<Long> attributeIds);

    /**
     * The same search as listPoi; for a route the answer's meta carries the route.
     */
    @GET("api/{locale}/pois")
    Single<PointOfInterests> searchPoi(@Path("locale") String locale,
                                       @Query("centerLat") Double centerLat, @Query("centerLon") Double centerLon,
                                       @Query("startLat") Double startLat, @Query("startLon") Double startLon,
                                       @Query("endLat") Double endLat, @Query("endLon") Double endLon,
                                       @Query("distance") Double distance, @Query("query") String query,
                                       @Query("motorways") List<Long> motorwayIds,
                                       @Query("categories") List<Long> categoryIds,
                                       @Query("attributes") List<Long> attributeIds);

    /**
     * The uuid identifies the device, whose own rating comes back as currentRating.
     */
    @GET("api/{locale}/pois/{id}")
    Single<PointOfInterest> getPoi(@Path("locale") String locale, @Path("id") Long id, @Query("uuid") String uuid);

    @POST("api/{locale}/pois")
    Single<PointOfInterest> createNewPoi(@Body AddPoi addPoi, @Path("locale") String locale);

    @PUT("api/{locale}/pois/{id}")
    Single<PointOfInterest> updatePoi(@Body AddPoi addPoi, @Path("locale") String locale, @Path("id") long poiId);

    @POST("api/{locale}/pois/{id}/ratings")
    Completable sendRating(@Body RatePoi ratePoi, @Path("locale") String locale, @Path("id") long poiId);

    @GET("api/{locale}/categories/{id}/attributes")
    Single<List<Attribute>> listCategoryAttributes(@Path("locale") String locale, @Path("id") long categoryId);

    @GET("api/{locale}/countries")
    Single<List<Country>> getCountries(@Path("locale") String locale);

    @GET("api/{locale}/currencies")
    Single<List<Currency>> getCurrencies(@Path("locale") String locale);

    @POST("api/{locale}/favourites")
    Single<ResponseBody> addPoiToFavourites(@Body StoreAndDeleteFavourite favourite, @Path("locale") String locale);

    @HTTP(method = "DELETE", path = "api/{locale}/favourites", hasBody = true)
    Single<ResponseBody> removePoiFromFavourites(@Body StoreAndDeleteFavourite favourite, @Path("locale") String locale);

    @GET("api/{locale}/user/favourites")
    Single<List<PointOfInterest>> getMyFavourites(@Path("locale") String locale);

    @GET("api/{locale}/user/ratings")
    Single<List<PointOfInterest>> getMyRatings(@Path("locale") String locale);

    /**
     * The body holds a LoginSuccessful.
     */
    @POST("api/{locale}/login")
    Single<ResponseBody> sendLogin(@Body SendLogin sendLogin, @Path("locale") String locale);

    /**
     * The body holds a RegisterSuccessful.
     */
    @POST("api/{locale}/register")
    Single<ResponseBody> sendRegistration(@Body RegisterUser registerUser, @Path("locale") String locale);

    /**
     * Checks only the fields that are set, before the registration is sent.
     */
    @POST("api/{locale}/register/validate")
    Single<ResponseBody> sendValidation(@Body RegisterUser registerUser, @Path("locale") String locale);

    @POST("api/{locale}/password/reset")
    Single<ResponseBody> sendPasswordReset(@Body PasswordReset passwordReset, @Path("locale") String locale);

    @PUT("api/{locale}/user/password")
    Single<ResponseBody> updatePassword(@Body UpdatePassword updatePassword, @Path("locale") String locale);

    @GET("api/{locale}/user")
    Single<UserData> getUserData(@Path("locale") String locale);

    @PUT("api/{locale}/user")
    Single<UserData> updateUserData(@Body UserData userData, @Path("locale") String locale);

    /**
     * The part is named "image".
     */
    @Multipart
    @POST("api/{locale}/user/cover-image")
    Single<UserData> sendCoverImage(@Part MultipartBody.Part image, @Path("locale") String locale);

    @Multipart
    @POST("api/{locale}/user/profile-image")
    Single<UserData> sendProfileImage(@Part MultipartBody.Part image, @Path("locale") String locale);
}

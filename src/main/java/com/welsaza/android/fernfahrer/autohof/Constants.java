/*
 * Collects the constant values shared across the app's screens: intent extra keys, request and
 * result codes, map and location defaults, click throttle windows, analytics event names and
 * external page addresses. It holds no state. Screens that pass data to each other must use the
 * same key on both sides, as HighwayActivity does with HIGHWAY_IDS when it reads its preselection
 * and writes its result.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.os.Bundle;

public class Constants {

    public static final String NOTIFICATION = "notification";
    public static final String NOTIFICATION_ID = "notificationId";

    public static final String TOPIC_AUTOHOFE = "autohofe-";

    public static final String KOEGEL_URL = "https://www.trailer-partner.example/de/lkw-trailer/auflieger/pritschenauflieger/leichtbau-anhaenger-plus/";
    public static final String FEEDBACK_EMAIL = "contact@feedback.example";
    public static final String TERMS_AND_CONDITIONS_URL = "https://www.publisher.example/agb/";
    public static final String PRIVACY_POLICY_URL = "https://www.publisher.example/datenschutz/";
    public static final String SPONSOR_URL = "https://jobs.publisher.example";

    /**
     * These set the map camera used when no position is known. Zoom 3 is much wider than
     * DEFAULT_ZOOM 10 or CUSTOM_ZOOM 16, because a higher map zoom level shows a smaller area.
     */
    public static final double DEFAULT_LOCATION_LAT = 53.5775;
    public static final double DEFAULT_LOCATION_LON = 23.106111;
    public static final int DEFAULT_LOCATION_ZOOM = 3;
    public static final int DEFAULT_ZOOM = 10;
    public static final int CUSTOM_ZOOM = 16;

    /**
     * These are windows in milliseconds for throttleFirst click handling.
     * GooglePlaceSearchActivity uses 1000, so a second tap within one second of the first is
     * dropped.
     */
    public static final int CLICK_WINDOW_DURATION_500 = 500;
    public static final int CLICK_WINDOW_DURATION_1000 = 1000;

    public static final int RC_COARSE_AND_FINE_LOCATION = 123;
    public static final int RC_CHECK_SETTINGS_GPS = 124;
    /**
     * Interval and fastest interval are both 3000 ms, so updates arrive no more often than every
     * three seconds.
     */
    public static final int LOCATION_REQUEST_INTERVAL = 3000;
    public static final int LOCATION_REQUEST_FASTEST_INTERVAL = 3000;
    public static final int LOCATION_REQUEST_SMALLEST_DISPLACEMENT = 5;

    public static final int LOCATION_PICKER_START = 20001;
    public static final int LOCATION_PICKER_END = 20002;

    public static final String NE = "NE";
    public static final String SW = "SW";
    public static final String DISTANCE = "DISTANCE";

    public static final String POI_ID = "poi id";

    public static final String SELECTED_CATEGORIES = "SELECTED CATEGORIES";
    public static final String ATTRIBUTE_IDS = "ATTRIBUTE IDS";
    public static final String CATEGORY_IDS = "CATEGORY IDS";
    public static final String HIGHWAY_IDS = "MOTORWAY IDS";

    public static final String CENTER = "CENTER";
    public static final String LOCATION = "LOCATION";
    public static final String ADDRESS = "ADDRESS";
    public static final String NAME = "NAME";

    /**
     * The 1000x request codes and the 2000x picker codes must stay distinct so a result handler
     * can tell which screen answered.
     */
    public static final int PICKER_REQUEST_CODE = 10001;
    public static final int ATTRIBUTE_REQUEST_CODE = 10002;
    public static final int CATEGORY_REQUEST_CODE = 10003;
    public static final int HIGHWAY_REQUEST_CODE = 10004;

    /**
     * These are the result codes that screens such as HighwayActivity and
     * GooglePlaceSearchActivity set. RESULT_OK differs from the platform's Activity.RESULT_OK (-1)
     * and RESULT_CANCELED (0), so receivers must compare against it.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_MISSING = -1;

    public static final String START_LAT_LONG = "start_lat_long";
    public static final String END_LAT_LONG = "end_lat_long";

    public static final int LOCATION_END_GOOGLE_PLACES = 20004;
    public static final int LOCATION_START_GOOGLE_PLACES = 20003;

    public static final int IMAGE_ROTATION_DELAY_MS = 5000;

    public static final String EXTRA_MAP_TYPE = "extra_map_type";
    public static final String ANALYTICS_EVENT_IMPRESSION_BANNER = "impression_banner";
    public static final String ANALYTICS_EVENT_TAP_AD = "tap_ad";

    public static final String EXTRA_LIST = "extra_list";
    public static final String EXTRA_POSITION = "extra_position";

    /**
     * Builds a new Bundle on every call, holding only a "banner" string entry, so one caller's
     * changes never reach another.
     */
    public static Bundle getKoegelBundle(){
        Bundle args = new Bundle();
        args.putString("banner", "koegel");
        return args;
    }

    public class Parameter {
        public static final String CATEGORY_ID = "category_id";
        public static final String CATEGORY_NAME = "category_name";

        public static final String SUB_ID = "sub_id";
        public static final String SUB_CATEGORY_NAME = "sub_category_name";

        public static final String IS_CHECKED = "is_checked";
    }
}

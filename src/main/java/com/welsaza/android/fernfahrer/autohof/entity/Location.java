/*
 * Gson fills both coordinates from the JSON keys lat and lon, and a missing key leaves its
 * coordinate at 0.0.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A point of interest's position.
 */
public class Location {

	@SerializedName("lat")
	@Expose
	private double lat;

	@SerializedName("lon")
	@Expose
	private double lon;

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}

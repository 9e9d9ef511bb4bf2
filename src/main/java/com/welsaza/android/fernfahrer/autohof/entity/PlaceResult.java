/*
 * Gson maps the search answer's JSON onto nested classes: each result holds a formatted address
 * and a geometry, and the geometry's location holds the coordinates. A position is reached as
 * getResults().get(i).getGeometry().getLocation().
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of a place text search: each place's address and position.
 */
public class PlaceResult {

	@SerializedName("results")
	@Expose
	private List<Result> results;

	public List<Result> getResults() {
		return results;
	}

	public static class Result {

		@SerializedName("formatted_address")
		@Expose
		private String formattedAddress;

		@SerializedName("geometry")
		@Expose
		private Geometry geometry;

		public String getFormattedAddress() {
			return formattedAddress;
		}

		public Geometry getGeometry() {
			return geometry;
		}
	}

	public static class Geometry {

		@SerializedName("location")
		@Expose
		private Location location;

		public Location getLocation() {
			return location;
		}
	}

	public static class Location {

		@SerializedName("lat")
		@Expose
		private double lat;

		/**
		 * The longitude key here is lng, unlike the lon of the app's own Location class.
		 */
		@SerializedName("lng")
		@Expose
		private double lng;

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}
	}
}

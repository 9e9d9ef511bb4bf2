package com.welsaza.android.fernfahrer.autohof.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A search answer: the points found and, for a route search, the route as an encoded polyline.
 */
public class PointOfInterests {

	@SerializedName("points")
	@Expose
	private List<PointOfInterest> points;

	@SerializedName("meta")
	@Expose
	private Meta meta;

	public List<PointOfInterest> getPoints() {
		return points;
	}

	public Meta getMeta() {
		return meta;
	}

	public static class Meta {

		@SerializedName("route")
		@Expose
		private String route;

		public String getRoute() {
			return route;
		}
	}
}

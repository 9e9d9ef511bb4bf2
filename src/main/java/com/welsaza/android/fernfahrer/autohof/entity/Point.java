/*
 * Wrapper for a JSON object whose "points" array Gson maps to PointOfInterest entries; the list
 * stays null if that key is absent.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Point {

	@SerializedName("points")
	@Expose
	public List<PointOfInterest> points = null;

}

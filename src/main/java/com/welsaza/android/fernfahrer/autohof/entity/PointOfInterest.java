/*
 * Models one point of interest as Gson reads it from JSON, with nested location, phone, opening
 * hours, attributes, categories, images and ratings. Most fields are only read after parsing. A
 * few setters let callers adjust the name, address, contact data, icon, lists, motorway and
 * favourite flag. getPhone joins the nested phone parts into one string, while getPhoneObject
 * hands out the parts themselves.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.OpeningHours;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.Phone;

import java.util.ArrayList;
import java.util.List;

public class PointOfInterest {

	@SerializedName("id")
	@Expose
	private long id;

	@SerializedName("name")
	@Expose
	private String name;

	@SerializedName("categoryName")
	@Expose
	private String categoryName;

	@SerializedName("categoryId")
	@Expose
	private long categoryId;

	@SerializedName("location")
	@Expose
	private Location location;

	@SerializedName("company")
	@Expose
	private String company;

	@SerializedName("address")
	@Expose
	private String address;

	@SerializedName("zip")
	@Expose
	private String zip;

	@SerializedName("city")
	@Expose
	private String city;

	@SerializedName("country")
	@Expose
	private String country;

	@SerializedName("countryId")
	@Expose
	private long countryId;

	@SerializedName("email")
	@Expose
	private String email;

	@SerializedName("phone")
	@Expose
	private Phone phone;

	@SerializedName("openingHours")
	@Expose
	private OpeningHours openingHours;

	@SerializedName("icon")
	@Expose
	private String icon;

	/**
	 * These three lists start empty. An object built through the no-arg constructor, as Gson does
	 * when the JSON lacks these keys, therefore returns empty lists rather than null. The setters
	 * can still store null.
	 */
	@SerializedName("attributes")
	@Expose
	private List<PoiAttribute> attributes = new ArrayList<>();

	@SerializedName("categories")
	@Expose
	private List<PointOfInterestCategory> categories = new ArrayList<>();

	@SerializedName("images")
	@Expose
	private List<String> images = new ArrayList<>();

	/**
	 * No initializer, so this stays null when the JSON has no ratings key.
	 */
	@SerializedName("ratings")
	@Expose
	private Rating ratings;

	/**
	 * Unlike the lists above, this has no default and is null when the JSON has no currentRating
	 * key, so callers must check it.
	 */
	@SerializedName("currentRating")
	@Expose
	private List<PoiUserRating> currentRating;

	@SerializedName("motorway")
	@Expose
	private String motorway;

	@SerializedName("motorwayId")
	@Expose
	private long motorwayId;

	@SerializedName("motorwayExit")
	@Expose
	private String motorwayExit;

	@SerializedName("website")
	@Expose
	private String website;

	@SerializedName("contactPerson")
	@Expose
	private String contactPerson;

	@SerializedName("description")
	@Expose
	private String description;

	/**
	 * A primitive, so it is false whenever the JSON omits the key.
	 */
	@SerializedName("isFavourite")
	@Expose
	private boolean isFavourite;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getCompany() {
		return company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public long getCountryId() {
		return countryId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Builds "+" and the country code, then the prefix, then the line number, skipping any null
	 * part. For example, countryCode "49", prefix "30" and lineNumber "123" give "+4930123". It
	 * returns an empty string, never null, when phone is null.
	 */
	public String getPhone() {
		String phoneNumber = "";
		if (null != phone) {
			// The emptiness check stops a blank country code from producing a lone "+" at the
			// front.
			if (null != phone.countryCode && (!phone.countryCode.equalsIgnoreCase(""))) {
				phoneNumber = phoneNumber.concat("+").concat(phone.countryCode);
			}
			if (null != phone.prefix) {
				phoneNumber = phoneNumber.concat(phone.prefix);
			}
			if (null != phone.lineNumber) {
				phoneNumber = phoneNumber.concat(phone.lineNumber);
			}
		}

		return phoneNumber;

	}

	/**
	 * Returns the raw parts, which may be null, for callers that need the fields separately
	 * instead of the joined string.
	 */
	public Phone getPhoneObject() {
		return this.phone;
	}

	public OpeningHours getOpeningHours() {
		return openingHours;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<PoiAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<PoiAttribute> attributes) {
		this.attributes = attributes;
	}

	public List<PointOfInterestCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<PointOfInterestCategory> categories) {
		this.categories = categories;
	}

	public List<String> getImages() {
		return images;
	}

	public Rating getRatings() {
		return ratings;
	}

	public List<PoiUserRating> getCurrentRating() {
		return currentRating;
	}

	public String getMotorway() {
		return motorway;
	}

	public void setMotorway(String motorway) {
		this.motorway = motorway;
	}

	public long getMotorwayId() {
		return motorwayId;
	}

	public String getMotorwayExit() {
		return motorwayExit;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public String getDescription() {
		return description;
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean favourite) {
		isFavourite = favourite;
	}
}

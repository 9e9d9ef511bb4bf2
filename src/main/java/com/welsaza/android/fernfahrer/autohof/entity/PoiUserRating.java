/*
 * Holds one rating value for one rating category. Gson fills the category id and value from JSON,
 * and the object can also travel between Android components as a Parcelable or be serialized.
 * Equality and hashing look only at the category id, so two ratings with different values for the
 * same category count as equal.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PoiUserRating implements Serializable, Parcelable {

	@SerializedName("categoryId")
	@Expose
	private long rating_category_id;

	@SerializedName("value")
	@Expose
	private float value;

	/**
	 * Carries no Gson annotations, unlike the two fields above, and is set only by the
	 * three-argument constructor or by unparceling.
	 */
	private String title;

	public PoiUserRating(long ratingCategoryId, float value, String title) {
		this.rating_category_id = ratingCategoryId;
		this.value = value;
		this.title = title;
	}

	public PoiUserRating(){
	}

	/**
	 * Must read the fields in exactly the order writeToParcel writes them (id, value, title), or
	 * the values land in the wrong fields.
	 */
	private PoiUserRating(Parcel in) {
		rating_category_id = in.readLong();
		value = in.readFloat();
		title = in.readString();
	}

	public static final Creator<PoiUserRating> CREATOR = new Creator<PoiUserRating>() {
		@Override
		public PoiUserRating createFromParcel(Parcel in) {
			return new PoiUserRating(in);
		}

		@Override
		public PoiUserRating[] newArray(int size) {
			return new PoiUserRating[size];
		}
	};

	public long getRatingCategoryId() {
		return rating_category_id;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof PoiUserRating)) {
			return false;
		}
		PoiUserRating categoryRating = (PoiUserRating) o;
		if (rating_category_id != categoryRating.rating_category_id) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Keeps only the low 32 bits of the long id, so ids that differ only in their upper bits
		// share a hash; this still agrees with equals, because equal ids always give equal hashes.
		return (int) rating_category_id;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(rating_category_id);
		dest.writeFloat(value);
		dest.writeString(title);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}

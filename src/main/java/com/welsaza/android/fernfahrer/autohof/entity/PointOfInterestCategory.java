/*
 * Represents a point-of-interest category as a tree node: id, name, icon, parent id, two server
 * flags, child categories and the rating categories that apply to it. Gson fills it from JSON. As
 * a Parcelable it writes its children recursively. It is also persisted through
 * PointOfInterestCategoryCursor, which reads only the scalar fields and flags through the getters
 * here. The fluent with-methods change this same instance and return it for chaining; they make no
 * copy.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointOfInterestCategory implements Serializable, Parcelable {

	/**
	 * Pins the serialization stream version, so changing this value makes objects serialized
	 * earlier unreadable.
	 */
	private static final long serialVersionUID = -8838485449582225495L;

	@Expose
	@SerializedName("id")
	private long id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("icon")
	private String icon;

	@Expose
	@SerializedName("parentId")
	private long parentId;

	@Expose
	@SerializedName("isDeleted")
	private boolean isDeleted = false;

	@Expose
	@SerializedName("isMain")
	private boolean isMain = false;

	@Expose
	@SerializedName("children")
	private List<PointOfInterestCategory> children = new ArrayList<>();

	@Expose
	@SerializedName("ratingCategories")
	private List<RatingCategory> ratingCategories = new ArrayList<>();

	/**
	 * Local UI state with no JSON name. It defaults to true, so parsed categories start selected,
	 * and equals, hashCode and toString all ignore it.
	 */
	private boolean selected = true;

	public PointOfInterestCategory(){
	}

	/**
	 * Stores both lists exactly as given, null included, unlike the setters, which replace a null
	 * list with an empty one.
	 */
	public PointOfInterestCategory(long id, String name, String icon, long parentId, boolean isDeleted, boolean isMain, List<PointOfInterestCategory> children, List<RatingCategory> ratingCategories, boolean selected) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.parentId = parentId;
		this.isDeleted = isDeleted;
		this.isMain = isMain;
		this.children = children;
		this.ratingCategories = ratingCategories;
		this.selected = selected;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them. Booleans travel as bytes, where
	 * nonzero means true.
	 */
	protected PointOfInterestCategory(Parcel in) {
		id = in.readLong();
		name = in.readString();
		icon = in.readString();
		parentId = in.readLong();
		isDeleted = in.readByte() != 0;
		isMain = in.readByte() != 0;
		// Rebuilds the subtree recursively through this class's own CREATOR. createTypedArrayList
		// returns null if a null list was written, so children can be null here until getChildren
		// replaces it.
		children = in.createTypedArrayList(PointOfInterestCategory.CREATOR);
		ratingCategories = in.createTypedArrayList(RatingCategory.CREATOR);
		selected = in.readByte() != 0;
	}

	/**
	 * Builds a category with id -1 and the given title. All other fields keep their defaults:
	 * selected, not main, not deleted, empty lists and a parent id of 0.
	 */
	public static PointOfInterestCategory createFirstPointOfInterestCategory(String categoryTitle) {
		PointOfInterestCategory firstCategory = new PointOfInterestCategory();
		firstCategory.id = -1L;
		firstCategory.name = categoryTitle;
		return firstCategory;
	}

	public static final Creator<PointOfInterestCategory> CREATOR = new Creator<PointOfInterestCategory>() {
		@Override
		public PointOfInterestCategory createFromParcel(Parcel in) {
			return new PointOfInterestCategory(in);
		}

		@Override
		public PointOfInterestCategory[] newArray(int size) {
			return new PointOfInterestCategory[size];
		}
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public PointOfInterestCategory withId(long newId) {
		this.id = newId;
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PointOfInterestCategory withName(String newName) {
		this.name = newName;
		return this;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public PointOfInterestCategory withIcon(String newIcon) {
		this.icon = newIcon;
		return this;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public PointOfInterestCategory withParentId(long newParentId) {
		this.parentId = newParentId;
		return this;
	}

	/**
	 * Swaps a null list for an empty one on first access, so callers never receive null from this
	 * getter.
	 */
	public List<PointOfInterestCategory> getChildren() {
		if (children == null) {
			children = new ArrayList<>();
		}
		return children;
	}

	public void setChildren(List<PointOfInterestCategory> children) {
		this.children = children != null ? children : new ArrayList<PointOfInterestCategory>();
	}

	public PointOfInterestCategory withChildren(List<PointOfInterestCategory> newChildren) {
		this.children = newChildren != null ? newChildren : new ArrayList<PointOfInterestCategory>();
		return this;
	}

	/**
	 * Unlike getChildren, this can return null, for example after unparceling a null list or after
	 * using the nine-argument constructor.
	 */
	public List<RatingCategory> getRatingCategories() {
		return ratingCategories;
	}

	public void setRatingCategories(List<RatingCategory> ratingCategories) {
		this.ratingCategories = ratingCategories != null ? ratingCategories : new ArrayList<RatingCategory>();
	}

	public PointOfInterestCategory withRatingCategories(List<RatingCategory> newRatingCategories) {
		newRatingCategories = newRatingCategories != null ? newRatingCategories : new ArrayList<RatingCategory>();
		this.ratingCategories = newRatingCategories;
		return this;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean isMain() {
		return isMain;
	}

	public void setMain(boolean main) {
		isMain = main;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeLong(parentId);
		dest.writeByte((byte) (isDeleted ? 1 : 0));
		dest.writeByte((byte) (isMain ? 1 : 0));
		dest.writeTypedList(children);
		dest.writeTypedList(ratingCategories);
		dest.writeByte((byte) (selected ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Compares id, parentId, name, icon, children and ratingCategories. isDeleted, isMain and
		// selected are left out, so toggling selection does not change equality. Children are
		// compared with List.equals, which recurses through the whole tree.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PointOfInterestCategory that = (PointOfInterestCategory) o;

		if (id != that.id) return false;
		if (parentId != that.parentId) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
		if (children != null ? !children.equals(that.children) : that.children != null)
			return false;
		return ratingCategories != null ? ratingCategories.equals(that.ratingCategories) : that.ratingCategories == null;

	}

	@Override
	public int hashCode() {
		// Folds each long into an int by XOR of its high and low halves. For example, id
		// 4294967297 (2^32+1) folds to 0. It then combines the same fields that equals uses, with
		// the multiplier 31, so equal objects always hash alike.
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (icon != null ? icon.hashCode() : 0);
		result = 31 * result + (int) (parentId ^ (parentId >>> 32));
		result = 31 * result + (children != null ? children.hashCode() : 0);
		result = 31 * result + (ratingCategories != null ? ratingCategories.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Leaves out the three boolean flags and prints children through their own toString, so a
		// deep tree gives a long string.
		return "PointOfInterestCategory{" +
				"id=" + id +
				", name='" + name + '\'' +
				", icon='" + icon + '\'' +
				", parentId=" + parentId +
				", children=" + children +
				", ratingCategories=" + ratingCategories +
				'}';
	}
}

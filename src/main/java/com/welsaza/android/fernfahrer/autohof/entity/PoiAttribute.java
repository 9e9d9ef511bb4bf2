/*
 * Gson reads one feature of a point of interest from JSON: its id, display text, icon and type,
 * plus a nested value object that carries what was given for it. The value starts as an empty
 * PoiAttributeValue, so getValue returns null only when the JSON sets value to null explicitly.
 */
package com.welsaza.android.fernfahrer.autohof.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A feature of one point of interest, with the value given for it there.
 */
public class PoiAttribute {

	@SerializedName("id")
	@Expose
	private long id;

	@SerializedName("text")
	@Expose
	private String text;

	@SerializedName("icon")
	@Expose
	private String icon;

	@SerializedName("type")
	@Expose
	private String type;

	@SerializedName("value")
	@Expose
	private PoiAttributeValue value = new PoiAttributeValue();

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public PoiAttributeValue getValue() {
		return value;
	}

	public static class PoiAttributeValue {

		@SerializedName("selected")
		@Expose
		private String selected;

		@SerializedName("price")
		@Expose
		private String price;

		@SerializedName("quantity")
		@Expose
		private String quantity;

		@SerializedName("currency")
		@Expose
		private String currency;

		/**
		 * currencyId is a long, so an absent key reads as 0, while the other value fields are
		 * strings and stay null when absent.
		 */
		@SerializedName("currencyId")
		@Expose
		private long currencyId;

		public String getSelected() {
			return selected;
		}

		public String getPrice() {
			return price;
		}

		public String getQuantity() {
			return quantity;
		}

		public String getCurrency() {
			return currency;
		}

		public long getCurrencyId() {
			return currencyId;
		}
	}
}

/*
 * Shows a list of Attribute items as editable rows and writes each edit straight back into the
 * value object of the matching Attribute, so the list returned by getAttributes carries the user's
 * input. getItemViewType maps each attribute's type string to one of three row kinds,
 * onCreateViewHolder inflates the layout for that kind, and onBindViewHolder calls the holder's
 * setters. Each holder finds its attribute through getAdapterPosition when it binds and again when
 * each event fires, so an edit goes to whatever row the holder shows at that moment. Basic rows
 * behave as a single-choice group of three toggles, and each click rebinds the row so the model
 * decides which button is checked.
 */
package com.welsaza.android.fernfahrer.autohof.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsaza.android.fernfahrer.autohof.R;
import com.welsaza.android.fernfahrer.autohof.entity.Attribute;
import com.welsaza.android.fernfahrer.autohof.entity.new_poi.Currency;

import java.util.ArrayList;
import java.util.List;

public class SetFeaturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter keeps the caller's list rather than a copy of it, and changes the value fields
     * of its elements in place. A null list gives a count of zero.
     */
    private final List<Attribute> mAttributes;
    private final Context mContext;
    /**
     * Spinner position i stands for mCurrencies.get(i), so the order used to build the labels must
     * match the order the listener reads ids from. The list is iterated whenever a price row
     * binds.
     */
    private List<Currency> mCurrencies;

    /**
     * These are matched against Attribute.type without regard to case, so "Price" and "PRICE" both
     * select the price row.
     */
    private static final String BASIC = "basic";
    private static final String PRICE = "price";
    private static final String QUANTITY = "quantity";

    /**
     * These are the strings stored in value.selected. Null means nothing is chosen.
     */
    private static final String VALUE_NULL = null;
    private static final String VALUE_NO = "no";
    private static final String VALUE_IDN = "maybe";
    private static final String VALUE_YES = "yes";

    private static int TYPE_BASIC = 1;
    private static int TYPE_PRICE = 2;
    private static int TYPE_QUANTITY = 3;

    public SetFeaturesAdapter(List<Attribute> attributes, List<Currency> currencies, Context context) {
        mAttributes = attributes;
        mCurrencies = currencies;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only returns the three codes, and the final else inflates the basic row
        // for any other code.
        if (viewType == TYPE_BASIC) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_set_features_basic,
                    parent, false);
            return new BasicViewHolder(view);
        } else if (viewType == TYPE_PRICE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_set_features_price,
                    parent, false);
            return new PriceViewHolder(view);
        } else if (viewType == TYPE_QUANTITY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_set_features_quantity,
                    parent, false);
            return new QuantityViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_set_features_basic,
                    parent, false);
            return new BasicViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast relies on the type computed here matching the type the holder was created with.
        // The model state is restored before the listeners are attached, and setChecked does not
        // fire click listeners, so restoring writes nothing back.
        if (getItemViewType(position) == TYPE_BASIC) {
            BasicViewHolder basicHolder = (BasicViewHolder) holder;
            basicHolder.setTitle();
            basicHolder.setToggleButtonsState();
            basicHolder.setToggleButtonListeners();

        } else if (getItemViewType(position) == TYPE_PRICE) {
            PriceViewHolder priceHolder = (PriceViewHolder) holder;
            priceHolder.setTitle();
            priceHolder.setPrice();
            priceHolder.setCurrencySpinner();

        } else if (getItemViewType(position) == TYPE_QUANTITY) {
            QuantityViewHolder quantityHolder = (QuantityViewHolder) holder;
            quantityHolder.setTitle();
            quantityHolder.setQuantity();
        }
    }

    @Override
    public int getItemCount() {
        if (mAttributes != null) {
            return mAttributes.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null or unknown type fails all three equalsIgnoreCase checks and falls through to
        // TYPE_BASIC. For example, "QUANTITY" maps to 3 and "rating" maps to 1.
        if (BASIC.equalsIgnoreCase(mAttributes.get(position).type)) {
            return TYPE_BASIC;
        } else if (PRICE.equalsIgnoreCase(mAttributes.get(position).type)) {
            return TYPE_PRICE;
        } else if (QUANTITY.equalsIgnoreCase(mAttributes.get(position).type)) {
            return TYPE_QUANTITY;
        }
        return TYPE_BASIC;
    }

    /**
     * This is the same list the rows edit, so it holds the current user input.
     */
    public List<Attribute> getAttributes() {
        return mAttributes;
    }


    // View holder for quantity type
    class QuantityViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private EditText mQuantity;
        /**
         * Holds the watcher added by the latest bind so the next bind can detach it from the
         * reused EditText.
         */
        private TextWatcher mQuantityWatcher;

        QuantityViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_features);
            mQuantity = itemView.findViewById(R.id.et_quantity);
        }

        void setTitle() {
            // The title is the attribute's name at the position this holder has when it binds.
            mTitle.setText(mAttributes.get(getAdapterPosition()).name);
        }

        void setQuantity() {
            // Each bind removes the watcher of the previous bind and clears the field before adding
            // its own, so only one watcher writes and a recycled row shows no text of another.
            mQuantity.removeTextChangedListener(mQuantityWatcher);
            mQuantity.setText(null);
            mQuantity.addTextChangedListener(mQuantityWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change stores the whole current text. Clearing the field therefore
                    // stores "" rather than null.
                    mAttributes.get(getAdapterPosition()).value.quantity = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The watcher is added before setText, so restoring the text also fires it and writes
            // the same value back. When the stored value is null the field stays empty and the
            // value null.
            if (mAttributes.get(getAdapterPosition()).value.quantity != null) {
                mQuantity.setText(mAttributes.get(getAdapterPosition()).value.quantity);
            }
        }

    }

    // View holder for price type
    class PriceViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private EditText mPrice;
        private Spinner mSpinner;
        /**
         * Plays the same role as mQuantityWatcher: it keeps the price row's current watcher so it
         * can be removed on rebind.
         */
        private TextWatcher mPriceWatcher;

        PriceViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_features);
            mPrice = itemView.findViewById(R.id.et_price);
            mSpinner = itemView.findViewById(R.id.sp_currency);
        }

        void setTitle() {
            mTitle.setText(mAttributes.get(getAdapterPosition()).name);
        }

        void setPrice() {
            mPrice.removeTextChangedListener(mPriceWatcher);
            mPrice.setText(null);
            mPrice.addTextChangedListener(mPriceWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The same rule as quantity applies: the full text is stored on each change,
                    // and an emptied field stores "".
                    mAttributes.get(getAdapterPosition()).value.price = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // This follows the same order as setQuantity: the watcher is registered first, so
            // setText writes the value back, and a null price leaves the field empty.
            if (mAttributes.get(getAdapterPosition()).value.price != null) {
                mPrice.setText(mAttributes.get(getAdapterPosition()).value.price);
            }
        }

        /**
         * The label list, adapter and listener are rebuilt on every bind of a price row.
         */
        void setCurrencySpinner() {
            List<String> currencyList = new ArrayList<>();
            // Labels follow mCurrencies order, so the spinner's position index can be used
            // directly as an index into mCurrencies.
            for (Currency currency : mCurrencies) {
                currencyList.add(currency.name);
            }
            ArrayAdapter<String> currencyAdapter = new ArrayAdapter<>(mContext,
                    android.R.layout.simple_spinner_dropdown_item, currencyList);
            // The same platform layout is used for both the closed spinner and its dropdown rows.
            currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(currencyAdapter);

            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The id is written for whichever position the spinner reports. A selection
                    // made in code, such as the setSelection call below, also reaches this
                    // listener and writes that id back.
                    mAttributes.get(getAdapterPosition()).value.currency = mCurrencies.get(position).id;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // This is a linear search for the first currency whose id equals the stored
            // value.currency under ==. For example, ids [3, 7] with a stored value of 7 give
            // setSelection(1). When nothing matches, setSelection is not called and the spinner
            // keeps its current position.
            for (int i = 0; i < mCurrencies.size(); i++) {
                if (mCurrencies.get(i).id == mAttributes.get(getAdapterPosition()).value.currency) {
                    mSpinner.setSelection(i);
                    break;
                }
            }
        }
    }


    // View holder for basic type
    class BasicViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        /**
         * The three toggles are made mutually exclusive only by code: the click listeners write
         * the model and then rebind, and setToggleButtonsState checks exactly the one button that
         * matches.
         */
        private ToggleButton mToggleButtonYes;
        private ToggleButton mToggleButtonNo;
        private ToggleButton mToggleButtonIDN;

        BasicViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_features);
            mToggleButtonYes = itemView.findViewById(R.id.tb_yes);
            mToggleButtonNo = itemView.findViewById(R.id.tb_no);
            mToggleButtonIDN = itemView.findViewById(R.id.tb_i_do_not_know);
        }

        void setTitle() {
            mTitle.setText(mAttributes.get(getAdapterPosition()).name);
        }

        /**
         * If selected is null or an unknown value, no button is shown as checked, and
         * value.selected itself is left unchanged.
         */
        void setToggleButtonsState() {
            // The value is compared without regard to case, so "YES" checks the Yes button.
            String selectedToggleButton = mAttributes.get(getAdapterPosition()).value.selected;
            if (VALUE_YES.equalsIgnoreCase(selectedToggleButton)) {
                mToggleButtonYes.setChecked(true);
                mToggleButtonNo.setChecked(false);
                mToggleButtonIDN.setChecked(false);
            } else if (VALUE_NO.equalsIgnoreCase(selectedToggleButton)) {
                mToggleButtonYes.setChecked(false);
                mToggleButtonNo.setChecked(true);
                mToggleButtonIDN.setChecked(false);
            } else if (VALUE_IDN.equalsIgnoreCase(selectedToggleButton)) {
                mToggleButtonYes.setChecked(false);
                mToggleButtonNo.setChecked(false);
                mToggleButtonIDN.setChecked(true);
            } else {
                mToggleButtonYes.setChecked(false);
                mToggleButtonNo.setChecked(false);
                mToggleButtonIDN.setChecked(false);
            }

        }

        void setToggleButtonListeners() {
            // By the time onClick runs, the ToggleButton has already flipped, so isChecked reports
            // the new state.
            mToggleButtonYes.setOnClickListener(view -> {
                if (mToggleButtonYes.isChecked()) {
                    mAttributes.get(getAdapterPosition()).value.selected = VALUE_YES;
                } else {
                    // Unchecking the active button clears the value to null. On rebind, that null
                    // value is displayed with no button checked.
                    mAttributes.get(getAdapterPosition()).value.selected = VALUE_NULL;
                }
                // Rebinding makes setToggleButtonsState uncheck the other buttons. For example,
                // with Yes checked, tapping No stores "no", and the rebind then unchecks Yes.
                // Without this call, both buttons would stay checked.
                notifyItemChanged(getAdapterPosition());
            });

            // This follows the same pattern as Yes: a checked state stores "no", an unchecked one
            // stores null, and the row is then rebound.
            mToggleButtonNo.setOnClickListener(view -> {
                if (mToggleButtonNo.isChecked()) {
                    mAttributes.get(getAdapterPosition()).value.selected = VALUE_NO;
                } else {
                    mAttributes.get(getAdapterPosition()).value.selected = VALUE_NULL;
                }
                notifyItemChanged(getAdapterPosition());
            });

            // This follows the same pattern again: a checked state stores "maybe", an unchecked
            // one stores null, and the row is then rebound.
            mToggleButtonIDN.setOnClickListener(view -> {
                if (mToggleButtonIDN.isChecked()) {
                    mAttributes.get(getAdapterPosition()).value.selected = VALUE_IDN;
                } else {
                    mAttributes.get(getAdapterPosition()).value.selected = VALUE_NULL;
                }
                notifyItemChanged(getAdapterPosition());
            });
        }
    }
}

/*
 * Shows attributes as rows with a Picasso-loaded icon, a name and a checkbox that mirrors each
 * attribute's selected flag. Checkbox clicks and the clear-all action change those flags in place
 * on the shared attribute objects. Only when the store flag was set at construction are the
 * changed attributes also written through the application's repository. getSelected then reads the
 * same objects to give the caller the ids of the selected attributes.
 */
package com.welsaza.android.fernfahrer.autohof.activities.ui;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsaza.android.fernfahrer.autohof.AttributeActivity;
import com.welsaza.android.fernfahrer.autohof.AutohofeApplication;
import com.welsaza.android.fernfahrer.autohof.R;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestAttribute;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AttributesListAdapter extends ArrayAdapter<PointOfInterestAttribute> {

    /**
     * This is the same list handed to the superclass, so the adapter's items and the objects
     * looped over here are one collection, and flag changes are visible to whoever supplied it.
     */
    private final List<PointOfInterestAttribute> attributes;
    private final AutohofeApplication application;
    /**
     * When false, selection changes stay in memory and the repository is never called.
     */
    private final boolean store;

    public AttributesListAdapter(AttributeActivity activity, List<PointOfInterestAttribute> attributes, boolean store) {
        super(activity, R.layout.list_item_attribute, attributes);
        this.attributes = attributes;
        this.application = (AutohofeApplication) activity.getApplication();
        this.store = store;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PointOfInterestAttribute attribute = getItem(position);
        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder as its tag, so view lookups and the
        // click-area enlargement run once per inflated row rather than on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_attribute, null);

            viewHolder = new ViewHolder();
            viewHolder.tvAttributeName = convertView.findViewById(R.id.tvAttribute);
            viewHolder.cbAttribute = convertView.findViewById(R.id.cbAttribute);
            enlargeClickArea(viewHolder.cbAttribute);
            viewHolder.ivAttribute = convertView.findViewById(R.id.ivAttribute);
            viewHolder.viewDivider = convertView.findViewById(R.id.viewDivider);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled row's previous icon, text, checked state and listener in
        // place.
        if (attribute != null) {
            Picasso.get().load(attribute.getIcon()).into(viewHolder.ivAttribute);
            viewHolder.cbAttribute.setChecked(attribute.isSelected());
            viewHolder.tvAttributeName.setText(attribute.getName());
            // The listener is replaced on every bind, so a recycled checkbox acts on the attribute
            // now at this position, not the one it showed before.
            viewHolder.cbAttribute.setOnClickListener(view -> handleClick(attribute, viewHolder));
        }
        notifyDataSetChanged();
        return convertView;
    }

    private void handleClick(PointOfInterestAttribute attribute, ViewHolder viewHolder) {
        // A CheckBox toggles itself before its click listener runs, so isChecked already reports
        // the new state the user chose.
        if (viewHolder.cbAttribute.isChecked())
            attribute.setSelected(true);
        else
            attribute.setSelected(false);

        updateAttribute(attribute);
        notifyDataSetChanged();
    }

    /**
     * Clears every selected attribute and collects only those that actually changed, so one batch
     * store covers them; with nothing selected, an empty list is passed on.
     */
    public void handleClearAllClick() {
        List<PointOfInterestAttribute> updateAttributes = new ArrayList<>();

        for (PointOfInterestAttribute attribute : attributes)
            if (attribute.isSelected()) {
                attribute.setSelected(false);
                updateAttributes.add(attribute);
            }

        updateAttributes(updateAttributes);
        notifyDataSetChanged();
    }

    private void updateAttributes(List<PointOfInterestAttribute> attributes) {
        if (store) {
            application.getRepository().storeAttributes(attributes);
        }
    }

    private void updateAttribute(PointOfInterestAttribute attribute) {
        if (store) {
            application.getRepository().storeAttribute(attribute);
        }
    }

    /**
     * Ids are narrowed from long to int by a cast. The method returns null rather than an empty
     * list when nothing is selected, so callers must check for null.
     */
    public ArrayList<Integer> getSelected() {
        ArrayList<Integer> selectedItems = new ArrayList<>();

        for (PointOfInterestAttribute attribute : attributes) {
            if (attribute.isSelected()) {
                selectedItems.add((int) attribute.getId());
            }
        }

        if (selectedItems.size() > 0)
            return selectedItems;
        else
            return null;
    }

    /**
     * Grows the checkbox's touch area by 100 px on each side through a TouchDelegate on its direct
     * parent. The work is posted because getHitRect only gives real bounds after layout. Example:
     * a 48x48 checkbox at (10,10) gets a hit rect from (-90,-90) to (158,158). A view holds one
     * TouchDelegate, so this replaces any earlier one on that parent.
     */
    private void enlargeClickArea(final View checkBox) {
        final View parent = (View) checkBox.getParent();  // parent receives the touch delegate
        parent.post(() -> {
            final Rect rect = new Rect();
            checkBox.getHitRect(rect);
            rect.top -= 100;    // increase top hit area
            rect.left -= 100;   // increase left hit area
            rect.bottom += 100; // increase bottom hit area
            rect.right += 100;  // increase right hit area
            parent.setTouchDelegate(new TouchDelegate(rect, checkBox));
        });
    }

    /**
     * Caches the child views of one inflated row; it is stored as the row's tag so that getView
     * can reuse them.
     */
    private static class ViewHolder {
        CheckBox cbAttribute;
        ImageView ivAttribute;
        TextView tvAttributeName;
        View viewDivider;
    }
}

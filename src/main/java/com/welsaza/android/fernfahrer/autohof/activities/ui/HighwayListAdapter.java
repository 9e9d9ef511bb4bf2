/*
 * Shows motorways as checkbox rows whose checked state mirrors each Motorway's selected flag.
 * Checkbox clicks and clear-all change the flags on the shared list in memory only, and nothing is
 * persisted here. getSelected collects the ids of the selected motorways as ints, or null when
 * there are none.
 */
package com.welsaza.android.fernfahrer.autohof.activities.ui;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welsaza.android.fernfahrer.autohof.HighwayActivity;
import com.welsaza.android.fernfahrer.autohof.R;
import com.welsaza.android.fernfahrer.autohof.entity.Motorway;

import java.util.ArrayList;
import java.util.List;

public class HighwayListAdapter extends ArrayAdapter<Motorway> {

    /**
     * The same list given to the superclass, so the flags changed here live on the caller's
     * Motorway objects.
     */
    private final List<Motorway> mItems;

    public HighwayListAdapter(HighwayActivity activity, List<Motorway> items) {
        super(activity, R.layout.list_item_highway, items);
        mItems = items;
    }

    @Override
    public View getView (int position, View view, ViewGroup parent) {
        Motorway motorway = getItem(position);
        ViewHolder viewHolder;

        // A recycled row already carries its holder, so the lookups and the click-area enlargement
        // happen once per inflated row.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_highway, null);

            viewHolder = new ViewHolder();
            viewHolder.mName = view.findViewById(R.id.tv);
            viewHolder.mCheckBox = view.findViewById(R.id.cb);
            enlargeClickArea(viewHolder.mCheckBox);
            viewHolder.mViewDivider = view.findViewById(R.id.viewDivider);
            view.setTag(viewHolder);

        } else
            viewHolder = (ViewHolder) view.getTag();

        // A null item leaves the recycled row's previous name, checked state and listener in
        // place.
        if (motorway != null) {
            viewHolder.mCheckBox.setChecked(motorway.isSelected());
            viewHolder.mName.setText(motorway.getName());
            // The listener is reset on every bind, so a recycled checkbox acts on the motorway now
            // at this position.
            viewHolder.mCheckBox.setOnClickListener(v -> handleClick(motorway, viewHolder));
        }
        notifyDataSetChanged();
        return view;
    }

    private void handleClick(Motorway motorway, ViewHolder viewHolder) {
        // A CheckBox toggles before its click listener runs, so isChecked is already the user's
        // new choice.
        if (viewHolder.mCheckBox.isChecked())
            motorway.setSelected(true);
        else
            motorway.setSelected(false);
        notifyDataSetChanged();
    }

    /**
     * Only flips motorways that are selected; the refresh runs even when none were.
     */
    public void handleClearAllClick() {
        for (Motorway motorway : mItems) {
            if (motorway.isSelected())
                motorway.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Ids are narrowed to int by a cast. The method returns null rather than an empty list when
     * nothing is selected.
     */
    public ArrayList<Integer> getSelected() {
        ArrayList<Integer> selectedItems = new ArrayList<>();

        for (Motorway motorway : mItems)
            if (motorway.isSelected())
                selectedItems.add((int) motorway.getId());

        if (selectedItems.size() > 0)
            return selectedItems;
        else
            return null;
    }

    private static class ViewHolder {
        TextView mName;
        CheckBox mCheckBox;
        View mViewDivider;
    }

    /**
     * Grows the checkbox's touch area by 100 px on each side through a TouchDelegate on its
     * parent. The work is posted so the hit rect is read after layout.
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
}

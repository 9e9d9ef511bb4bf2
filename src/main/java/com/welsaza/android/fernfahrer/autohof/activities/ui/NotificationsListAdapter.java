/*
 * Lists notifications as title rows, reusing each row's views through a ViewHolder tag. Tapping a
 * row hands its Notification to NotificationsActivity.goToDetails.
 */
package com.welsaza.android.fernfahrer.autohof.activities.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welsaza.android.fernfahrer.autohof.NotificationsActivity;
import com.welsaza.android.fernfahrer.autohof.R;
import com.welsaza.android.fernfahrer.autohof.entity.Notification;

import java.util.List;

public class NotificationsListAdapter extends ArrayAdapter<Notification> {

    private final NotificationsActivity notificationsActivity;

    public NotificationsListAdapter(NotificationsActivity notificationsActivity, List<Notification> items) {
        super(notificationsActivity, R.layout.list_item_notification, items);
        this.notificationsActivity = notificationsActivity;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Notification item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating against the parent with attach set to false applies the list's layout
            // params without adding the row, since the ListView adds it itself.
            View view = inflater.inflate(R.layout.list_item_notification, parent, false);
            viewHolder.item = view.findViewById(R.id.cl_item);
            viewHolder.txtTitle = view.findViewById(R.id.textNotificationTitle);

            view.setTag(viewHolder);
            convertView = view;

        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // A null item keeps whatever title the recycled row showed before.
        if (item != null)
            viewHolder.txtTitle.setText(item.getTitle());

        // The listener is reset on every bind and captures this position's item, so a recycled row
        // opens the right notification; a null item makes the click do nothing.
        viewHolder.item.setOnClickListener(view -> {
            if (item != null)
                notificationsActivity.goToDetails(item);
        });

        return convertView;
    }

    private static class ViewHolder {
        ConstraintLayout item;
        TextView txtTitle;
    }
}

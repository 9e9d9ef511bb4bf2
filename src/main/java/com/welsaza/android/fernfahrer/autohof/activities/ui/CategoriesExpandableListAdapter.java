/*
 * Backs a two-level expandable list: each group is a top-level category and its children come from
 * that category's getChildren(). Each row shows a name, a Picasso-loaded icon and a checkbox bound
 * to the category's selected flag. A click changes flags on the shared category objects, persists
 * them through the repository only when mStore is set, refreshes the list, and calls
 * setHideBottomSheet if the host is a FilterActivity. Checking a group applies the same state to
 * all of its children, while toggling a child always unselects its group. getSelectedItems gathers
 * ids from both levels.
 */
package com.welsaza.android.fernfahrer.autohof.activities.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsaza.android.fernfahrer.autohof.AutohofeApplication;
import com.welsaza.android.fernfahrer.autohof.FilterActivity;
import com.welsaza.android.fernfahrer.autohof.R;
import com.welsaza.android.fernfahrer.autohof.entity.PointOfInterestCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoriesExpandableListAdapter extends BaseExpandableListAdapter {

    private final Activity mActivity;
    private final LayoutInflater mLayoutInflater;
    /**
     * Held by reference, so the selection flags toggled here live on the caller's category
     * objects.
     */
    private final List<PointOfInterestCategory> mCategories;
    private final boolean mStore;

    public CategoriesExpandableListAdapter(Activity context, List<PointOfInterestCategory> categories, boolean store) {
        this.mCategories = categories;
        this.mActivity = context;
        mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mStore = store;
    }

    @Override
    public int getGroupCount() {
        return mCategories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null counts as having no children.
        return (mCategories.get(groupPosition).getChildren() != null ? mCategories.get(groupPosition).getChildren().size() : 0);
    }

    @Override
    public Object getGroup(int i) {
        return mCategories.get(i);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null instead of throwing when the group has no child list.
        return (mCategories.get(groupPosition).getChildren() != null ? mCategories.get(groupPosition).getChildren().get(childPosition) : null);
    }

    @Override
    public long getGroupId(int i) {
        return mCategories.get(i).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Falls back to 0 when the group has no child list or the child entry is null; an index
        // past the end of the list still throws.
        if (mCategories.get(groupPosition).getChildren() != null)
            if (mCategories.get(groupPosition).getChildren().get(childPosition) != null)
                return mCategories.get(groupPosition).getChildren().get(childPosition).getId();
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        ViewHolderParent viewHolder;

        // Same holder reuse as for children: lookups and click-area enlargement happen only for a
        // freshly inflated row.
        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.list_item_category_group, null);

            viewHolder = new ViewHolderParent();
            // The group layout is read through the same tvSubCategoryName and cbSubCategory ids
            // that the child layout uses.
            viewHolder.tvMainCategoryName = convertView.findViewById(R.id.tvSubCategoryName);
            viewHolder.cbMainCategory = convertView.findViewById(R.id.cbSubCategory);
            enlargeClickArea(viewHolder.cbMainCategory);
            viewHolder.ivCategory = convertView.findViewById(R.id.ivCategory);
            convertView.setTag(viewHolder);

        } else
            viewHolder = (ViewHolderParent) convertView.getTag();

        // This is the same object as mCategories.get(groupPosition), which is used directly on the
        // next two lines.
        PointOfInterestCategory category = ((PointOfInterestCategory) getGroup(groupPosition));
        viewHolder.tvMainCategoryName.setText(mCategories.get(groupPosition).getName());
        Picasso.get().load(mCategories.get(groupPosition).getIcon()).into(viewHolder.ivCategory);
        viewHolder.cbMainCategory.setChecked(category.isSelected());
        notifyDataSetChanged();
        // The listener is reset on every bind and captures this groupPosition and holder, so a
        // recycled group row acts on the group it now shows.
        viewHolder.cbMainCategory.setOnClickListener(v -> handleGroupClick(groupPosition, viewHolder));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        // Cast from getChild, which can be null; child is dereferenced below without a check.
        PointOfInterestCategory child = (PointOfInterestCategory) getChild(groupPosition, childPosition);
        ViewHolderChild viewHolder;


        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.list_item_category_child, null);

            viewHolder = new ViewHolderChild();
            viewHolder.tvSubCategoryName = convertView.findViewById(R.id.tvSubCategoryName);
            viewHolder.cbSubCategory = convertView.findViewById(R.id.cbSubCategory);
            enlargeClickArea(viewHolder.cbSubCategory);
            viewHolder.ivSubCategory = convertView.findViewById(R.id.ivSubCategory);
            convertView.setTag(viewHolder);

        } else
            viewHolder = (ViewHolderChild) convertView.getTag();

        Picasso.get().load(((PointOfInterestCategory) getChild(groupPosition, childPosition)).getIcon()).into(viewHolder.ivSubCategory);
        viewHolder.cbSubCategory.setChecked(child.isSelected());
        notifyDataSetChanged();

        viewHolder.tvSubCategoryName.setText(child.getName());
        // The listener captures the current group and child positions, and handleChildClick looks
        // the child up again from them when clicked.
        viewHolder.cbSubCategory.setOnClickListener(v -> handleChildClick(groupPosition, childPosition, viewHolder));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Cascades the group checkbox's new state to every child, then stores the group on its own and
     * the children as one batch. Example: checking a group with three children leaves four
     * categories selected and makes one single store and one batch store of three.
     */
    private void handleGroupClick(int groupPosition, ViewHolderParent viewHolder) {
        boolean isChecked;

        PointOfInterestCategory group = mCategories.get(groupPosition);
        List<PointOfInterestCategory> updateCategories = group.getChildren();
        // The CheckBox has already toggled itself when the listener runs, so this is the state the
        // user chose.
        isChecked = viewHolder.cbMainCategory.isChecked();

        group.setSelected(isChecked);
        for (PointOfInterestCategory child : updateCategories)
            child.setSelected(isChecked);

        this.updateCategory(group);
        this.updateCategories(updateCategories);
        notifyDataSetChanged();
        // Only a FilterActivity host is told to hide its bottom sheet; other hosts just see the
        // list refresh.
        if (mActivity instanceof FilterActivity)
            ((FilterActivity) mActivity).setHideBottomSheet();
    }

    /**
     * Unselects groups and children alike and collects only those that were selected, so a single
     * batch store covers every change.
     */
    public void handleClearAllClick() {
        List<PointOfInterestCategory> updateCategories = new ArrayList<>();

        for (PointOfInterestCategory category : mCategories) {
            if (category.isSelected()) {
                category.setSelected(false);
                updateCategories.add(category);
            }

            if (!category.getChildren().isEmpty()) {
                for (PointOfInterestCategory child : category.getChildren()) {
                    if (child.isSelected()) {
                        child.setSelected(false);
                        updateCategories.add(child);
                    }
                }
            }
        }
        this.updateCategories(updateCategories);
        notifyDataSetChanged();
        if (mActivity instanceof FilterActivity)
            ((FilterActivity) mActivity).setHideBottomSheet();
    }

    /**
     * Stores the child's new state, then forces its parent group off and stores that as well, even
     * when the change checks every child. Example: with a group and its three children checked,
     * unchecking one child leaves two children selected and the group unselected.
     */
    private void handleChildClick(int groupPosition, int childPosition, ViewHolderChild viewHolder) {
        PointOfInterestCategory categoryChild = ((PointOfInterestCategory) getChild(groupPosition, childPosition));


        // The checkbox was toggled before this listener ran, so isChecked is the new value.
        if (viewHolder.cbSubCategory.isChecked())
            categoryChild.setSelected(true);
        else
            categoryChild.setSelected(false);


        this.updateCategory(categoryChild);

        PointOfInterestCategory categoryParent = ((PointOfInterestCategory) getGroup(groupPosition));
        categoryParent.setSelected(false);
        this.updateCategory(categoryParent);
        notifyDataSetChanged();
        if (mActivity instanceof FilterActivity)
            ((FilterActivity) mActivity).setHideBottomSheet();
    }

    /**
     * Batch write, skipped entirely when mStore is false; the application is fetched on each call.
     */
    private void updateCategories(List<PointOfInterestCategory> updateCategories) {
        if (mStore) {
            AutohofeApplication application = (AutohofeApplication) mActivity.getApplication();
            application.getRepository().storeCategories(updateCategories, false);
        }
    }

    private void updateCategory(PointOfInterestCategory category) {
        if (mStore) {
            AutohofeApplication application = (AutohofeApplication) mActivity.getApplication();
            application.getRepository().storeCategory(category);
        }
    }

    /**
     * Walks each group and then its children, so ids come out in display order with a group ahead
     * of its children. A fully checked group contributes its own id plus each child's: group 5
     * with children 6 and 7 gives [5, 6, 7]. Null child lists are skipped. The method returns
     * null, not an empty list, when nothing is selected.
     */
    public ArrayList<Integer> getSelectedItems() {
        ArrayList<Integer> selectedItems = new ArrayList<>();

        for (PointOfInterestCategory parent : mCategories) {
            if (parent.isSelected()) {
                selectedItems.add((int) parent.getId());
            }
            if (parent.getChildren() != null) {
                for (PointOfInterestCategory child : parent.getChildren()) {
                    if (child.isSelected()) {
                        selectedItems.add((int) child.getId());
                    }
                }
            }
        }
        if (selectedItems.size() > 0)
            return selectedItems;
        else
            return null;
    }

    /**
     * Cached views of a group row, kept as the row's tag.
     */
    private class ViewHolderParent {
        TextView tvMainCategoryName;
        CheckBox cbMainCategory;
        ImageView ivCategory;
    }

    /**
     * Cached views of a child row, kept as the row's tag.
     */
    private class ViewHolderChild {
        TextView tvSubCategoryName;
        CheckBox cbSubCategory;
        ImageView ivSubCategory;
    }

    /**
     * Widens the checkbox hit area by 100 px on each side through a TouchDelegate set on its
     * parent. The work is posted so that getHitRect runs after layout, when it returns real
     * bounds. The delegate replaces any earlier one on that parent.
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

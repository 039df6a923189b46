// Stand-in for thoughtbot expandablerecyclerview's ExpandableGroup: a group of child items.
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcelable;
import java.util.List;

public class ExpandableGroup<T extends Parcelable> {
    private final List<T> items;

    /** The title is shown by the adapter's own group views. */
    public ExpandableGroup(String title, List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }
}

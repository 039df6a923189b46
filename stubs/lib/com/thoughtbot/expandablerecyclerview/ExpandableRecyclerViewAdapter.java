// Stand-in for thoughtbot expandablerecyclerview's ExpandableRecyclerViewAdapter: group rows, each followed by its
// child rows while expanded; a click on a group row expands or collapses it.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CHILD = 1;
    private static final int GROUP = 2;

    protected ExpandableList expandableList;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup<?>> groups) {
        expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup<?> group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup<?> group, int childIndex);

    public List<? extends ExpandableGroup<?>> getGroups() {
        return expandableList.groups;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < expandableList.groups.size(); i++) {
            count += 1 + (expandableList.expandedGroupIndexes[i] ? expandableList.groups.get(i).getItemCount() : 0);
        }
        return count;
    }

    /** {group index, child index or -1 for the group row} of a flat position. */
    private int[] unflatten(int flatPosition) {
        int position = flatPosition;
        for (int i = 0; i < expandableList.groups.size(); i++) {
            if (position == 0) return new int[] {i, -1};
            position--;
            int children = expandableList.expandedGroupIndexes[i] ? expandableList.groups.get(i).getItemCount() : 0;
            if (position < children) return new int[] {i, position};
            position -= children;
        }
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? GROUP : CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == CHILD) return onCreateChildViewHolder(parent, viewType);
        GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) toggleGroup(position);
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = unflatten(position);
        ExpandableGroup<?> group = expandableList.groups.get(at[0]);
        if (at[1] < 0) {
            // The library also calls the holder's expand or collapse here to match the group's
            // state; this stub binds without that.
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, at[1]);
        }
    }

    /**
     * This is private here, while the library's toggleGroup is public. The stub also saves no
     * instance state, so expanded groups are not restored.
     */
    private void toggleGroup(int flatPosition) {
        int group = unflatten(flatPosition)[0];
        boolean expand = !expandableList.expandedGroupIndexes[group];
        expandableList.expandedGroupIndexes[group] = expand;
        int children = expandableList.groups.get(group).getItemCount();
        if (expand) {
            notifyItemRangeInserted(flatPosition + 1, children);
        } else {
            notifyItemRangeRemoved(flatPosition + 1, children);
        }
    }
}

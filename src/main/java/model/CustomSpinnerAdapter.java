/*
 * Adapter for a spinner whose closed view always shows the given selected text instead of the item
 * at its position, while the dropdown rows keep the array items.
 */
package model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

// The closed spinner shows the current choice; its first item stays a header.
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Fixed at construction; no setter exists.
     */
    private String selected;

    public CustomSpinnerAdapter(Context context, int resource, String[] objects, String selected) {
        super(context, resource, objects);
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(selected);
        return view;
    }
}

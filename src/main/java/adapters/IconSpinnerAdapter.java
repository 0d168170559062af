/*
 * Adds an optional icon at the start edge of spinner rows, both the closed view and the drop-down
 * rows. setItemIcon stores a drawable per position, and both view getters pass the superclass's
 * view through withIcon.
 */
package adapters;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner entries as plain texts, some of them with an icon at their start.
 */
public class IconSpinnerAdapter extends ArrayAdapter<CharSequence> {
    /**
     * Maps row position to drawable resource. An unset position reads as 0, which also clears an
     * icon left on a recycled view.
     */
    private final SparseIntArray icons = new SparseIntArray();

    public IconSpinnerAdapter(Context context, int resource, CharSequence[] objects) {
        super(context, resource, objects);
    }

    public void setItemIcon(int position, int drawableRes) {
        icons.put(position, drawableRes);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withIcon(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withIcon(position, super.getDropDownView(position, convertView, parent));
    }

    private View withIcon(int position, View view) {
        // Only TextView rows can carry a compound drawable; any other view is returned unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(icons.get(position, 0), 0, 0, 0);
        }
        return view;
    }
}

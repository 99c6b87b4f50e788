/*
 * A template for list adapters with several view types, whose final getView subclasses cannot
 * change. It reuses a recycled view only when its stored type tag matches the position's type,
 * otherwise calls createView, and always passes the view to bindView. Subclasses therefore
 * implement only view creation and binding.
 */
package com.melvolix.poppy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melvolix.poppy.R;

public abstract class ViewTypeListAdapter<T> extends FilterableListAdapter<T> {

    public ViewTypeListAdapter(Context context) {
        super(context);
    }

    protected abstract View createView(Context context, ViewGroup parent, int position);

    protected abstract void bindView(View view, Context context, T t, int position);

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled view built for another type is discarded, so bindView always receives a view
        // that createView built for this position's type.
        if (convertView == null || !convertView.getTag(R.id.view_type).equals(this.getItemViewType(position) + 1)) {
            view = createView(context, parent, position);
            // the view type is stored offset by one
            view.setTag(R.id.view_type, this.getItemViewType(position)+1);
        } else {
            view = convertView;
        }
        // Positions past the end of items are bound with a null item, so bindView must accept
        // null.
        if (position < items.size()) {
            bindView(view, context, getItem(position), position);
        } else {
            bindView(view, context, null, position);
        }
        return view;
    }

}

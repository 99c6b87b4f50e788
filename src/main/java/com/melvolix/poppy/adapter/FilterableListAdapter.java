/*
 * A list adapter base that keeps the shown items in one list and, once a filter has run, a full
 * copy in a second list guarded by a lock. Before any filtering, mutators write to the shown list.
 * Afterwards they write to the full copy, and in both cases they then notify observers. The nested
 * filter copies the full list on a worker thread, keeps items whose text or any space-separated
 * word starts with the lowercased query, and publishes the result as the shown list. Subclasses
 * supply getView, item ids are positions, and there is a single view type.
 */
package com.melvolix.poppy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class FilterableListAdapter<T> extends BaseAdapter implements Filterable {

    public Context context;
    /**
     * The list that getCount and getItem read; after a filter is published it holds the filtered
     * result rather than the full list.
     */
    protected List<T> items;
    protected LayoutInflater layoutInflater;

    protected final Object lock = new Object();
    /**
     * Stays null until the first filter run; once it is non-null, every mutator writes here
     * instead of to items.
     */
    protected ArrayList<T> originalItems;

    private ItemFilter itemFilter;
    /**
     * Gates the notify after each mutation; the notifyDataSetChanged override sets it back to true
     * every time.
     */
    private boolean notifyOnChange = true;

    public FilterableListAdapter(Context context) {
        init(context, new ArrayList<T>());
    }

    public void add(T item) {
        if (item != null) {
            // Once filtering has begun the item goes into the full list only, so it appears in
            // items after the next filter run.
            if (originalItems != null) {
                synchronized (lock) {
                    originalItems.add(item);
                    if (notifyOnChange) notifyDataSetChanged();
                }
            } else {
                items.add(item);
                if (notifyOnChange) notifyDataSetChanged();
            }
        }
    }

    /**
     * location indexes whichever list currently receives writes and must lie between 0 and its
     * size, or List.addAll throws IndexOutOfBoundsException.
     */
    public void addAllAt(int location, List<T> items) {
        if (items != null) {
            if (originalItems != null) {
                synchronized (lock) {
                    originalItems.addAll(location, items);
                    if (notifyOnChange) notifyDataSetChanged();
                }
            } else {
                this.items.addAll(location, items);
                if (notifyOnChange) notifyDataSetChanged();
            }
        }
    }

    public void addAll(List<T> items) {
        if (items != null) {
            if (originalItems != null) {
                synchronized (lock) {
                    originalItems.addAll(items);
                    if (notifyOnChange) notifyDataSetChanged();
                }
            } else {
                this.items.addAll(items);
                if (notifyOnChange) notifyDataSetChanged();
            }
        }
    }


    /**
     * clear and addAll each notify on their own, so observers see an empty list between the two
     * calls when notifyOnChange is set.
     */
    public void replaceAll(List<T> items) {
        clear();
        addAll(items);
    }

    public void insert(T item, int index) {
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.add(index, item);
                if (notifyOnChange) notifyDataSetChanged();
            }
        } else {
            items.add(index, item);
            if (notifyOnChange) notifyDataSetChanged();
        }
    }

    /**
     * Removes the first element equal to item; if it is absent the list is unchanged, but
     * observers are still notified.
     */
    public void remove(T item) {
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.remove(item);
            }
        } else {
            items.remove(item);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        if (originalItems != null) {
            synchronized (lock) {
                originalItems.clear();
            }
        } else {
            items.clear();
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    private void init(Context context, List<T> items) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;
        // The only caller passes a fresh ArrayList, so this check does not fire from the
        // constructor.
        if(this.items ==null)throw new NullPointerException("list must not be null");
    }

    public View inflate2(int resource, ViewGroup root, boolean attachToRoot) {

        return layoutInflater.inflate(resource, root, attachToRoot);
    }

    public Context getContext2() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever anything before it is added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Filter getFilter() {
        if (itemFilter == null) {
            itemFilter = new ItemFilter();
        }
        return itemFilter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence predicate) {

            FilterResults results = new FilterResults();
            // The first run snapshots the current items as the full list; later runs filter from
            // that snapshot plus any mutations made since.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<T>(items);
                }
            }
            // A null or empty query returns a copy of the whole full list, undoing any earlier
            // narrowing.
            if (predicate == null || predicate.length() == 0) {
                synchronized (lock) {
                    ArrayList<T> list = new ArrayList<T>(originalItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = predicate.toString().toLowerCase(Locale.US);

                ArrayList<T> values;
                synchronized (lock) {
                    values = new ArrayList<T>(originalItems);
                }
                int count = values.size();

                ArrayList<T> newValues = new ArrayList<T>(count);

                // Example: with query "ap", "Red Apple" becomes "red apple", fails the
                // whole-string test, then matches on the word "apple" and is added once thanks to
                // the break.
                for (int i = 0; i < count; i++) {
                    T item = values.get(i);
                    String toStringItem = item.toString().toLowerCase(Locale.US);

                    if (toStringItem.startsWith(prefixString)) {
                        newValues.add(item);
                    } else {
                        String[] words = toStringItem.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(item);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}

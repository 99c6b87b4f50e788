/*
 * Shows a titled list of strings in a centered popup and reports the chosen item through
 * OnSelectListener. show builds a new PopupWindow on every call, with the content view, adapter
 * and listeners made fresh from the current items and title. The cancel button and the back key
 * close the window. Item clicks go to SelectListItemClickListener, which gets this popup.
 * popupWindow, items and listener are package-visible, so those helper classes can reach them.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;

import java.util.ArrayList;

public class SelectListPopup {
    private Context context;
    private View contentView;
    PopupWindow popupWindow;
    private TextView titleView;
    private ListView listView;
    private Button cancelButton;
    /**
     * Set through setOnSelectListener; it is null until then.
     */
    OnSelectListener listener;

    ArrayList<String> items;
    private String title;

    public SelectListPopup(Context context, String title, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        this.title = title;
    }

    /**
     * Inflates the layout, sizes the window and wires the views. It runs on each show, so changes
     * to items before showing are picked up.
     */
    private void buildPopup() {
        contentView = LayoutInflater.from(context).inflate(R.layout.widget_select_list_layout, null);
        int w = ScreenUtils.dpToPx(context.getResources(), 250);
        int h1 = ScreenUtils.dpToPx(context.getResources(), 400);
        int h2 = items.size() * ScreenUtils.dpToPx(context.getResources(), 41);
        // Each row takes 41dp, up to a 400dp cap: 5 items give 205dp, and 12 items give 492dp,
        // capped to 400dp. An empty list gives a height of 0.
        int popupHeight = Math.min(h1, h2);
        popupWindow = new PopupWindow(contentView, w, popupHeight, false);
        popupWindow.setAnimationStyle(R.style.AnimationComment);
        popupWindow.setOutsideTouchable(true);
        // A focusable popup receives key events, which KeyDismissListener needs to see the back
        // key.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);

        titleView = (TextView) contentView.findViewById(R.id.list_title);
        listView = (ListView) contentView.findViewById(R.id.list);
        cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);

        titleView.setText(title);

        ItemAdapter adapter = new ItemAdapter();
        listView.setAdapter(adapter);

        cancelButton.setOnClickListener(new CancelClickListener(this));
        listView.setOnItemClickListener(new SelectListItemClickListener(this));
        listView.setOnKeyListener(new KeyDismissListener(this));
    }

    public void show(View anchor) {
        buildPopup();
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // Focus is set again after showing and applied by update, which pushes changed flags to a
        // window already on screen.
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    public void setOnSelectListener(OnSelectListener l) {
        listener = l;
    }

    public interface OnSelectListener {
        void onSelect(int index, String text);
    }

    /**
     * Reads the outer items list directly, so the rows follow that list as it stands.
     */
    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater.from(context);
            // A new row is inflated on every call and the recycled view passed in is not reused.
            view = LayoutInflater.from(context).inflate(R.layout.item_birth_date, parent, false);
            TextView value = (TextView) view.findViewById(R.id.tv_name);
            value.setText(items.get(position));
            return view;
        }
    }
}

/*
 * Supplies swipeable card views, one for each SquareLetter in a list set through setCards. getView
 * reuses a recycled view when it gets one, or else inflates the card layout. It then rebinds the
 * card's child views and hands the card the letter at that position. With no list set, the adapter
 * reports zero cards.
 */
package com.melvolix.poppy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.widget.flingcardview.FlingCardItemView;

import java.util.ArrayList;

public class FlingCardAdapter extends BaseAdapter {
    private ArrayList<SquareLetter> cards = null;
    private LayoutInflater inflater = null;
    private Context context = null;
    public FlingCardAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        if (cards != null) {
            return cards.size();
        }
        return 0;
    }
    /**
     * Stores the list reference as given and does not call notifyDataSetChanged, so a caller must
     * do that to refresh.
     */
    public void setCards(ArrayList<SquareLetter> cards) {
        this.cards = cards;
    }
    @Override
    public Object getItem(int position) {
        // An unset list or a position past the end gives null instead of throwing.
        if (cards != null && cards.size() > position) {
            return cards.get(position);
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_kacha_flingcard, parent,
                    false);
        }
        FlingCardItemView flingCardItemView = (FlingCardItemView) convertView;
        // bindViews runs on reused views as well as on freshly inflated ones.
        flingCardItemView.bindViews();
        // 在这里面绑定数据
        LogUtils.logInfo("FlingCardItemView", "position="+position);

        flingCardItemView.setLetter((SquareLetter) FlingCardAdapter.this
                .getItem(position));

        return convertView;
    }
}

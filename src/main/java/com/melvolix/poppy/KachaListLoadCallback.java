/*
 * Receives the result of one card page load and updates the list, adapter, layouts and flags that
 * KachaFragment shares with this callback. Both outcomes dismiss the progress dialog, hide the
 * loading layout and clear loading, so another load may start. Success with cards appends them and
 * refreshes the adapter; an error shows the refresh layout and sets noMoreData.
 */
package com.melvolix.poppy;

import android.view.View;

import java.util.ArrayList;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.SquareLetter;

/**
 * Handles the result of loading one page of cards for the fragment.
 */
class KachaListLoadCallback implements ResultCallback {
    final KachaFragment fragment;

    KachaListLoadCallback(KachaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) {
        fragment.dismissProgress();
        // Created lazily so the first page has a list to append to.
        if (fragment.cardList == null) {
            fragment.cardList = new ArrayList<SquareLetter>();
        }
        fragment.loadingLayout.setVisibility(View.GONE);
        // A null result or an empty page counts as an error and shows the filter layout.
        if (result == null) {
            fragment.hasError = true;
            fragment.filterLayout.setVisibility(View.VISIBLE);
        } else {
            // The unchecked cast expects the loader to hand back an ArrayList<SquareLetter>. Any
            // other type throws ClassCastException here.
            ArrayList<SquareLetter> cards = (ArrayList<SquareLetter>) result;
            if (cards == null || cards.size() == 0) {
                fragment.hasError = true;
                fragment.filterLayout.setVisibility(View.VISIBLE);
            } else {
                fragment.hasError = false;
                fragment.filterLayout.setVisibility(View.GONE);
                // Appends after the existing cards, so earlier pages keep their order.
                fragment.cardList.addAll(fragment.cardList.size(), cards);
                // The adapter gets the whole accumulated list each time and is then told to
                // redraw.
                fragment.cardAdapter.setCards(fragment.cardList);
                fragment.cardAdapter.notifyDataSetChanged();
            }
        }
        // Reset whatever the result, ending this load.
        fragment.loading = false;
    }

    @Override
    public void onError(String s) {
        fragment.dismissProgress();
        fragment.showToast(s);
        fragment.refreshLayout.setVisibility(View.VISIBLE);
        fragment.loadingLayout.setVisibility(View.GONE);
        fragment.loading = false;
        // A failure also marks that no more pages remain.
        fragment.noMoreData = true;
    }
}

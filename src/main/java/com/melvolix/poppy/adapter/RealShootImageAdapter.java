/*
 * Shows SquareLetter items as a grid with three cells per list row, loading pages of 18 through
 * DiscoverManager. refresh resets the 1-based offset and loadMore continues from it; both are
 * blocked while a load is running. RealShootResultCallback appends each page, clears the list
 * first when the offset is 1, advances the offset and reports through LoadListener on the
 * handler's thread. The context must be an Activity that also implements
 * SquareLetterView.SquareLetterChangeListener, since the constructor and bindRow cast it to both.
 */
package com.melvolix.poppy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.DiscoverManager;
import com.melvolix.poppy.manager.SpaceManager;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.poppy.widget.SquareLetterView;

import java.util.ArrayList;

import org.json.JSONObject;

public class RealShootImageAdapter extends BaseAdapter {

    /**
     * Told whether a load succeeded and whether another page may follow; a failure always reports
     * false for more.
     */
    public interface LoadListener {
        public void onLoadResult(boolean success, boolean hasMore);
    }

    private static class RowHolder {
        public SquareLetterView firstCell;
        public SquareLetterView secondCell;
        public SquareLetterView thirdCell;
    }

    /**
     * LOADING while a request is in flight; refresh and loadMore do nothing until a callback sets
     * DONE again.
     */
    private LoadState loadState = LoadState.DONE;
    private Context context;
    private LayoutInflater inflater;
    private int screenWidth;
    private int screenHeight;
    private int cellSize;
    private int cellHeight;
    private int padding;
    private Handler handler;
    private LetterStageView imageCache;
    private ArrayList<SquareLetter> items = new ArrayList<>();
    /**
     * 1-based index of the next item to request; after one full page of 18 it becomes 19.
     */
    private int offset = 1;

    LoadListener listener;
    private DiscoverManager fetcher;
    private int category;

    public RealShootImageAdapter(Context ctx, LetterStageView pool) {
        context = ctx;
        imageCache = pool;
        // Created on the constructing thread, so listener calls posted to it run there.
        handler = new Handler();
        inflater = LayoutInflater.from(context);
        Point size = ScreenUtils.getScreenSize((Activity) context);
        screenWidth = size.x;
        screenHeight = size.y;
        padding = ScreenUtils.dpToPx(context.getResources(), 2);
        LogUtils.logDebug("DiscoverRealShootImageAdapter", "imagePadding: " + padding);
        // Three cells share the width left after the side padding; with width 1080 and padding 6
        // px, cellSize is (1080 - 12) / 3 = 356.
        cellSize = (screenWidth - padding * 2) / 3;
        // Row height equals the computed width share, keeping cells square.
        cellHeight = cellSize;
        fetcher = new DiscoverManager(ctx);
    }

    public void setLoadListener(LoadListener listener) {
        this.listener = listener;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void refresh() {
        if (loadState != LoadState.LOADING) {
            loadState = LoadState.LOADING;
            // Resetting to 1 makes the result callback clear the old items before adding the new
            // page.
            offset = 1;
            // The end index is inclusive, so offset 1 asks for items 1 to 18.
            fetcher.loadRealShootImages(category, offset, offset + 18 - 1,
                    new RealShootResultCallback());
        }
    }

    public void loadMore() {
        if (loadState != LoadState.LOADING) {
            // The next request starts at the stored offset, e.g. 19 to 36 after one full page.
            int curTotal = offset;
            LogUtils.logDebug("DiscoverRealShootImageAdapter", "curTotal=" + curTotal);
            loadState = LoadState.LOADING;
            int from = curTotal;
            fetcher.loadRealShootImages(category, from, from + 18 - 1,
                    new RealShootResultCallback());
        }
    }

    @Override public int getCount() {
        // Rows, not items: 19 items give ceil(19 / 3) = 7 rows, the last holding one cell.
        return (int) Math.ceil(items.size() / 3F);
    }

    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Both branches bind, because a reused row still shows data from its previous position.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        if (convertView == null) {
            row = createRow();
            bindRow(position, row);
        } else {
            LogUtils.logDebug("DiscoverRealShootImageAdapter", "cell reused! p:" + position);
            row = convertView;
            bindRow(position, row);
        }
        return row;
    }

    private View createRow() {
        RowHolder holder = new RowHolder();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setPadding(padding, 0, padding, 0);
        holder.firstCell = createCell();
        // Width 0 with weight 1 splits the row's width evenly; the height is fixed at cellHeight.
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0,
                cellHeight, 1);
        root.addView(holder.firstCell, cellParams);

        holder.secondCell = createCell();
        cellParams = new LinearLayout.LayoutParams(0, cellHeight, 1);
        root.addView(holder.secondCell, cellParams);

        holder.thirdCell = createCell();
        cellParams = new LinearLayout.LayoutParams(0, cellHeight, 1);
        root.addView(holder.thirdCell, cellParams);
        root.setTag(holder);
        return root;
    }

    private SquareLetterView createCell() {
        return new SquareLetterView(context, imageCache,
                SquareLetterView.SpaceType.FRESH_IMAGE);
    }

    private void bindRow(int position, View row) {
        RowHolder holder = (RowHolder) row.getTag();
        int total = items.size();
        // Row n covers items 3n to 3n + 2; row 6 of 19 items maps to 18, 19 and 20.
        int realStartPos = position * 3;
        SquareLetterView[] cells = new SquareLetterView[] {
                holder.firstCell, holder.secondCell, holder.thirdCell
        };
        for (int i = realStartPos; i < realStartPos + 3; i++) {
            // i % 3 picks the cell within the row, since realStartPos is a multiple of 3.
            SquareLetterView cell = cells[i % 3];
            cell.setOnSquareLetterChangeListener((SquareLetterView.SquareLetterChangeListener) context);
            if (i < total) {
                cell.setVisibility(View.VISIBLE);
                cell.bindLetter(items.get(i), SquareLetterView.SpaceType.FRESH_IMAGE);
            } else {
                // Cells past the end become INVISIBLE rather than GONE, so they still hold their
                // third of the width.
                cell.setVisibility(View.INVISIBLE);
            }
        }
    }

    public class RealShootResultCallback implements SpaceManager.PhotoListListener {

        @Override public void onPhotoListLoaded(ArrayList<SquareLetter> events, int num,
                JSONObject s) {
            boolean loadMoreAvailable = true;
            // An offset of 1 means this page answers a refresh, so earlier items are discarded.
            if (offset == 1) {
                items.clear();
            }
            // Advances by the count reported, not by events.size(); a page of 0 leaves the offset
            // unchanged.
            offset += num;
            items.addAll(events);
            notifyDataSetChanged();
            LogUtils.logDebug("DiscoverRealShootImageAdapter", "image count:" + events.size());
            loadState = LoadState.DONE;
            // a short page ends the list, as does reaching 28 pages of 18
            if(num != 18 || items.size() >= 28*18) {
                loadMoreAvailable = false;
            }
            if (listener != null) {
                // The runnable reads a final copy because it runs later on the handler's thread.
                final boolean finalLoadMoreAvailable = loadMoreAvailable;
                handler.post(new Runnable() {
                    @Override public void run() {
                        listener.onLoadResult(true, finalLoadMoreAvailable);
                    }
                });
            }
        }

        @Override public void onError(String s) {
            // The offset and items are left as they were, so a later loadMore retries the same
            // range.
            loadState = LoadState.DONE;
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        listener.onLoadResult(false, false);
                    }
                });
            }
        }
    }
}

/*
 * Shows a grid of SquareLetter cells three to a row and pages them in from DiscoverManager in
 * batches of 18. refresh and loadMore request the index range starting at nextIndex, and loadState
 * makes sure only one request runs at a time. ImageListResultHandler appends results, advances
 * nextIndex, marks the load done and posts a NotifyLoadedRunnable or NotifyFailedRunnable to the
 * handler, so the OnLoadListener hears the outcome later. getView builds a row of three
 * SquareLetterView cells once and rebinds it by position.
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

/**
 * 新鲜图片的Adapter
 */
public class FreshImageAdapter extends BaseAdapter {
    /**
     * 回调
     */
    public interface OnLoadListener {
        /**
         * success is false after an error; hasMore tells whether loadMore is worth calling again.
         */
        void onLoaded(boolean success, boolean hasMore);
    }

    private Context context;

    private Handler handler;

    private int screenWidth;
    private int screenHeight;
    private int cellWidth;
    private int cellHeight;
    private int padding;
    private LayoutInflater inflater;
    private LetterStageView imageCache;
    private SquareLetterView.SquareLetterChangeListener letterChangeListener;

    /**
     * LOADING while a request is pending; refresh and loadMore do nothing in that state.
     */
    private LoadState loadState = LoadState.DONE;
    private DiscoverManager imageListLoader;
    /**
     * One-based index of the next item to request; refresh resets it to 1 and each page advances
     * it by the count it reports.
     */
    private int nextIndex = 1;
    OnLoadListener listener;
    private int category;

    public void setListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Resetting nextIndex to 1 also tells the result handler to clear the old items before
        // adding; this call always asks for indices 1 to 18.
        if (loadState != LoadState.LOADING) {
            loadState = LoadState.LOADING;
            nextIndex = 1;
            imageListLoader
                    .loadRefreshImages(category, nextIndex, nextIndex
                                    + 18 - 1,
                            new ImageListResultHandler());

        }
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // Requests the next 18 indices, e.g. with nextIndex 19 the range is 19 to 36; curTotal is
        // only logged.
        if (loadState != LoadState.LOADING) {
            int curTotal = nextIndex;
            LogUtils.logDebug("DiscoverFreshImageAdapter", "curTotal="
                    + curTotal);
            loadState = LoadState.LOADING;
            imageListLoader
                    .loadRefreshImages(category, nextIndex, nextIndex
                                    + 18 - 1,
                            new ImageListResultHandler());

        }
    }

    /**
     * context must be an Activity because it is cast to get the screen size; the Handler binds to
     * the looper of the thread that builds the adapter, and load outcomes are posted there.
     */
    public FreshImageAdapter(Context context,
                             SquareLetterView.SquareLetterChangeListener letterChangeListener,
                             LetterStageView cache) {
        this.context = context;
        this.imageCache = cache;
        this.letterChangeListener = letterChangeListener;
        handler = new Handler();
        inflater = LayoutInflater.from(context);
        Point point = ScreenUtils.getScreenSize((Activity) context);
        screenWidth = point.x;
        screenHeight = point.y;
        padding = ScreenUtils.dpToPx(context.getResources(), 2);
        LogUtils.logDebug("DiscoverFreshImageAdapter", "imagePadding: "
                + padding);
        // Three cells share the width left after the side padding, e.g. 1080 px with 6 px padding
        // gives 356; rows size cells by weight, so only the square cellHeight reaches the layout.
        cellWidth = (screenWidth - padding * 2) / 3;
        cellHeight = cellWidth;
        imageListLoader = new DiscoverManager(context);
    }

    private ArrayList<SquareLetter> items = new ArrayList<SquareLetter>();

    @Override
    public int getCount() {
        // Row count rounds up, e.g. 7 items give 3 rows, the last one partly filled.
        return (int) Math.ceil(items.size() / 3f);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createRow();
            bindRow(position, convertView);
        } else {
            LogUtils.logDebug("DiscoverFreshImageAdapter", "cell reused! p:"
                    + position);
            bindRow(position, convertView);
        }
        return convertView;
    }

    /**
     * 创建当行
     */
    private View createRow() {
        // Builds a horizontal row of three equal-weight cells of fixed height and stores them in
        // an ImageRowHolder tag for reuse.
        ImageRowHolder holder = new ImageRowHolder();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(padding, 0, padding, 0);
        holder.leftCell = createCell();
        layout.addView(holder.leftCell, new LinearLayout.LayoutParams(0,
                cellHeight, 1));
        holder.middleCell = createCell();
        layout.addView(holder.middleCell, new LinearLayout.LayoutParams(0,
                cellHeight, 1));
        holder.rightCell = createCell();
        layout.addView(holder.rightCell, new LinearLayout.LayoutParams(0,
                cellHeight, 1));
        layout.setTag(holder);
        return layout;
    }

    private SquareLetterView createCell() {
        SquareLetterView cell = new SquareLetterView(context, imageCache,
                SquareLetterView.SpaceType.FRESH_IMAGE);
        return cell;
    }

    private void bindRow(int position, View convertView) {
        ImageRowHolder holder = (ImageRowHolder) convertView.getTag();
        int size = items.size();
        // Row p covers items 3p to 3p+2, e.g. row 2 binds indices 6, 7 and 8; index % 3 picks the
        // left, middle or right cell, and cells past the end become INVISIBLE so the row keeps its
        // spacing.
        int startIndex = position * 3;
        SquareLetterView[] cells = new SquareLetterView[]{holder.leftCell,
                holder.middleCell, holder.rightCell};
        for (int index = startIndex; index < startIndex + 3; index++) {
            SquareLetterView cell = cells[index % 3];
            cell.setOnSquareLetterChangeListener(letterChangeListener);
            if (index < size) {
                cell.setVisibility(View.VISIBLE);
                cell.bindLetter(items.get(index), SquareLetterView.SpaceType.FRESH_IMAGE);
            } else {
                cell.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 图片行
     */
    private static class ImageRowHolder {
        public SquareLetterView leftCell;
        public SquareLetterView middleCell;
        public SquareLetterView rightCell;
    }

    public class ImageListResultHandler implements SpaceManager.PhotoListListener {
        // 外部Adapter，供回调Runnable使用
        final FreshImageAdapter adapter = FreshImageAdapter.this;

        @Override
        public void onPhotoListLoaded(ArrayList<SquareLetter> letters, int count,
                                      JSONObject jsonObject) {
            // A first-page result replaces the list and later pages append; nextIndex grows by the
            // reported count, not by letters.size().
            if (nextIndex == 1) {
                items.clear();
            }
            nextIndex += count;
            items.addAll(letters);
            notifyDataSetChanged();
            LogUtils.logDebug("DiscoverFreshImageAdapter",
                    "image count:" + letters.size());
            loadState = LoadState.DONE;
            // More pages are assumed only when a full page of 18 came back and fewer than 72 items
            // are held, e.g. the fourth full page brings the total to 72 and ends paging.
            final boolean hasMore = (count == 18 && items.size() < 72);
            if (listener != null) {
                // The listener is null-checked now but read again when the runnable runs on the
                // handler, after this method has returned.
                handler.post(new NotifyLoadedRunnable(this, hasMore));
            }
        }

        @Override
        public void onError(String error) {
            // A failed load only clears the loading flag, so items and nextIndex stay unchanged
            // and a retry asks for the same range; the error text is shown as a toast.
            loadState = LoadState.DONE;
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                handler.post(new NotifyFailedRunnable(this));
            }
        }
    }
}

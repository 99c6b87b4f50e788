/*
 * An adapter that lays photos out three to a row, each row a RelativeLayout holding square cells
 * placed by left margins. Photos arrive page by page from SpaceManager through a callback that
 * appends them, advances the page number, stores the page count and marks the adapter ready again.
 * The state field keeps a second page request from starting while one is in flight. Each cell
 * carries its photo index in a tag so it can be removed from the backing list. Cell size is
 * computed from the screen width at construction.
 */
package com.melvolix.poppy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvolix.poppy.MySpaceActivity;
import com.melvolix.poppy.R;
import com.melvolix.poppy.manager.SpaceManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.poppy.widget.SquareLetterView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ImageListAdapter extends BaseAdapter {

    public enum ImageState {
        IMAGE_READY, IMAGE_LOADING
    }

    /**
     * IMAGE_LOADING from the request until the callback's success or error sets IMAGE_READY;
     * loadNextPage refuses to start while loading.
     */
    public ImageState state = ImageState.IMAGE_READY;
    protected int screenWidth, screenHeight;
    protected int imagePadding;
    protected double widthFix;
    protected int cellWidth, cellHeight;
    protected int columnWidth, itemWidth;
    protected String category;
    protected String userId;
    /**
     * Next page to request, starting at 1; the success callback increments it, so with pageCount 3
     * the third load leaves it at 4 and paging stops.
     */
    private int pageNumber = 1;
    private int pageCount = 0;
    private LetterStageView likeButton;


    protected SpaceManager imageFetcher;
    ArrayList<SquareLetter> photos = new ArrayList<SquareLetter>();
    private LayoutInflater inflater;
    private Context context;
    private SquareLetterView.SpaceType mode;


    /**
     * Falls back to the stored profile's id when no user id has been set.
     */
    public void loadPhotos(boolean trash) {
        if (TextUtils.isEmpty(userId)) {
            UserManager session = new UserManager(context);
            userId = session.getProfile().kid;
        }

        this.state = ImageState.IMAGE_LOADING;
        this.imageFetcher.
                loadPrivatePhotos(userId, this.category, pageNumber, 0, new ImagePageCallback());
    }

    /**
     * Resets to page 1 and empties the grid before the request, so stale rows disappear while the
     * first page loads.
     */
    public void refresh() {
        pageNumber = 1;
        photos.clear();
        notifyDataSetChanged();
        this.loadPhotos(false);
    }

    public void loadNextPage() {
        LogUtils.logDebug("ImageListAdapter", "loadNextPage page: " + pageNumber);
        // Both checks are needed: the state stops duplicate requests, and pageNumber <= pageCount
        // stops requests past the last page the server reported.
        if (state != ImageState.IMAGE_LOADING && pageNumber <= pageCount) {
            state = ImageState.IMAGE_LOADING;
            imageFetcher.
                    loadPrivatePhotos(userId, this.category, pageNumber, 0, new ImagePageCallback());
        }
    }

    public int getCount() {
        int n = photos.size();
        // Rounds up to whole rows: 7 photos give (7 + 2) / 3 = 3 rows, the last holding one photo;
        // 0 photos give no rows.
        int rows = (n + 2) / 3;
        return rows;
    }

    /**
     * Each row holds up to three photos, so a position maps to no single item; this returns null
     * and the id below is always 0.
     */
    public Object getItem(int i) {
        LogUtils.logDebug("ImageListAdapter", "getItem: " + i);
        return null;
    }

    public long getItemId(int i) {
        LogUtils.logDebug("ImageListAdapter", "getItemId: " + i);
        return 0;
    }


    public View getView(int position, View view, ViewGroup parent) {
        LogUtils.logDebug("ImageListAdapter", "position: " + position);
        RelativeLayout layout = null;

        // A fresh row gets its three cells built here; a recycled row reuses its existing cells in
        // the else branch.
        if (view == null) {
            // Create Layout
            view = inflater.inflate(R.layout.my_space_image_list_item, null);
            layout = (RelativeLayout) view;
            for (int i = 0; i < 3; i++) {
                // Row position p covers photos 3p to 3p+2, so row 2 holds indexes 6, 7 and 8.
                int index = position * 3 + i;


                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(cellWidth, cellHeight);
                if (position == 0) {
                    lp.topMargin = ScreenUtils.dpToPx(this.context.getResources(), 2);
                } else {
                    lp.topMargin = ScreenUtils.dpToPx(this.context.getResources(), 2);
                }
                SquareLetterView squareLetterView =
                        new SquareLetterView(context, this.likeButton, this.getMode());
                CellTag cellTag = new CellTag();
                cellTag.index = index;
                squareLetterView.setTag(cellTag);
                // The context must implement SquareLetterChangeListener, or this cast throws
                // ClassCastException.
                squareLetterView.setOnSquareLetterChangeListener((SquareLetterView.SquareLetterChangeListener) context);
                // Cells sit side by side by margin: with padding 6 and columnWidth 356, the left
                // edges fall at 6, 362 and 718 pixels.
                lp.leftMargin = imagePadding + columnWidth * i;
                layout.addView(squareLetterView, lp);
                if (index < photos.size()) {
                    SquareLetter photo = photos.get(index);
                    squareLetterView.bindLetter(photo, this.getMode());

                } else {
                    // Slots past the end of the list are hidden in a short last row.
                    squareLetterView.setVisibility(View.GONE);
                }
            }
        } else {
            layout = (RelativeLayout) view;
            // Bind Layout
            int childCount = layout.getChildCount();

            // A recycled row must rebind every cell, because it previously showed other indexes
            // and its hidden cells may now be needed.
            for (int i = 0; i < childCount; i++) {
                int index = position * 3 + i;
                CellTag cellTag = new CellTag();
                cellTag.index = index;
                if (index >= photos.size()) {
                    layout.getChildAt(i).setVisibility(View.GONE);
                } else {
                    LogUtils.logDebug("ImageListAdapter", "index: " + index + " position: " + position + " i: " + i);
                    SquareLetterView squareLetterView = (SquareLetterView) layout.getChildAt(i);
                    if (position == 0) {
                        RelativeLayout.LayoutParams lp =
                                (RelativeLayout.LayoutParams) squareLetterView.getLayoutParams();
                        lp.topMargin = ScreenUtils.dpToPx(context.getResources(), 2);
                        squareLetterView.setLayoutParams(lp);
                    } else {
                        RelativeLayout.LayoutParams lp =
                                (RelativeLayout.LayoutParams) squareLetterView.getLayoutParams();
                        lp.topMargin = ScreenUtils.dpToPx(context.getResources(), 2);
                        squareLetterView.setLayoutParams(lp);
                    }

                    squareLetterView.setVisibility(View.VISIBLE);
                    SquareLetter photo = photos.get(index);
                    // While the stage view is in full screen mode the cell keeps its old letter
                    // binding, though its visibility and index tag are still updated.
                    if (!LetterStageView.fullScreen)
                        squareLetterView.bindLetter(photo, this.getMode());
                    // The fresh tag keeps the cell's index in step with the row it now shows,
                    // which removePhoto relies on.
                    squareLetterView.setTag(cellTag);
                }
            }

        }
        return view;
    }

    public SquareLetterView.SpaceType getMode() {
        return mode;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ImageListAdapter(Context context, SquareLetterView.SpaceType mode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.category = "available";
        // The context must be an Activity for the screen size lookup.
        Point p = ScreenUtils.getScreenSize((Activity) context);
        screenWidth = p.x;
        screenHeight = p.y;
        this.imagePadding = ScreenUtils.dpToPx(context.getResources(), 2);
        LogUtils.logDebug("ImageListAdapter", "imagePadding: " + imagePadding);
        this.widthFix = 0;
        LogUtils.logDebug("ImageListAdapter", "wFix: " + widthFix);
        // With widthFix 0 a cell is exactly one column wide: for a 1080-pixel screen and 6-pixel
        // padding, (1080 - 12) / 3 = 356, and cells are square.
        this.cellWidth = (int) (((screenWidth - imagePadding * 2) / 3) + widthFix * 2);
        this.cellHeight = cellWidth;
        this.columnWidth = (screenWidth - imagePadding * 2) / 3;
        this.itemWidth = columnWidth;
        this.imageFetcher = new SpaceManager(context);
        this.mode = mode;

        // The one stage view built here is passed to every cell, and its style depends on the
        // mode.
        if (mode == SquareLetterView.SpaceType.MY_SPACE) {
            likeButton = new LetterStageView(context, LetterStageView.StageStyle.NONE);
        } else {
            likeButton = new LetterStageView(context, LetterStageView.StageStyle.HEART);
        }


    }

    public class ImagePageCallback implements SpaceManager.PhotoListListener {

        @Override
        public void onPhotoListLoaded(ArrayList<SquareLetter> list, int count, JSONObject jsonObject) {
            // The page advances only on success, so a failed page is requested again on the next
            // loadNextPage.
            pageNumber++;
            pageCount = count;
            photos.addAll(list);
            notifyDataSetChanged();
            LogUtils.logDebug("ImageListAdapter", "image count:" + list.size());
            state = ImageState.IMAGE_READY;
            // When the response's have_expired field is 1 and the host is MySpaceActivity, that
            // activity is asked to cancel a notification if needed.
            boolean hasMore = jsonObject.optInt("have_expired") == 1;
            if (hasMore) {
                if (context instanceof MySpaceActivity) {
                    ((MySpaceActivity)context).cancelNotificationIfNeeded();
                }
            }
        }

        @Override
        public void onError(String msg) {
            // Resetting the state here lets a later loadNextPage retry after a failure.
            state = ImageState.IMAGE_READY;
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The int index makes this ArrayList.remove(int), which drops by position; no notify happens
     * here, and the indexes of later photos shift by one until rows are rebound.
     */
    public void removePhoto(SquareLetterView squareLetterView) {
        CellTag tag = (CellTag) squareLetterView.getTag();
        if(tag!=null)
        photos.remove(tag.index);
    }


    class CellTag {
        public int index;

    }

}

/*
 * An adapter for the user's own photo space: a header row with an add button and two photos,
 * followed by rows of three photos. The constructor immediately requests the first page for the
 * stored profile, and later pages come through loadNextPage. Each success appends photos, advances
 * the page number and records the page count. Load results reach a PageLoadListener through
 * runnables posted on a Handler. Each cell is tagged with its index in the photos list so
 * removeCell can drop the matching photo.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvolix.poppy.R;
import com.melvolix.poppy.manager.SpaceManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.widget.LetterStage;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.poppy.widget.SquareLetterView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MySpaceListAdapter extends BaseAdapter {
    private Context context;
    private LoadState loadState = LoadState.DONE;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter.
     */
    private Handler handler;

    public void setListener(PageLoadListener listener) {
        this.listener = listener;
    }

    PageLoadListener listener;
    private LetterStage actionListener;

    private int screenWidth, screenHeight;
    private int imagePadding;
    private int columnWidth, itemWidth;
    /**
     * Next page to request; hasMore and loadNextPage compare it with pageCount, which stays 0
     * until the first page answers.
     */
    private int pageNumber = 1;
    private int pageCount = 0;

    private SpaceManager imageFetcher;
    private UserManager session;
    private LetterStageView likeButton;

    // all images in one stream
    private ArrayList<SquareLetter> photos = new ArrayList<SquareLetter>();
    private LayoutInflater inflater;


    /**
     * Inserting at 0 puts the new photo in the header's middle cell and shifts every other photo
     * one slot along.
     */
    public void addPhoto(SquareLetter photo) {
        photos.add(0, photo);
        notifyDataSetChanged();
    }

    public MySpaceListAdapter(Context context, LetterStage mLetterChange, LetterStageView likeButton) {
        this.context = context;
        this.likeButton = likeButton;
        this.actionListener = mLetterChange;
        this.handler = new Handler();
        this.inflater = LayoutInflater.from(context);

        Point p = ScreenUtils.getScreenSize((Activity) context);
        this.screenWidth = p.x;
        this.screenHeight = p.y;

        this.imagePadding = ScreenUtils.dpToPx(context.getResources(), 2);
        LogUtils.logDebug("MySpaceListAdapter", "imagePadding: " + imagePadding);
        this.columnWidth = (screenWidth - imagePadding * 2) / 3;
        this.itemWidth = columnWidth;
        this.imageFetcher = new SpaceManager(context);
        this.session = new UserManager(context);
        // Loading starts from the constructor, so session and imageFetcher must already be set
        // above this line.
        loadFirstPage();

    }

    private void loadFirstPage() {
        String userId = session.getProfile().kid;
        loadState = LoadState.LOADING;
        this.imageFetcher.loadPrivatePhotos(userId, "available", pageNumber, 0, new SpacePageCallback());
    }


    public void loadNextPage() {
        // The LOADING state prevents overlapping requests, and pageNumber <= pageCount stops
        // paging once every reported page has been fetched.
        if (loadState != LoadState.LOADING && pageNumber <= pageCount) {
            loadState = LoadState.LOADING;
            String userId = session.getProfile().kid;
            imageFetcher.
                    loadPrivatePhotos(userId, "available", pageNumber, 0, new SpacePageCallback());
        }
    }

    public boolean hasMore() {
        return pageNumber <= pageCount;
    }

    @Override
    public int getCount() {
        int n = photos.size();

        // The header takes two photos and later rows take three, and one row always exists for the
        // add button: 0 photos give 1 row, 2 give 1, 3 give 2, 5 give 2 and 6 give 3.
        int rows = (int) Math.floor(n / 3f) + 1;
        return rows;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the header row, whose first slot is a button, from being recycled as a
        // three-photo row or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View convertView1;

        // Create or Bind Layout
        if (convertView == null) {
            // A new row is built for its type and then bound exactly like a recycled one, so all
            // binding logic lives in bindRow.
            if (type == 0) {
                convertView1 = createHeaderRow();
            } else {
                convertView1 = createRow();
            }
            bindRow(position, convertView1);
        } else {
            LogUtils.logDebug("MySpaceListAdapter", "cell reused! p:" + position);
            convertView1 = convertView;
            bindRow(position, convertView1);
        }
        return convertView1;
    }


    private View createHeaderRow() {
        CellHolder holder = new CellHolder();

        // create the view holder for the row
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setPadding(imagePadding, imagePadding, imagePadding, 0);

        ImageButton addPhotoButton = new ImageButton(context);
        addPhotoButton.setImageResource(R.drawable.space_icon_add_private_photos);
        addPhotoButton.setBackgroundResource(R.drawable.space_add_image_dash_border);
        addPhotoButton.setOnClickListener(new ActionClickListener(this));
        int dp2 = ScreenUtils.dpToPx(context.getResources(), 2);
        // The add button gets a fixed square of one column minus its 2dp margins on each side,
        // while the two photo cells share the remaining width by weight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth - dp2 * 2, itemWidth - dp2 * 2);
        params.setMargins(dp2, dp2, dp2, dp2);
        rowLayout.addView(addPhotoButton, params);

        holder.middleCell = createCell();
        rowLayout.addView(holder.middleCell, new LinearLayout.LayoutParams(0, itemWidth, 1));

        holder.rightCell = createCell();
        rowLayout.addView(holder.rightCell, new LinearLayout.LayoutParams(0, itemWidth, 1));
        rowLayout.setTag(holder);
        return rowLayout;
    }

    private View createRow() {
        CellHolder holder = new CellHolder();

        // create the view holder for the row
        LinearLayout rowLayout = new LinearLayout(context);
        // A weight sum of 3 with weight 1 per cell gives each cell a third of the row width after
        // padding.
        rowLayout.setWeightSum(3);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setPadding(imagePadding, 0, imagePadding, 0);

        holder.leftCell = createCell();
        rowLayout.addView(holder.leftCell, new LinearLayout.LayoutParams(0, itemWidth, 1));

        holder.middleCell = createCell();
        rowLayout.addView(holder.middleCell, new LinearLayout.LayoutParams(0, itemWidth, 1));

        holder.rightCell = createCell();
        rowLayout.addView(holder.rightCell, new LinearLayout.LayoutParams(0, itemWidth, 1));
        rowLayout.setTag(holder);
        return rowLayout;
    }

    private SquareLetterView createCell() {
        SquareLetterView cell = new SquareLetterView(context, likeButton, actionListener, SquareLetterView.SpaceType.MY_SPACE);
        // The context must implement SquareLetterChangeListener, or this cast throws
        // ClassCastException.
        cell.setOnSquareLetterChangeListener((SquareLetterView.SquareLetterChangeListener) context);
        return cell;
    }


    private void bindRow(int position, View view) {

        // The tag is the CellHolder set when the row was created, so only rows from createRow or
        // createHeaderRow can be bound here.
        CellHolder holder = (CellHolder) view.getTag();
        int type = getItemViewType(position);
        int count = photos.size();
        switch (type) {
            case 0:
                SquareLetterView[] cells = new SquareLetterView[]{holder.middleCell, holder.rightCell};
                for (int i = 0; i < 2; i++) {
                    SquareLetterView cellImageView = cells[i];
                    // Header cells show photos 0 and 1; with fewer photos the empty cells become
                    // INVISIBLE, which keeps their space so the row layout does not shift.
                    if (i < count) {
                        SquareLetter squareLetter = photos.get(i);
                        cellImageView.setVisibility(View.VISIBLE);
                        cellImageView.bindLetter(squareLetter, SquareLetterView.SpaceType.MY_SPACE);
                        CellIndexTag cellIndexTag = new CellIndexTag();
                        cellIndexTag.index = i;
                        cellImageView.setTag(cellIndexTag);
                    } else {
                        cellImageView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 1:
                // the header row holds only two photos, so later rows start one index earlier
                int offset = position * 3 - 1;
                cells = new SquareLetterView[]{holder.leftCell, holder.middleCell, holder.rightCell};
                for (int i = offset; i < offset + 3; i++) {
                    // The modulo maps a row's first index to the left cell: for row 1, indexes 2,
                    // 3 and 4 land in cells 0, 1 and 2.
                    SquareLetterView cellImageView = cells[(i + 1) % 3];
                    if (i < count) {
                        SquareLetter squareLetter = photos.get(i);
                        cellImageView.setVisibility(View.VISIBLE);
                        cellImageView.bindLetter(squareLetter, SquareLetterView.SpaceType.MY_SPACE);
                        CellIndexTag cellIndexTag = new CellIndexTag();
                        cellIndexTag.index = i;
                        cellImageView.setTag(cellIndexTag);
                    } else {
                        cellImageView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }

    }


    /**
     * Removes by list position using the tag written in bindRow; no notify happens here, and the
     * indexes of later photos shift by one.
     */
    public void removeCell(SquareLetterView squareLetterView) {
        CellIndexTag cellIndexTag = (CellIndexTag) squareLetterView.getTag();
        if (cellIndexTag != null) {
            photos.remove(cellIndexTag.index);
        }
    }

    private static class CellHolder {
        public SquareLetterView leftCell;
        public SquareLetterView middleCell;
        public SquareLetterView rightCell;
    }

    class CellIndexTag {
        public int index;
    }

    /**
     * Receives load outcomes from the page callback; the adapter holds it in a plain field set
     * through setListener.
     */
    public static interface PageLoadListener {
        void onLoaded(boolean success, boolean hasMore);

        void onActionClick();
    }

    public class SpacePageCallback implements SpaceManager.PhotoListListener {
        final MySpaceListAdapter outer = MySpaceListAdapter.this;

        @Override
        public void onPhotoListLoaded(ArrayList<SquareLetter> list, int count, JSONObject jsonObject) {
            // The page number moves on only after success, so a failed page is requested again on
            // the next call.
            pageNumber++;
            pageCount = count;
            photos.addAll(list);
            notifyDataSetChanged();
            LogUtils.logDebug("MySpaceListAdapter", "image count:" + list.size());
            loadState = LoadState.DONE;
            // This is true only when the response's have_expired field is 1 and the page just
            // loaded was the last: with count 2, the second load leaves pageNumber at 3, which is
            // greater than 2.
            boolean hasMore = jsonObject.optInt("have_expired") == 1 && pageNumber > count;
            if (listener != null) {
                // Posting through the handler delivers the result on the handler's thread rather
                // than inside the fetcher's callback.
                handler.post(new ShowPanelRunnable(this,hasMore));
            }
        }

        @Override
        public void onError(String msg) {
            // Returning to DONE lets a later loadNextPage retry the same page.
            loadState = LoadState.DONE;
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                handler.post(new HidePanelRunnable(this));
            }
        }

    }


}

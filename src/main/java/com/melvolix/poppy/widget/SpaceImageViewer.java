/*
 * Shows photos and videos full screen in a dialog over an Activity. showAt posts a delayed task
 * that builds the views on first use and then shows the dialog; those views are a ViewPager fed by
 * ImagePagerAdapter over the shared photos list, plus one VideoPlayerLayout overlay. Each page
 * loads its image through ImageLoader, video pages also fetch their paths from the API, and their
 * play icon hands the photo to the overlay. A delete goes through a confirm dialog whose result
 * removes the photo, refreshes pager and title, and closes the viewer when none remain. The
 * context must be an Activity, since views, sizes and window flags are cast from it.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.SpaceManager;
import com.melvolix.poppy.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;

public class SpaceImageViewer implements View.OnClickListener {

    /**
     * Receives the index the photo had before removal, called after the pager has already dropped
     * it.
     */
    public interface ItemDeletedListener {
        void onItemDeleted(int index);
    }

    /**
     * These package-private fields are read directly by the helper callback and listener classes.
     */
    Context context;
    ViewPager viewPager;
    Dialog dialog;
    /**
     * Shared, not copied: removePhoto edits this list, so the caller's list shrinks as photos are
     * deleted.
     */
    ArrayList<Photo> photos;
    ImagePagerAdapter adapter;
    SpaceManager photoService;

    /**
     * Fixed in the constructor; when false the delete button is hidden in createViews.
     */
    private boolean canDelete = false;
    private RelativeLayout rootLayout;
    private ImageButton closeButton, deleteButton;
    ItemDeletedListener itemDeletedListener;
    private Handler handler;
    private int currentIndex = 0;
    private TextView titleView;
    private View headerView;
    /**
     * One overlay serves all pages; it is created in createViews and sized to the screen.
     */
    VideoPlayerLayout videoView = null;
    private HashMap<Integer, View> viewCache = null;

    public SpaceImageViewer(Context context, boolean withDelete) {
        this.context = context;
        this.canDelete = withDelete;
        // The Handler binds to the constructing thread's Looper, which must exist; showAt posts to
        // it.
        handler = new Handler();
        photoService = new SpaceManager(context);
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    public void setItemDeletedListener(ItemDeletedListener listener) {
        this.itemDeletedListener = listener;
    }

    final void createViews() {

        // Guards getCount and updateTitle when the viewer is shown without setPhotos; the pager
        // then has no pages.
        if (photos == null) {
            photos = new ArrayList<Photo>();
        }
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.widget_space_image_viewer, null);
        videoView = new VideoPlayerLayout(context);
        rootLayout.addView(videoView);
        // Added after the inflated children, so it is drawn over them and spans the full screen
        // size in pixels.
        videoView.getLayoutParams().width = ScreenUtils.getScreenSize((Activity) context).x;
        videoView.getLayoutParams().height = ScreenUtils.getScreenSize((Activity) context).y;

        closeButton = (ImageButton) rootLayout.findViewById(R.id.close_btn);
        deleteButton = (ImageButton) rootLayout.findViewById(R.id.delete_btn);
        if (!canDelete) {
            deleteButton.setVisibility(View.GONE);
        }

        titleView = (TextView) rootLayout.findViewById(R.id.title);
        headerView = rootLayout.findViewById(R.id.header_view);

        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        viewPager = (ViewPager) rootLayout.findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnTouchListener(new TapToDismissListener(this));
        // Sets the first title before any page change, for example "1/5" for five photos at item
        // 0.
        updateTitle(viewPager.getCurrentItem());

        DisplayMetrics metric = new DisplayMetrics();
        Rect bounds = new Rect();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(bounds);

        // A new dialog is made each time the views are built, so its content and cancel listener
        // always belong to the current rootLayout.
        dialog = new Dialog(context, R.style.pubilicImageDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootLayout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Cancelable, so back reaches DismissOnCancelListener, which tears the viewer down rather
        // than only hiding it.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DismissOnCancelListener(this));
        // The window's attribute width and height are set to the display's pixel size read into
        // the metrics above.
        dialog.getWindow().getAttributes().width = metric.widthPixels;
        dialog.getWindow().getAttributes().height = metric.heightPixels;
    }

    public void showAt(int index) {
        // The 100 ms delay defers building and showing to a later turn of the handler's loop;
        // index is used as given, so it must be below the photo count.
        handler.postDelayed(new ShowViewerRunnable(this, index), 100);
    }

    public void hideViewer() {
        // Hides but keeps the dialog and its pages, so the next showAt reuses them without calling
        // createViews; a built dialog is required.
        dialog.hide();
        setFullscreen(false);
    }

    public void dismissViewer() {
        dialog.dismiss();
        setFullscreen(false);
        // Clearing the dialog is what makes the next ShowViewerRunnable rebuild all views.
        dialog = null;
    }

    private void confirmDelete() {
        SpaceImageDeleteConfirmListener listener = new SpaceImageDeleteConfirmListener(this);
        // No cancel listener is passed, so the negative button falls back to DismissDialogListener
        // while the positive button runs the delete listener.
        showConfirmDialog("你确定要删除该张相片吗？", listener, null);
    }

    protected void showConfirmDialog(String message,
                                     DialogInterface.OnClickListener confirmListener,
                                     DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder dlg = null;
        // The holo dark theme constant exists from API 11; older systems get the default builder.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            dlg = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
            LogUtils.logDebug("SpaceImageViewer", "dialog theme2");
        } else {
            dlg = new AlertDialog.Builder(context);
        }

        dlg.setTitle("提醒");
        dlg.setMessage(message);
        dlg.setPositiveButton("确定", confirmListener);
        // Not cancelable, so the user must choose one of the two buttons.
        dlg.setCancelable(false);

        if (cancelListener == null) cancelListener = new DismissDialogListener(this);
        dlg.setNegativeButton("取消", cancelListener);
        dlg.create().show();
    }

    public void requestVideoInfo(int position, View view) {
        Photo photo = photos.get(position);
        // Only photos without a video path trigger a request; the callback just fills the photo's
        // fields and does not rebind the page.
        if (TextUtils.isEmpty(photo.videoPath)) {
            LogUtils.logDebug("MyViewPagerAdapter", "bindVideoView==requestWithURL");
            ApiRequest request = ApiRequest.create(context, "http://photos.example/api/appsecure/get_single_image.php", true);
            request.addParam("id", String.valueOf(photo.id));
            request.addParam("type", "space_public_photo");
            // Caching is off so the paths come from the server each time.
            request.setCacheEnabled(false);
            request.requestString(new SingleImageCallback(this, photo));
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            updateTitle(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    private void updateTitle(int position) {
        // One-based display: position 2 of 7 photos gives "3/7".
        String titleStr = String.format("%d/%d", position + 1, photos.size());
        titleView.setText(titleStr);
    }

    /**
     * Pager adapter whose page object is the view itself, tagged with its Photo so positions can
     * be found again after deletions.
     */
    class ImagePagerAdapter extends PagerAdapter {

        final SpaceImageViewer viewer = SpaceImageViewer.this;

        @Override
        public int getCount() {
            // Reads the live list, so any removal must be followed by notifyDataSetChanged before
            // the pager asks again.
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createItemView(position);
            LogUtils.logDebug("SpaceImageViewer", "instantiate at " + position);
            container.addView(view);
            // This Photo tag is what getItemPosition matches on.
            view.setTag(photos.get(position));
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Linear search by equals: a surviving page reports its new index and a deleted one
            // gets POSITION_NONE so the pager drops it; removing photo 1 of three moves the page
            // for photo 2 to index 1.
            Object tag = ((View) object).getTag();
            for (int i = 0; i < photos.size(); i++) {
                if (tag.equals(photos.get(i))) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        private View createItemView(int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.widget_space_image_viewer_item, null);
            LogUtils.logDebug("MyViewPagerAdapter", "createView=" + position);
            // For video photos the path request starts when the page is created, independent of
            // the image load below.
            if (photos.get(position).isVideo()) {
                requestVideoInfo(position, view);
            }
            bindPhotoView(position, view);
            return view;
        }

        private void bindPhotoView(int position, View view) {

            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            ImageView imgVideo = (ImageView) view.findViewById(R.id.icon_video);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.indicator);

            LogUtils.logDebug("MyViewPagerAdapter", "bindPhotoView=" + position);

            if (photos.get(position).isVideo()) {
                imgVideo.setVisibility(View.VISIBLE);
                // Each page gets its own listener holding its position, which hands that photo to
                // the shared video overlay.
                imgVideo.setOnClickListener(new VideoPlayClickListener(this, position));
            } else {
                imgVideo.setVisibility(View.GONE);
            }

            // The last argument tells the loader the photo is a video; the callback hides this
            // page's spinner when loading ends.
            ImageLoader.getInstance().displaySinglePhoto(context, photos.get(position).id, imageView, new ImageLoadCallbackView(this, imageView, progressBar), photos.get(position).isVideo());
        }

        void removePhoto(int position) {
            photos.remove(position);
            // Removing the last photo closes the viewer instead of refreshing an empty pager.
            if (photos.size() == 0) {
                dismissViewer();
            } else {
                notifyDataSetChanged();
            }

            // Reads the pager's current item after the refresh, so the title shows where the pager
            // settled.
            updateTitle(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; both are registered in createViews.
        switch (v.getId()) {
            case R.id.close_btn:
                dismissViewer();
                break;
            case R.id.delete_btn:
                confirmDelete();
                break;
            default:
                break;
        }
    }// end of onClick

    /**
     * Sets or clears both the fullscreen and the no-limits layout flags on the host Activity's
     * window, over which the dialog is shown.
     */
    void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
            // Read, modify, write back: or-ing the bit keeps every other window flag as it was.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            ((Activity) context).getWindow().setAttributes(attrs);
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
            // The complement mask clears only the fullscreen bit.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) context).getWindow().setAttributes(attrs);
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}

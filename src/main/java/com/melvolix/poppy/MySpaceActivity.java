/*
 * Shows the signed-in user's own space: a header with profile data, a grid of public photos and
 * videos, and a paged list of private letters below it. onCreate creates the managers and a
 * profile broadcast receiver, builds the header and footers, then attaches the letter adapter and
 * requests the space data. onResume and each profile broadcast redraw the header from
 * UserManager's stored profile. Results from the publish screens arrive in onActivityResult and
 * are put at the front of either the private list or the public grid, and the private photo count
 * label is re-read from the profile after each change. Pressing back and destroying the activity
 * both delete the mySpaceDir directory.
 */
package com.melvolix.poppy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.adapter.MySpaceListAdapter;
import com.melvolix.poppy.adapter.ViewTypeListAdapter;
import com.melvolix.poppy.lib.BaseListActivity;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.ImageSource;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.StoragePaths;
import com.melvolix.poppy.manager.SpaceManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.MessageDraft;
import com.melvolix.poppy.model.Photo;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.video.RecordVideoSource;
import com.melvolix.poppy.widget.ActionSheet;
import com.melvolix.poppy.widget.LetterStage;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.poppy.widget.MListView;
import com.melvolix.poppy.widget.SpaceImageViewer;
import com.melvolix.poppy.widget.SquareLetterView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Listens to list scrolling to decide when to request another page, receives page-load and action
 * callbacks from MySpaceListAdapter, and receives watch callbacks from SquareLetterView cells.
 */
public class MySpaceActivity extends BaseListActivity implements View.OnClickListener,
AbsListView.OnScrollListener,
MySpaceListAdapter.PageLoadListener,
SquareLetterView.SquareLetterChangeListener
{
    MySpaceListAdapter messageAdapter;
    MListView listView;
    private ViewGroup headerView;
    /**
     * Added in initViews and removed in onLoaded once a page request finishes.
     */
    ViewGroup loadingFooter;
    /**
     * Stays null until cancelNotificationIfNeeded inflates it; onLoaded checks for null, so this
     * footer is added at most once.
     */
    private ViewGroup expiredFooter;
    private GridView publicImagesGrid;
    PublicImageAdapter publicImageAdapter;


    private RelativeLayout spaceLayout;
    private TextView titleText;
    private ImageView coverImage;
    private ImageView avatarImage;
    private TextView nicknameLabel;
    private TextView ageLabel;
    private ImageView genderImage;
    private ImageView constellationImage;
    private TextView imageCountLabel;
    TextView publicImageCountLabel;
    private TextView flowerCountLabel;
    private TextView heartCountLabel;
    private TextView fansCountLabel;
    private TextView accessCountLabel;
    private ImageView realmeImage;
    private TextView charmLabel;
    private ImageView charmTypeImage;
    private ProgressBar charmBar;
    private TextView charmPointLabel;
    private TextView signatureLabel;
    private ImageButton changeSignatureButton;

    private Handler handler;
    private SpaceManager profileService;
    UserManager accountManager;
    SpaceImageViewer imageViewer;
    private ProfileChangeReceiver profileReceiver;
    /**
     * Adapter position of the last visible list row, including the header row; onScroll writes it
     * and onScrollStateChanged compares it with the adapter count.
     */
    private int visibleLastIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews, which reads accountManager; setupList must run after
        // initViews, which it relies on for spaceLayout and avatarImage.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space_layout);

        ScreenUtils.initWindow(this);

        initData();
        initViews();
        setupList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also done in onBackPressed; deleting again here covers the activity being finished by
        // other means.
        StoragePaths.deleteRecursively(StoragePaths.mySpaceDir);

        // Pairs with the registerReceiver call in initData; without it the receiver registered on
        // this activity would stay registered after destruction.
        unregisterReceiver(profileReceiver);

    }



    private void initData() {
        handler = new Handler();
        accountManager = new UserManager(this.getApplicationContext());
        profileService = new SpaceManager(this);
        profileReceiver = new ProfileChangeReceiver();
        // The receiver calls updateProfile, so any broadcast with this action redraws the header
        // while the activity is alive.
        registerReceiver(profileReceiver, new IntentFilter("com.melvolix.poppy.UPDATE_PROFILE_ACTION"));

    }

    private void initViews() {
        UserInfo user = accountManager.getProfile();

        spaceLayout = (RelativeLayout)findViewById(R.id.friendSpaceLayout);
        listView = (MListView)getListView();
        titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText(user.nickname);
        headerView = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_my_space_header, null);
        // Header and footer are added here, before setupList calls setListAdapter; on older
        // Android versions a ListView accepts headers only before an adapter is set.
        listView.addHeaderView(headerView);
        loadingFooter = (ViewGroup)getLayoutInflater().inflate(R.layout.widget_listview_footer_loading, null);
        listView.addFooterView(loadingFooter);

        coverImage = (ImageView)headerView.findViewById(R.id.space_cover_image);
        avatarImage = (ImageView)headerView.findViewById(R.id.space_avatar_image);
        nicknameLabel = (TextView)headerView.findViewById(R.id.space_nickname_label);
        ageLabel = (TextView)headerView.findViewById(R.id.space_age_label);
        genderImage = (ImageView)headerView.findViewById(R.id.space_gender_image);
        constellationImage = (ImageView)headerView.findViewById(R.id.space_constellation_image);
        imageCountLabel = (TextView)headerView.findViewById(R.id.space_image_count_label);
        publicImageCountLabel = (TextView)headerView.findViewById(R.id.space_public_image_count_label);
        flowerCountLabel = (TextView)headerView.findViewById(R.id.space_flower_count_label);
        heartCountLabel = (TextView)headerView.findViewById(R.id.space_heart_count_label);
        fansCountLabel = (TextView)headerView.findViewById(R.id.space_fans_count_label);
        accessCountLabel = (TextView)headerView.findViewById(R.id.space_access_count_label);
        realmeImage = (ImageView)headerView.findViewById(R.id.space_realme_image);
        charmLabel = (TextView)headerView.findViewById(R.id.space_charm_label);
        charmTypeImage = (ImageView)headerView.findViewById(R.id.space_charm_type_image);
        charmBar = (ProgressBar)headerView.findViewById(R.id.space_charm_bar);
        charmPointLabel = (TextView)headerView.findViewById(R.id.space_charm_point_label);
        signatureLabel = (TextView)headerView.findViewById(R.id.space_signature_label);
        changeSignatureButton = (ImageButton)headerView.findViewById(R.id.space_change_signature_btn);
        changeSignatureButton.setOnClickListener(this);
        publicImagesGrid = (GridView)headerView.findViewById(R.id.public_images_gridview);

        // The adapter's constructor starts loading the public photos right away, so the grid is
        // filled asynchronously.
        publicImageAdapter = new PublicImageAdapter(this);
        publicImagesGrid.setAdapter(publicImageAdapter);

        publicImagesGrid.setOnItemClickListener(new MySpaceItemClickListener(this));
        avatarImage.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        listView.setOnScrollListener(this);
    }



    private void setupList() {
        LetterStage stage = new LetterStage(this, LetterStage.StageType.NONE);
        LetterStageView stageView = new LetterStageView(this, LetterStageView.StageStyle.NONE);

        // The stage view is added to the root layout before it is handed to the list adapter.
        spaceLayout.addView(stageView);

        messageAdapter = new MySpaceListAdapter(this, stage, stageView);
        messageAdapter.setListener(this);
        setListAdapter(messageAdapter);
        // Placeholder avatar until updateProfile, called from onResume, loads the real one.
        avatarImage.setImageResource(R.drawable.general_icon_avatar_default);


        // The reply goes to SpaceDataCallback, which holds this activity.
        profileService.loadUserSpace("", new SpaceDataCallback(this));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so edits made in the profile, signature or cover
        // screens show without a broadcast.
        updateProfile();
    }


    /**
     * Inflates the expired-photos footer and appends it under the list; onLoaded calls it only
     * while expiredFooter is still null.
     */
    public void cancelNotificationIfNeeded() {

        expiredFooter = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_my_space_load_expired_view, null);
        listView.addFooterView(expiredFooter);

    }

    public void openSignatureEditor() {
        startActivity(new Intent(this, MyProfileSignature.class));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 更新用户资料信息
     */
    private void updateProfile() {

        // onCreate normally creates accountManager, so this branch only covers the field being
        // null here.
        if (accountManager==null) {
            accountManager = new UserManager(this);
        }


        UserInfo user = accountManager.getProfile();
        // When the stored profile is missing, a new UserManager bound to this activity is built
        // and the profile is read once more.
        if (user==null) {
            accountManager = new UserManager(this);
            user = accountManager.getProfile();
        }


        nicknameLabel.setText(user.nickname);
        // The same private-photo label format is written again by addPrivatePhotoFromMessage,
        // addPrivateVideo and onWatchUpdate.
        imageCountLabel.setText(String.format("私密相片(%d张)", user.imageCount));
        // Flowers, hearts and visits go through ScreenUtils.formatCount, while the fan count is
        // shown as a plain number.
        flowerCountLabel.setText(ScreenUtils.formatCount(user.flowerCount));
        heartCountLabel.setText(ScreenUtils.formatCount(user.heartCount));
        fansCountLabel.setText(user.fansCount+"");
        accessCountLabel.setText(ScreenUtils.formatCount(user.browseCount));
        // A constellation of 0 hides the icon; any other value is mapped to a drawable by
        // ScreenUtils.getConstellationIcon.
        if (user.constellation==0) {
            constellationImage.setVisibility(View.GONE);
        }else {
            constellationImage.setVisibility(View.VISIBLE);
            constellationImage.setImageResource(ScreenUtils.getConstellationIcon(user.constellation));
        }
        // Ages of zero or less hide the label instead of showing a number.
        if (user.age<=0) {
            ageLabel.setVisibility(View.GONE);
        }else {
            ageLabel.setVisibility(View.VISIBLE);
            ageLabel.setText(String.format("%d岁", user.age));
        }
        String signature = user.signature;
        if (TextUtils.isEmpty(signature)) {
            // An empty or null signature is replaced with a prompt asking the user to add one.
            signature = "赶快留下签名吧！";
        }
        signatureLabel.setText(signature);
        // Gender 0 gets the female icon; every other value gets the male icon.
        if (user.gender==0) {
            genderImage.setImageResource(R.drawable.general_icon_female);
        }else {
            genderImage.setImageResource(R.drawable.general_icon_male);
        }

        // The verified badge appears only when realAuthStatus is exactly 4.
        if (user.realAuthStatus==4) {
            realmeImage.setVisibility(View.VISIBLE);
        }else {
            realmeImage.setVisibility(View.GONE);
        }
        // The avatar field is turned into a URL by ScreenUtils.getImageUrl, while the cover URL is
        // used as stored, with a default cover as placeholder.
        ImageLoader.getInstance().displayImage(getApplicationContext(), ScreenUtils.getImageUrl(user.avatar), avatarImage);
        ImageLoader.getInstance().displayImageWithPlaceholder(getApplicationContext(), user.spaceCoverUrl, coverImage, R.drawable.space_bg_cover_default);

        charmPointLabel.setText("魅力值 "+user.charmPoint+"/"+user.charmNextLevelPoint);
        // A charmType of "silver" in any letter case selects icon tier 0 and the silver label;
        // every other value selects tier 1 and the gold label. For example, a silver user at level
        // 3 gets the label "银钻3级".
        String levelType = "银钻";
        if (user.charmType.equalsIgnoreCase("silver")) {
            charmTypeImage.setImageResource(ScreenUtils.getCharmIcon(0, user.charmLevel));
        }else {
            levelType = "金钻";
            charmTypeImage.setImageResource(ScreenUtils.getCharmIcon(1, user.charmLevel));
        }
        charmLabel.setText(levelType + user.charmLevel+"级");
        double charmPoint = user.charmPoint;
        double nextPoint = user.charmNextLevelPoint;
        // Adding 0.1 keeps the divisor above zero when the next-level point is 0. Example: 45 of
        // 100 gives 45 / 100.1 * 100 = 44.95, shown as 44; 5 of 0 gives 5000, which ProgressBar
        // clamps to its maximum.
        double charm = charmPoint / (nextPoint + 0.1) * 100;
        charmBar.setProgress((int)charm);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with request code 0 are ignored; every other request code is handled the same
        // way.
        if (requestCode!=0) {
            LogUtils.logDebug("MySpaceActivity", "onActivityResult");
            // Result code 200 carries a MessageDraft under "sendMessage" plus an oid; result code
            // 800 carries an oid and the name of the recording source under "from".
            if (resultCode==200) {
                Bundle bundle = data.getExtras();
                MessageDraft draft = (MessageDraft)bundle.getSerializable("sendMessage");
                long oid = bundle.getLong("oid");
                if (draft!=null) {
                    LogUtils.logDebug("MySpaceActivity", "message:"+draft.toString());

                    // The static PsActivity.sendType chooses the target: the hall type goes into
                    // the private list, and any other type adds a public grid item of type "1"
                    // whose id is the oid.
                    if (PsActivity.sendType==PsActivity.SendType.SEND_TYPE_HALL) {
                        addPrivatePhotoFromMessage(draft,oid);
                    }else {
                        Photo photo = new Photo();
                        photo.type="1";
                        photo.id=""+oid;
                        publicImageAdapter.add(photo);
                    }
                }


                // The toast is shown for every 200 result, including one without a draft.
                showToast("发送成功");
            }else if (resultCode==800) {

                Bundle bundle = data.getExtras();
                long oid = bundle.getLong("oid");
                String from = bundle.getString("from");

                // "from" is compared with the enum constant names; a value that matches neither
                // adds nothing.
                if (RecordVideoSource.RecordSourceType.RecordVideoPersonPrivate.name().equals(from)) {
                    addPrivateVideo(oid);
                }else if (RecordVideoSource.RecordSourceType.RecordVideoPersonPublic.name().equals(from)) {
                    Photo photo = new Photo();
                    photo.type="3";
                    photo.id=""+oid;
                    publicImageAdapter.add(photo);
                }
            }
        }
    }

    private void addPrivatePhotoFromMessage(MessageDraft draft, long oid) {
        // addImages runs before getProfile, so the profile used for the label below is read after
        // the increment.
        accountManager.addImages(1);

        SquareLetter letter = new SquareLetter();
        UserInfo user = accountManager.getProfile();

        letter.ownerId = oid;
        letter.kid = user.kid;
        letter.nickname = user.nickname;
        letter.avatar = user.avatar;
        letter.heartCount = 0;
        letter.flowerCount = 0;
        letter.replyCount = 0;
        letter.sequence = 0;
        letter.sameCity = true;

        // text holds the current time and extra the same time 30 days later. Date.setDate rolls
        // past the month end, so January 15 plus 30 becomes February 14. The format uses the
        // default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        letter.text = format.format(currentDate);
        currentDate.setDate(currentDate.getDate()+30);
        letter.extra = format.format(currentDate);
        letter.hasAudio = !TextUtils.isEmpty(draft.audioPath);



        // Builds a tiny thumbnail: the base64 image in draft.imagePath is decoded, blurred, scaled
        // to 16 by 24 and encoded back to base64 for imageTiny. Each intermediate bitmap is
        // recycled once the next one has been made from it.
        Bitmap tmpBitmap = BitmapUtils.decodeBase64Bitmap(draft.imagePath);
        Bitmap bitmap = BitmapUtils.blurBitmap(tmpBitmap);
        if (tmpBitmap!=null && !tmpBitmap.isRecycled()) {
            tmpBitmap.recycle();
        }

        Bitmap bitmap2 = BitmapUtils.scaleBitmap(bitmap, 16, 24);
        if (bitmap!=null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        letter.imageTiny = BitmapUtils.encodeBitmapToBase64(bitmap2);
        if (bitmap2!=null && !bitmap2.isRecycled()) {
            bitmap2.recycle();
        }
        // The full base64 image and the audio path are kept on the letter as well.
        letter.summary = draft.imagePath;
        letter.tag = draft.audioPath;
        letter.visible = false;
        // priority is used as an ordinal into ImageSource; a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        letter.source = ImageSource.values()[draft.priority];
        letter.status = SquareLetter.LetterStatus.SQUARE_LETTER_UNREAD;

        messageAdapter.addPhoto(letter);
        imageCountLabel.setText(String.format("私密相片(%d张)", user.imageCount));
    }


    /**
     * Same construction as addPrivatePhotoFromMessage, but with messageType 3 and no thumbnail,
     * audio flag or source.
     */
    private void addPrivateVideo(long dataId) {
        accountManager.addImages(1);

        SquareLetter letter = new SquareLetter();
        UserInfo user = accountManager.getProfile();
        letter.messageType = 3;
        letter.ownerId = dataId;
        letter.kid = user.kid;
        letter.nickname = user.nickname;
        letter.avatar = user.avatar;
        letter.heartCount = 0;
        letter.flowerCount = 0;
        letter.replyCount = 0;
        letter.sequence = 0;
        letter.sameCity = true;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        letter.text = format.format(currentDate);
        currentDate.setDate(currentDate.getDate()+30);
        letter.extra = format.format(currentDate);

        letter.visible = false;
        letter.status = SquareLetter.LetterStatus.SQUARE_LETTER_UNREAD;

        messageAdapter.addPhoto(letter);
        imageCountLabel.setText(String.format("私密相片(%d张)", user.imageCount));
    }

    public void onClickMoreBtn(View view) {
        startActivity(new Intent(this, MySpaceInfoActivity.class));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        com.umeng.a.f.a(this,"V4_My_Space_Info");
    }


    /**
     * The title depends on the send type, and the type is also handed to each of the three item
     * listeners (video, camera, album), so whichever source is picked keeps the chosen target.
     */
    public void showPublishDialog(PsActivity.SendType type) {
        ActionSheet actionSheet = new ActionSheet(this, spaceLayout);
        if (type == PsActivity.SendType.SEND_TYPE_HALL) {
            actionSheet.setTitle("发私密相片到大厅");
        } else {
            actionSheet.setTitle("发公开相片");
        }

        actionSheet.addItem(getString(R.string.hall_camera_button_alert_video), new MySpaceRecordVideoClickListener(this, type));
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_camera), new MySpaceCameraClickListener(this, type));
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_album), new MySpaceAlbumClickListener(this, type));
        actionSheet.show();
    }

    /**
     * 单击事件
     */
    @Override
    public void onClick(View v) {
        // Covers the three views whose click listener is this activity in initViews.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.space_cover_image:
                startActivity(new Intent(this, MySpaceCoverActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.space_avatar_image:
                startActivity(new Intent(this, MyProfileActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.space_change_signature_btn:
                openSignatureEditor();
                break;
        }
    }


    public void onClickViewExpiredPhoto(View v) {
        startActivity(new Intent(this, MySpaceExpiredActivity.class));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private class ProfileChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a Handler, so onReceive runs on the main thread and can update
            // the header views directly.
            LogUtils.logDebug("MySpaceActivity", " ProfileBroadCast");
            updateProfile();
        }

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The header takes position 0, so the last letter's list position equals the adapter
        // count. For example, a header plus 10 letters spans positions 0 to 10, and
        // visibleLastIndex 10 equals count 10.
        int lastIndex = messageAdapter.getCount();

        LogUtils.logDebug("MySpaceActivity", "on ScrollStateChanged lastIndex: " + lastIndex);
        //当滚动停止状态是屏幕停止滚动时，并且可见的最后一条的序号是数据总数，开始加载下一页
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {

            LogUtils.logDebug("MySpaceActivity", "on ScrollStateChanged loadNextPage");
            if (messageAdapter.hasMore()) {
                // Posted to the main thread's queue, so it runs after the current scroll callback
                // returns, and only while the adapter reports more pages.
                handler.post(new FooterAttachRunnable(this));
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        LogUtils.logDebug("MySpaceActivity", "on Scroll firstVisibleItem"+firstVisibleItem+" visibleItemCount"+visibleItemCount+" totalItemCount"+totalItemCount);
        // Example: first visible item 5 with 4 rows visible gives a last visible index of 5 + 4 -
        // 1 = 8.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;


        LogUtils.logDebug("MySpaceActivity", "on Scroll visibleLastIndex "+visibleLastIndex);

    }

    @Override
    public void onWatchStart(SquareLetterView letterView) {

    }

    @Override
    public void onWatchEnd(SquareLetterView letterView) {

    }

    @Override
    public void onWatchUpdate(SquareLetterView letterView) {

        // The cell that was watched is removed from the private list and the list redrawn; then
        // the private photo count label is refreshed from the stored profile.
        messageAdapter.removeCell(letterView);
        messageAdapter.notifyDataSetChanged();

        activityHelper.addImages(-1);

        UserInfo user = accountManager.getProfile();
        imageCountLabel.setText(String.format("私密相片(%d张)", user.imageCount));
    }


    @Override
    public void onLoaded(boolean success,boolean hasMore) {
        // The loading footer is removed after every page result, whether the load succeeded or
        // not.
        listView.removeFooterView(loadingFooter);
        if (hasMore && expiredFooter == null) {
            cancelNotificationIfNeeded();
        }
        if (messageAdapter.getCount()<=1) {
        }

    }

    @Override
    public void onActionClick() {

        // The add button of the private photos opens the publish sheet for the hall.
        showPublishDialog(PsActivity.SendType.SEND_TYPE_HALL);
    }

    class PublicImageAdapter extends ViewTypeListAdapter<Photo> {
        final MySpaceActivity activity = MySpaceActivity.this;
        ArrayList<Photo> items2 = new ArrayList<Photo>();
        private SpaceManager photoLoader;
        public PublicImageAdapter(Context context) {
            super(context);
            photoLoader = new SpaceManager(context);
            photoLoader.loadPublicPhotos("", new SpaceListCallback(this,MySpaceActivity.this));
        }

        @Override
        public void replaceAll(List<Photo> items) {
            // The list is copied so that inserting the add cell does not change the caller's list,
            // which is items2 when called from add.
            List<Photo> newItems = new ArrayList<Photo>();
            for (Photo item:items) {
                newItems.add(item);
            }

            // The count is taken before the add cell is inserted. For example, 5 photos become 6
            // cells with count 5, while 8 or more photos get no add cell at all.
            int count = newItems.size();
            // fewer than 8 photos: put the "add photo" cell first
            if (newItems.size()<8) {
                Photo item = new Photo();
                item.id = "*************";
                newItems.add(0,item);
            }

            super.replaceAll(newItems);
            // PublicCountUpdater receives the photo count without the add cell and runs 200 ms
            // later on the activity's handler.
            handler.postDelayed(new PublicCountUpdater(this,count), 200);
        }
        /**
         * Returns the list that add puts new photos in front of.
         */
        public ArrayList<Photo> getItems() {
            return items2;
        }

        @Override
        public void add(Photo photo) {
            // New photos go to the front, so the newest is shown first, after the add cell.
            items2.add(0, photo);
            replaceAll(items2);
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a photo or video cell and type 1 is the add cell.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            String photoId = getItem(position).id;
            // The add cell is recognised only by this sentinel id, which replaceAll gives it.
            if ("*************".equals(photoId)) {
                return 1;
            }else {
                return 0;
            }

        }

        @Override
        protected View createView(Context context, ViewGroup parent,
                                  int position) {
            int width = ScreenUtils.getScreenSize((Activity)context).x;
            int padding = ScreenUtils.dpToPx(context.getResources(), 2);
            // Four square cells per row. For example, a 1080 px wide screen at 3x density gives 2
            // dp = 6 px and (1080 - 12) / 4 = 267 px cells.
            int cellWidth = (width-padding*2)/4;
            View view=null;
            if (getItemViewType(position)==1) {
                // The add cell is built in code: a padded, centred LinearLayout holding a
                // full-size dashed-border ImageButton whose clicks go to AddPublicPhotoListener.
                LinearLayout freeView = new LinearLayout(context);
                AbsListView.LayoutParams ps = new AbsListView.LayoutParams(cellWidth, cellWidth);
                freeView.setPadding(padding, padding, padding, padding);
                freeView.setLayoutParams(ps);
                freeView.setGravity(Gravity.CENTER);
                ImageButton addButton = new ImageButton(context);
                addButton.setImageResource(R.drawable.space_icon_add_public_photos);
                addButton.setBackgroundResource(R.drawable.space_add_image_dash_border);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                addButton.setLayoutParams(lp);
                addButton.setOnClickListener(new AddPublicPhotoListener(this));
                freeView.addView(addButton);

                view = freeView;
            }else {
                // Photo cells are inflated, forced to square cell size and given a holder, which
                // is stored under the R.id.view_holder tag key that bindView reads.
                view = inflate2(R.layout.activity_space_public_gridview_item, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellWidth));
                ImageViewHolder holder = new ImageViewHolder();
                holder.image = (ImageView)view.findViewById(R.id.image);
                holder.videoIcon = (ImageView)view.findViewById(R.id.video_icon);
                view.setTag(R.id.view_holder, holder);
            }


            return view;

        }

        @Override
        protected void bindView(View view, Context context, Photo photo,
                                final int position) {
            LogUtils.logDebug("MySpaceActivity", "bindView: " + photo);
            LogUtils.logDebug("MySpaceActivity", "bindView position: " + position);

            // The add cell has no data to bind, so only photo cells are filled in.
            if (getItemViewType(position)!=1) {
                ImageViewHolder holder = (ImageViewHolder)view.getTag(R.id.view_holder);

                // The video badge follows photo.isVideo, and the image is loaded by photo id with
                // a callback that holds this cell's holder.
                if (photo.isVideo()) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                }else {
                    holder.videoIcon.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayPublicPhoto(context, photo.id, holder.image, new SpaceImageLoadCallback(this,holder));
            }



        }


        class ImageViewHolder
        {

            public ImageView image;
            public ImageView videoIcon;

            private ImageViewHolder() {}
        }
    }


    final void updateGridHeight() {
        int screenWidth = ScreenUtils.getScreenSize(this).x;
        int padding = ScreenUtils.dpToPx(getResources(), 2);
        // Rows are the item count divided by 4 and rounded up, and each row is a quarter of the
        // screen width high. For example, with 6 items on a 1080 px screen that is 2 rows of 270
        // px, so 540 px; an empty adapter still gets one row.
        int itemCount = (int)Math.ceil(publicImageAdapter.getCount()/4.0f);
        int newHeight = (int)(screenWidth/4.0f)*Math.max(itemCount, 1);
        ViewGroup.LayoutParams lp = publicImagesGrid.getLayoutParams();
        lp.height = newHeight;
        publicImagesGrid.setLayoutParams(lp);
    }

    @Override
    public void onBackPressed() {
        // The storage directory is cleared before the default back handling finishes the activity.
        StoragePaths.deleteRecursively(StoragePaths.mySpaceDir);
        super.onBackPressed();
    }
}

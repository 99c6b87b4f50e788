/*
 * Binds SquareLetter items into rows of the friend-moments list layout; each row reports that a
 * user posted a private photo or video to their space. createView inflates the row once and caches
 * its child views in a FriendViewHolder stored as the view's tag, and bindView reads that tag back
 * and fills every view from one item. The thumbnail arrives later through
 * FriendMomentsImageCallback, which holds the same holder. Each bind sets the visibility of every
 * toggled view, because rows are reused and would otherwise keep the previous item's state.
 */
package com.melvolix.poppy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.widget.RoundRectImageView;

public class FriendMomentsAdapter extends ViewTypeListAdapter<SquareLetter> {

    /**
     * Supplies the current profile whose kid decides whether a row belongs to the signed-in user.
     */
    private UserManager session;
    /**
     * Shared settings instance; its positionAvailable flag is read on every bind to hide or show
     * distance.
     */
    private AppSettings appConfig;

    public FriendMomentsAdapter(Context context) {
        super(context);
        this.session = new UserManager(context);
        this.appConfig = AppSettings.getInstance(context);
    }

    @Override
    protected View createView(Context context, ViewGroup parent, int viewType) {
        // Runs only for new rows; the holder set as tag lets bindView skip the findViewById
        // lookups on reused rows.
        View root = inflate2(R.layout.activity_discover_friendmoments_layout_item, parent, false);
        FriendViewHolder holder = new FriendViewHolder();
        holder.distance = (TextView) root.findViewById(R.id.distance_textview);
        holder.distanceImage = (ImageView)root.findViewById(R.id.distance_image);
        holder.time = (TextView) root.findViewById(R.id.time);
        holder.avatar = (RoundRectImageView) root.findViewById(R.id.avatar);
        holder.nickname = (TextView) root.findViewById(R.id.nickname);
        holder.auth = (ImageView) root.findViewById(R.id.auth);
        holder.info = (TextView) root.findViewById(R.id.info);
        holder.nickname = (TextView) root.findViewById(R.id.nickname);
        holder.go = (TextView) root.findViewById(R.id.go);
        holder.gender = (ImageView) root.findViewById(R.id.gender);
        holder.image = (ImageView) root.findViewById(R.id.image);
        holder.messageVideoIcon = (ImageView) root.findViewById(R.id.message_video_icon);
        root.setTag(holder);
        return root;
    }

    @Override
    protected void bindView(View view, Context context, SquareLetter event, int category) {
        // The tag must be the FriendViewHolder from createView, so only views made by this adapter
        // can be bound here.
        FriendViewHolder holder = (FriendViewHolder) view.getTag();

        holder.nickname.setText(event.nickname);
        ImageLoader.getInstance().displayImageWithPlaceholder(context, ScreenUtils.getImageUrl(event.avatar),
                holder.avatar, R.drawable.general_icon_avatar_default);

        // Only the exact string "0" selects the female icon; any other value, null included, shows
        // the male icon.
        if ("0".equals(event.longText)) {
            holder.gender.setImageDrawable(context.getResources().getDrawable(R.drawable.general_icon_female));
        } else {
            holder.gender.setImageDrawable(context.getResources().getDrawable(R.drawable.general_icon_male));
        }

        // The numeric kid is turned into text before comparing, e.g. kid 42 becomes "42" and
        // matches a profile kid of "42".
        boolean isSelf = (event.kid + "").equals(session.getProfile().kid);

        // The auth badge follows the deleted flag: true shows it, false removes it from layout.
        if (event.deleted) {
            holder.auth.setVisibility(View.VISIBLE);
        } else {
            holder.auth.setVisibility(View.GONE);
        }

        // The "datetime" text is parsed to milliseconds, which formatTime takes.
        long createdAt = ScreenUtils.parseMillis(event.shortText);
        String timeRef = ScreenUtils.formatTime(createdAt);
        holder.time.setText(timeRef);

        // A zero index, or no position permission in settings, hides both the distance text and
        // its icon; otherwise index 5 renders as "<5km".
        if (event.index == 0 || !appConfig.positionAvailable) {
            holder.distance.setVisibility(View.GONE);
            holder.distanceImage.setVisibility(View.GONE);
        } else {
            holder.distance.setText("<" + String.format("%dkm", event.index));
            holder.distance.setVisibility(View.VISIBLE);
            holder.distanceImage.setVisibility(View.VISIBLE);
        }

        String message;
        // isSpecialType picks the video wording and shows the play overlay; every other item gets
        // the photo wording with the overlay removed.
        if (event.isSpecialType()) {
            message = "在空间发布了一段私密视频";
            holder.messageVideoIcon.setVisibility(View.VISIBLE);
        } else {
            message = "在空间发布了一张私密相片";
            holder.messageVideoIcon.setVisibility(View.GONE);
        }

        holder.info.setText(message);
        // Every item of this adapter has a thumbnail, so the image is always made visible.
        holder.image.setVisibility(View.VISIBLE);
        String actionMessage = "去空间看看";
        if (isSelf) {
            actionMessage = "进入我的空间";
        }
        holder.go.setText(actionMessage);

        // The owner id is passed as text; the result is applied later by the callback, which crops
        // it to 75 by 75.
        ImageLoader.getInstance().displayPrivatePhoto(context, event.ownerId + "",
                holder.image, new FriendMomentsImageCallback(this, holder));
    }

    /**
     * View cache for one row; its private constructor means only the adapter creates it.
     */
    static class FriendViewHolder {

        public TextView distance;
        public ImageView distanceImage;
        public TextView time;
        public RoundRectImageView avatar;
        public TextView nickname;
        public ImageView gender;
        public ImageView auth;
        public TextView info;
        public ImageView image;
        public TextView go;
        public ImageView messageVideoIcon;

        private FriendViewHolder() {}
    }
}

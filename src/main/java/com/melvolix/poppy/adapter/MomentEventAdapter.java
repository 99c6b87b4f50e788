/*
 * Binds MomentEvent items into the same row layout as the friend moments list, choosing the text,
 * thumbnail and action label from the event's numeric type. createView caches child views in a
 * MomentEventViewHolder tag, and bindView fills the shared parts (name, avatar, gender, badge,
 * time, distance) before a switch on the type. Private photo events load through
 * MomentEventImageCallback, which crops the result, and public photo events through
 * MomentEventPlainImageCallback, which shows it uncropped. The action label is built up in steps:
 * gender picks the wording, then the self check may override it.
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
import com.melvolix.poppy.model.MomentEvent;
import com.melvolix.poppy.widget.RoundRectImageView;

public class MomentEventAdapter extends ViewTypeListAdapter<MomentEvent> {

    /**
     * Read on each bind to compare the event's kid with the signed-in profile.
     */
    private UserManager session;
    /**
     * Its positionAvailable flag controls whether distance is shown at all.
     */
    private AppSettings appConfig;

    public MomentEventAdapter(Context context) {
        super(context);
        this.session = new UserManager(context);
        this.appConfig = AppSettings.getInstance(context);
    }

    @Override
    protected View createView(Context context, ViewGroup parent, int viewType) {
        // Reuses the friend moments row layout, so both adapters depend on the same view ids.
        View root = inflate2(R.layout.activity_discover_friendmoments_layout_item, parent, false);
        MomentEventViewHolder holder = new MomentEventViewHolder();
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
    protected void bindView(View view, Context context, MomentEvent event, int position) {
        // The tag is the holder set in createView; a view from elsewhere fails this cast.
        MomentEventViewHolder holder = (MomentEventViewHolder) view.getTag();

        holder.nickname.setText(event.nickname);
        ImageLoader.getInstance().displayImageWithPlaceholder(context, ScreenUtils.getImageUrl(event.avatar),
                holder.avatar, R.drawable.general_icon_avatar_default);

        // Default label for a male subject; the else branch swaps it for the female form.
        String actionMessage = "去和他聊聊";
        // Only gender 1 counts as male; 0, 2 or any other value takes the female icon and label.
        if (event.gender == 1) {
            holder.gender.setImageDrawable(context.getResources().getDrawable(R.drawable.general_icon_male));
        } else {
            actionMessage = "去和她聊聊";
            holder.gender.setImageDrawable(context.getResources().getDrawable(R.drawable.general_icon_female));
        }

        // Checked after gender so the self label replaces either gendered label, e.g. kid 7
        // matching profile kid "7".
        boolean isSelf = (event.kid + "").equals(session.getProfile().kid);
        if (isSelf) {
            actionMessage = "进入我的空间";
        }

        // Any non-zero realUser shows the badge.
        if (event.realUser == 0) {
            holder.auth.setVisibility(View.GONE);
        } else {
            holder.auth.setVisibility(View.VISIBLE);
        }

        // event.time is the server's time in seconds; formatTime takes milliseconds.
        String timeRef = ScreenUtils.formatTime(event.time * 1000L);
        holder.time.setText(timeRef);

        // distanceLevel 0 or disabled positioning hides distance; level 3 shows "<3km".
        if (event.distanceLevel == 0 || !appConfig.positionAvailable) {
            holder.distance.setVisibility(View.GONE);
            holder.distanceImage.setVisibility(View.GONE);
        } else {
            holder.distance.setText("<" + String.format("%dkm", event.distanceLevel));
            holder.distance.setVisibility(View.VISIBLE);
            holder.distanceImage.setVisibility(View.VISIBLE);
        }

        String message;
        // Text-only types (1001, 1002, 1011, 1012) hide the thumbnail and video overlay; photo
        // types 1101 and 1102 show the thumbnail and start a load.
        switch(event.type) {
            case 1001:
                message = "魅力值升级";
                holder.image.setVisibility(View.GONE);
                holder.messageVideoIcon.setVisibility(View.GONE);
                holder.go.setText(actionMessage);
                break;
            case 1002:
                message = "通过了真人认证";
                holder.image.setVisibility(View.GONE);
                holder.messageVideoIcon.setVisibility(View.GONE);
                holder.go.setText(actionMessage);
                break;
            case 1011:
                holder.image.setVisibility(View.GONE);
                holder.messageVideoIcon.setVisibility(View.GONE);
                // Only an exact empty string selects the removal wording; any other value is
                // appended after the update prefix.
                if ("".equals(event.signature)) {
                    message = "删掉了签名";
                } else {
                    message = "更新签名：" + event.signature;
                }
                holder.go.setText(actionMessage);
                break;
            case 1012:
                message = "更新了个人头像";
                holder.image.setVisibility(View.GONE);
                holder.messageVideoIcon.setVisibility(View.GONE);
                holder.go.setText(actionMessage);
                break;
            case 1101:
                // isVideo chooses the video wording and shows the overlay icon on top of the
                // thumbnail.
                if (event.isVideo()) {
                    message = "在空间发布了一段私密视频";
                    holder.messageVideoIcon.setVisibility(View.VISIBLE);
                } else {
                    message = "在空间发布了一张私密相片";
                    holder.messageVideoIcon.setVisibility(View.GONE);
                }
                holder.image.setVisibility(View.VISIBLE);
                // The owner sees the self label; other users get the visit-space label, regardless
                // of gender.
                if ((event.kid + "").equals(session.getProfile().kid)) {
                    holder.go.setText(actionMessage);
                } else {
                    holder.go.setText("去空间看看");
                }

                // Private images go through the cropping callback, which fits the bitmap to 75 by
                // 75.
                ImageLoader.getInstance().displayPrivatePhoto(context, event.imageId,
                        holder.image, new MomentEventImageCallback(this, holder));
                break;
            case 1102:
                if (event.isVideo()) {
                    message = "在空间中更新了一段公开视频";
                    holder.messageVideoIcon.setVisibility(View.VISIBLE);
                } else {
                    message = "在空间中更新了一张公开相片";
                    holder.messageVideoIcon.setVisibility(View.GONE);
                }
                holder.image.setVisibility(View.VISIBLE);

                if ((event.kid + "").equals(session.getProfile().kid)) {
                    holder.go.setText(actionMessage);
                } else {
                    holder.go.setText("去空间看看");
                }

                // Public images use the plain callback, which shows the bitmap at its loaded size.
                ImageLoader.getInstance().displayPublicPhoto(context, event.imageId,
                        holder.image, new MomentEventPlainImageCallback(this, holder));
                break;
            default:
                // unknown event types leave the info text untouched
                return;
        }
        // Reached only by the handled types, each of which assigns message first.
        holder.info.setText(message);
    }

    /**
     * Row view cache with the same fields as the friend moments holder; private constructor keeps
     * creation in the adapter.
     */
    static class MomentEventViewHolder {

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

        private MomentEventViewHolder() {}
    }
}

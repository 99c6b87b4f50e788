/*
 * Binds FriendInfo entries to list rows built from one layout: createView inflates a row and
 * caches its subviews in a FriendViewHolder stored as the view's tag, and bindView reads that
 * holder back to fill in the nickname, badges and avatar for one friend.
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
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.widget.RoundRectImageView;

public class FriendAdapter extends ViewTypeListAdapter<FriendInfo> {

	public FriendAdapter(Context c) {
		super(c);
	}

	@Override
	protected View createView(Context c, ViewGroup parent, int type) {
		View view = inflate2(R.layout.fragment_friend_layout_item, parent, false);
		FriendViewHolder holder = new FriendViewHolder();
		holder.avatar = (RoundRectImageView) view.findViewById(R.id.avatar);
		holder.nicknameText = (TextView) view.findViewById(R.id.nickname);
		holder.charmLevelIcon = (ImageView) view.findViewById(R.id.charmleveltypeiv);
		holder.genderIcon = (ImageView) view.findViewById(R.id.gender);
		holder.realUserIcon = (ImageView) view.findViewById(R.id.isRealUser);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View view, Context c, FriendInfo friend, int p) {
		FriendViewHolder holder = (FriendViewHolder) view.getTag();
		holder.nicknameText.setText(friend.nickname);
		String level = friend.charmType;
		// charmType must not be null; "silver" selects icon set 0, any other value set 1, both at
		// the friend's charmLevel.
		if (level.equals("silver")) {
			holder.charmLevelIcon.setImageResource(ScreenUtils.getCharmIcon(0, friend.charmLevel));
		} else {
			holder.charmLevelIcon.setImageResource(ScreenUtils.getCharmIcon(1, friend.charmLevel));
		}
		if (friend.isRealUser == 1) {
			holder.realUserIcon.setImageResource(R.drawable.general_icon_realmeverify);
		} else {
			// Cleared rather than left alone because rows are reused, and an earlier friend's
			// badge would otherwise stay visible.
			holder.realUserIcon.setImageDrawable(null);
		}
		// Only gender 1 shows the male icon; every other value, 0 included, shows the female one.
		if (friend.gender == 1) {
			holder.genderIcon.setImageResource(R.drawable.general_icon_male);
		} else {
			holder.genderIcon.setImageResource(R.drawable.general_icon_female);
		}
		// The default avatar drawable shows until the image at the resolved URL is displayed.
		ImageLoader.getInstance().displayImageWithPlaceholder(this.context, ScreenUtils.getImageUrl(friend.avatar), holder.avatar,
				R.drawable.general_icon_avatar_default);
	}

	public static class FriendViewHolder {
		public RoundRectImageView avatar;
		public TextView nicknameText;
		public ImageView charmLevelIcon;
		public ImageView genderIcon;
		public ImageView realUserIcon;
	}

}

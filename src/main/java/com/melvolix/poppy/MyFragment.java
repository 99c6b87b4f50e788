/*
 * Shows a summary of the current UserInfo and routes taps on its cells to other screens.
 * onCreateView binds the views and registers a receiver for the UPDATE_PROFILE_ACTION broadcast,
 * and that registration step also loads the profile field. refreshProfile writes that field onto
 * the views on each onResume and each broadcast, so onCreateView must first have run with a
 * non-null container. The receiver is registered on the host activity's context and unregistered
 * from the same context in onDestroy.
 */
package com.melvolix.poppy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.lib.BaseFragment;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.NotificationManager2;
import com.melvolix.poppy.model.UserInfo;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created and registered in registerProfileReceiver; onDestroy unregisters this same instance,
     * so it must not be replaced while registered.
     */
    private ProfileReceiver profileReceiver;
    /**
     * The host activity, captured in onCreateView; used to register the receiver, to build intents
     * and as the Activity passed to IntentLauncher.openMySpace.
     */
    private Context context;
    /**
     * The UserInfo that refreshProfile renders; set in registerProfileReceiver and reloaded by
     * ProfileReceiver before each redraw.
     */
    private UserInfo profile;
    private ImageView avatarImage;
    private ImageView genderImage;
    private ImageView charmImage;
    private ImageView authImage;
    private RelativeLayout bindView = null;
    private TextView nicknameLabel;
    private TextView usernameLabel;
    private TextView ageLabel;
    private ImageView constellationImage;
    private TextView imageCountLabel;
    private TextView notificationCountLabel;
    private ViewGroup privacyCell;
    private ViewGroup helpCell;
    private ViewGroup settingsCell;
    private ViewGroup spaceCell;
    private ViewGroup profileBox;
    private ViewGroup notifyCell;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.logDebug(TAG, "onCreateView");

        View view = null;
        // With a null container nothing is inflated, no views are bound, no receiver is registered
        // and null is returned.
        if (container != null) {
            view = inflater.inflate(R.layout.fragment_my, container, false);
            // context must be set before registerProfileReceiver, which both loads the profile
            // from it and registers on it.
            context = getActivity();
            spaceCell = (ViewGroup) view.findViewById(R.id.my_space_cell);
            helpCell = (ViewGroup) view.findViewById(R.id.my_help_cell);
            privacyCell = (ViewGroup) view.findViewById(R.id.my_privacy_cell);
            settingsCell = (ViewGroup) view.findViewById(R.id.my_settings_cell);
            profileBox = (ViewGroup) view.findViewById(R.id.my_profile_box);
            notifyCell = (ViewGroup) view.findViewById(R.id.my_notify_cell);
            avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
            genderImage = (ImageView) view.findViewById(R.id.gender_image);
            charmImage = (ImageView) view.findViewById(R.id.charm_image);
            authImage = (ImageView) view.findViewById(R.id.auth_me_image);
            bindView = (RelativeLayout) view.findViewById(R.id.rl_bind_view);
            nicknameLabel = (TextView) view.findViewById(R.id.nickname_label);
            usernameLabel = (TextView) view.findViewById(R.id.username_label);
            ageLabel = (TextView) view.findViewById(R.id.my_age_label);
            constellationImage = (ImageView) view.findViewById(R.id.constellation_label);
            imageCountLabel = (TextView) view.findViewById(R.id.image_count_label);
            notificationCountLabel = (TextView) view.findViewById(R.id.notification_count_label);

            privacyCell.setOnClickListener(this);
            settingsCell.setOnClickListener(this);
            profileBox.setOnClickListener(this);
            spaceCell.setOnClickListener(this);
            helpCell.setOnClickListener(this);
            notifyCell.setOnClickListener(this);
            bindView.setOnClickListener(this);

            // Registered last, after every view is bound, because a broadcast triggers
            // refreshProfile, which writes to all these views.
            registerProfileReceiver();
        }

        return view;
    }

    @Override
    public void onResume() {
        // Redrawn each time the fragment resumes, so profile changes made while it was paused show
        // up.
        refreshProfile();
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebug("MyFragment", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters from the same context the receiver was registered on in onCreateView.
        context.unregisterReceiver(profileReceiver);
    }

    /**
     * The profile is loaded before the receiver exists, so it is present before any broadcast or
     * onResume calls refreshProfile.
     */
    private void registerProfileReceiver() {
        profile = UserInfo.getInstance(context);

        profileReceiver = new ProfileReceiver();
        context.registerReceiver(profileReceiver, new IntentFilter("com.melvolix.poppy.UPDATE_PROFILE_ACTION"));
    }

    /**
     * Every view is set on each call, in both branches of each check, so the method can run
     * repeatedly as the data changes.
     */
    private void refreshProfile() {
        nicknameLabel.setText(profile.nickname);

        // A null or empty username shows a placeholder line; otherwise the label gets a prefix, so
        // username abc shows as 账号：abc.
        if (profile.username == null || profile.username.isEmpty()) {
            usernameLabel.setText("还没有设置账号");
        } else {
            usernameLabel.setText("账号：" + profile.username);
        }

        // A gender of 0 picks the female icon, and any other value picks the male one.
        if (profile.gender == 0) {
            genderImage.setImageResource(R.drawable.general_icon_female);
        } else {
            genderImage.setImageResource(R.drawable.general_icon_male);
        }

        // The auth badge is visible only when realAuthStatus is 4; every other status hides it.
        if (profile.realAuthStatus == 4) {
            authImage.setVisibility(View.VISIBLE);
        } else {
            authImage.setVisibility(View.GONE);
        }

        // Only the exact string silver selects icon set 0; any other charm type uses set 1, and
        // charmLevel picks the icon within the set.
        if (profile.charmType.equals("silver")) {
            charmImage.setImageResource(ScreenUtils.getCharmIcon(0, profile.charmLevel));
        } else {
            charmImage.setImageResource(ScreenUtils.getCharmIcon(1, profile.charmLevel));
        }

        // A constellation of 0 hides the image; any other value shows the icon that ScreenUtils
        // returns for it.
        if (profile.constellation == 0) {
            constellationImage.setVisibility(View.GONE);
        } else {
            constellationImage.setVisibility(View.VISIBLE);
            constellationImage.setImageResource(ScreenUtils.getConstellationIcon(profile.constellation));
        }

        // The bind-phone row shows only while hasPhone is false and is hidden once it returns
        // true.
        if (profile.hasPhone()) {
            bindView.setVisibility(View.GONE);
        } else {
            bindView.setVisibility(View.VISIBLE);
        }

        // Both counts use plain concatenation; for example, 12 images gives 12张相片.
        imageCountLabel.setText(profile.imageCount + "张相片");
        notificationCountLabel.setText(NotificationManager2.getUnreadCount() + "条未读");

        // The default avatar is set before displayImage, so the view holds the default rather than
        // a previous picture until that call replaces it.
        avatarImage.setImageResource(R.drawable.general_icon_avatar_default);
        // A zero or negative age hides the label; for example, age 23 shows as 23岁.
        if (profile.age <= 0) {
            ageLabel.setVisibility(View.GONE);
        } else {
            ageLabel.setVisibility(View.VISIBLE);
            ageLabel.setText(String.format("%d岁", profile.age));
        }

        ImageLoader.getInstance().displayImage(context, ScreenUtils.getImageUrl(profile.avatar), avatarImage);
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        // Screens opened here with startActivity are followed by the slide-in-from-right
        // transition on the host activity, while the space and notification cells go through
        // IntentLauncher with no transition set here.
        switch (view.getId()) {
            case R.id.rl_bind_view:
                intent = new Intent(getActivity(), MyPhoneBindActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.my_profile_box:
                intent = new Intent(context, MyProfileActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.my_space_cell:
                IntentLauncher.openMySpace((Activity) context);
                break;

            case R.id.my_notify_cell:
                IntentLauncher.openNotifications(getActivity());
                break;

            case R.id.my_help_cell:
                intent = new Intent(context, AppHowtoActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.my_privacy_cell:
                intent = new Intent(context, MyPrivacyActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.my_settings_cell:
                intent = new Intent(context, MySettingsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            default:
                break;
        }
    }

    /**
     * Reloads UserInfo from the fragment's stored context rather than the broadcast's, then
     * redraws, so any new instance that getInstance returns replaces the old field.
     */
    private class ProfileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtils.logDebug(TAG, " ProfileBroadCast");
            profile = UserInfo.getInstance(MyFragment.this.context);
            refreshProfile();
        }
    }

}

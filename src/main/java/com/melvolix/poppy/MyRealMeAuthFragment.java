/*
 * Shows the real-name verification screen in one of five states and drives the steps within it.
 * The state and optional server info given to the constructor pick a layout in onCreateView, plus
 * a show method that fills that layout and wires its buttons to onClick. In the AUTH state the
 * user shoots three photos: onClick records the slot, launchCamera has the camera write a file,
 * onActivityResult decodes the file into images and deletes it, and submitAuth passes all three to
 * the activity. The code, slot and photos are written by AuthStore in onSaveInstanceState and read
 * back in onCreate.
 */
package com.melvolix.poppy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.BaseFragment;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.RealUserVerifier.VerifyStatus;
import com.melvolix.poppy.model.UserInfo;

public class MyRealMeAuthFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so all instances share it. The two-argument constructor sets it, and a fragment
     * later built with the no-argument constructor sees the last value set.
     */
    private static VerifyStatus authState;

    private View rootView;

    /**
     * Static path of the file the camera is asked to write; the 3010 result branch decodes the
     * shot from this path.
     */
    private static String imagePath = "";
    /**
     * File for the pending capture; it is deleted once its bitmap is held in images.
     */
    private File captureFile;

    MyRealMeActivity activity;
    private AuthStore authStore;

    /**
     * One slot per required photo: indexes 0, 1 and 2 match the three take buttons, and null means
     * that photo has not been taken yet.
     */
    private Bitmap[] images = new Bitmap[3];
    /**
     * Slot that the next camera result fills; onClick sets it before the camera starts.
     */
    private int imageIndex = 0;
    /**
     * Empty until it is fetched or restored; showAuthState requests a code only while this is
     * empty.
     */
    String authCode = "";
    /**
     * Server flags and timestamp. It is null with the no-argument constructor, and the show
     * methods then treat every requirement as met and use the current time.
     */
    private JSONObject authInfo;

    public MyRealMeAuthFragment() {
    }

    public MyRealMeAuthFragment(VerifyStatus authState, JSONObject authInfo) {
        this.authState = authState;
        this.authInfo = authInfo;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires this fragment to be hosted by MyRealMeActivity.
        activity = (MyRealMeActivity) getActivity();
        // Constructing the store reads the saved preferences and then clears them, so the snapshot
        // is consumed here whatever the state is.
        authStore = new AuthStore(activity);

        // Only the AUTH state takes over the restored code, slot and photos; in other states they
        // are dropped.
        if (authState == VerifyStatus.AUTH) {
            imageIndex = authStore.index;
            authCode = authStore.code;
            images = authStore.images;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_my_realme_unauth_layout, null);

        // Each branch swaps rootView for its state's layout before the matching show method calls
        // findViewById on it. A null or unmatched state keeps the unauthorized layout with no
        // buttons wired.
        if (authState == VerifyStatus.UN_AUTHORIZED) {
            rootView = inflater.inflate(R.layout.fragment_my_realme_unauth_layout, null);
            showUnauthState();
        } else if (authState == VerifyStatus.AUTHING) {
            rootView = inflater.inflate(R.layout.fragment_my_realme_authing_layout, null);
            showAuthingState();
        } else if (authState == VerifyStatus.AUTH) {
            rootView = inflater.inflate(R.layout.fragment_my_realme_auth_layout, null);
            showAuthState();
        } else if (authState == VerifyStatus.FAILED) {
            rootView = inflater.inflate(R.layout.fragment_my_realme_failed_layout, null);
            showFailedState();
        } else if (authState == VerifyStatus.SUCCESS) {
            rootView = inflater.inflate(R.layout.fragment_my_realme_auth_done_layout, null);
            showSuccessState();
        }

        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persists the current progress so that a recreated fragment restores it in onCreate;
        // authStore is set in onCreate.
        authStore.save(activity, authCode, imageIndex, images);
    }

    //--------------------------------------------------------
    // 未认证
    //--------------------------------------------------------
    private void showUnauthState() {


        // Starts disabled and is enabled at the end only when all three requirements pass.
        Button authBeginBtn = (Button) rootView.findViewById(R.id.begin_auth_btn);
        authBeginBtn.setEnabled(false);
        authBeginBtn.setOnClickListener(this);

        ImageView setAvatarImage = (ImageView) rootView.findViewById(R.id.realme_unauth_set_avatar);
        ImageView uploadImageImage = (ImageView) rootView.findViewById(R.id.realme_unauth_space_image);
        ImageView bindPhoneImage = (ImageView) rootView.findViewById(R.id.realme_unauth_bind_phone);

        boolean avatarValid = true;
        boolean imageValid = true;
        boolean phoneValid = true;
        // optInt returns 0 for a missing key, so only a value of exactly 1 passes. For example,
        // avatar 1, image 0 and phone 1 greys the photo tick and leaves the button disabled.
        if (authInfo != null) {
            avatarValid = authInfo.optInt("avatar") == 1;
            imageValid = authInfo.optInt("image") == 1;
            phoneValid = authInfo.optInt("phone") == 1;
        }

        if (avatarValid) {
            setAvatarImage.setImageResource(R.drawable.general_icon_tick);
        } else {
            setAvatarImage.setImageResource(R.drawable.general_icon_tick_gray);
        }

        if (imageValid) {
            uploadImageImage.setImageResource(R.drawable.general_icon_tick);
        } else {
            uploadImageImage.setImageResource(R.drawable.general_icon_tick_gray);
        }

        if (phoneValid) {
            bindPhoneImage.setImageResource(R.drawable.general_icon_tick);
        } else {
            bindPhoneImage.setImageResource(R.drawable.general_icon_tick_gray);
        }

        if (phoneValid && imageValid && avatarValid) {
            authBeginBtn.setEnabled(true);
        }
    }


    //--------------------------------------------------------
    // 用户认证状态
    //--------------------------------------------------------
    private void showAuthState() {

        TextView authCodeLabel1 = (TextView) rootView.findViewById(R.id.realme_auth_code_string);
        TextView authCodeLabel2 = (TextView) rootView.findViewById(R.id.realme_auth_code_string2);
        TextView usernameLabel = (TextView) rootView.findViewById(R.id.realme_auth_username);

        ImageView take1Btn = (ImageView) rootView.findViewById(R.id.realme_auth_take_1);
        ImageView take2Btn = (ImageView) rootView.findViewById(R.id.realme_auth_take_2);
        ImageView take3Btn = (ImageView) rootView.findViewById(R.id.realme_auth_take_3);
        Button submitBtn = (Button) rootView.findViewById(R.id.realme_auth_submit);

        take1Btn.setOnClickListener(this);
        take2Btn.setOnClickListener(this);
        take3Btn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // Photos restored in onCreate replace the take buttons' default images.
        if (images[0] != null) {
            take1Btn.setImageBitmap(images[0]);
        }
        if (images[1] != null) {
            take2Btn.setImageBitmap(images[1]);
        }
        if (images[2] != null) {
            take3Btn.setImageBitmap(images[2]);
        }

        UserInfo user = UserInfo.getInstance(activity);
        usernameLabel.setText(user.username);

        // 认证码
        if (!TextUtils.isEmpty(authCode)) {
            // A code restored or fetched earlier is shown as is, with no new request.
            authCodeLabel1.setText(authCode);
            authCodeLabel2.setText(authCode);
        } else {
            // With no code yet, one is requested; AuthCodeCallback stores it in authCode and fills
            // both labels when it arrives.
            activity.submitIdentity(new AuthCodeCallback(this, authCodeLabel1, authCodeLabel2));
        }
    }


    //--------------------------------------------------------
    // 认证申请审核中
    //--------------------------------------------------------
    private void showAuthingState() {

        // The server timestamp is in seconds and is multiplied by 1000 for Date, so 86400 becomes
        // 86400000 ms. Without authInfo the current time is used, and a missing key gives 0.
        long datetime = (authInfo == null) ? new Date().getTime() : (authInfo.optLong("datetime")) * 1000;

        TextView infoLabel = (TextView) rootView.findViewById(R.id.realme_authing_desc);

        Button unauthBtn = (Button) rootView.findViewById(R.id.realme_authing_revoke);
        unauthBtn.setOnClickListener(this);

        // SimpleDateFormat uses the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        infoLabel.setText(String.format("你已经与%s提交了认证申请。", sdf.format(new Date(datetime))));
    }


    //--------------------------------------------------------
    // 认证失败
    //--------------------------------------------------------
    private void showFailedState() {

        // Same seconds-to-milliseconds rule and fallbacks as in showAuthingState.
        long datetime = (authInfo == null) ? new Date().getTime() : (authInfo.optLong("datetime")) * 1000;

        TextView infoLabel = (TextView) rootView.findViewById(R.id.realme_auth_failed_desc);

        Button unauthBtn = (Button) rootView.findViewById(R.id.realme_auth_failed_reauth);
        unauthBtn.setOnClickListener(this);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        infoLabel.setText(String.format("很抱歉地通知你，你于%s提交的认证申请没有通过。原因可能如下：", sdf.format(new Date(datetime))));
    }

    //--------------------------------------------------------
    // 认证成功
    //--------------------------------------------------------
    private void showSuccessState() {

        // The button leads to confirmCancel, so cancelAuth runs only after the dialog is
        // confirmed.
        Button cancelBtn = (Button) rootView.findViewById(R.id.realme_auth_cancel);

        cancelBtn.setOnClickListener(this);
    }


    private String createImageFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quotes make IMG_ literal text, so a name is IMG_ followed by 14 digits from year to
        // second, then .jpg. Two shots within the same second get the same name.
        String imageFileName = "'IMG_'yyyyMMddHHmmss";  //set filename
        SimpleDateFormat sdf = new SimpleDateFormat(imageFileName);
        return sdf.format(date) + ".jpg";
    }

    private void launchCamera() {
        // Any exception from building the path or starting the camera is printed, and no capture
        // starts.
        try {
            File root = new File(AppUtils.getStorageDir(activity));
            captureFile = new File(root, createImageFileName());
            imagePath = captureFile.getAbsolutePath();

            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE", null);
            // EXTRA_OUTPUT has the camera write the full image to captureFile. Request code 3010
            // routes the result to the branch that decodes from that file.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            startActivityForResult(getImageByCamera, 3010);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, and so is every state other than AUTH.
        if (resultCode == Activity.RESULT_OK) {

            if (authState == VerifyStatus.AUTH) {

                switch (requestCode) {

                    case 3010: // 拍摄
                    {
                        File imgFile = new File(imagePath);
                        // Decodes a downsampled bitmap from the static imagePath rather than from
                        // captureFile.
                        Bitmap image = BitmapUtils.decodeSampledBitmap(imagePath);

                        setCapturedImage(image);
                        break;
                    }

                    case 3011:
                    {
                        // This branch takes the bitmap from the intent's data extra instead of a
                        // file, then fills the current slot and thumbnail the same way
                        // setCapturedImage does.
                        Bitmap imageCanvas = data.getParcelableExtra("data");

                        images[imageIndex] = imageCanvas;

                        // 显示图片
                        if (imageIndex == 0) {
                            ImageView take1Btn = (ImageView) rootView.findViewById(R.id.realme_auth_take_1);
                            take1Btn.setImageBitmap(imageCanvas);
                        }
                        if (imageIndex == 1) {
                            ImageView take2Btn = (ImageView) rootView.findViewById(R.id.realme_auth_take_2);
                            take2Btn.setImageBitmap(imageCanvas);
                        }
                        if (imageIndex == 2) {
                            ImageView take3Btn = (ImageView) rootView.findViewById(R.id.realme_auth_take_3);
                            take3Btn.setImageBitmap(imageCanvas);
                        }
                        // 删除拍摄的原图
                        if (captureFile != null && captureFile.exists()) {
                            // The file is removed even though this bitmap came from the intent, so
                            // no capture file is left behind.
                            captureFile.delete();
                        }

                        break;
                    }
                }
            }
        }
    }

    // Display the captured image
    private void setCapturedImage(Bitmap bitmap) {

        // The slot was set by the take button that started the capture. For example, tapping
        // take_2 sets 1, which fills images[1] and the second thumbnail.
        images[imageIndex] = bitmap;

        // 显示图片
        if (imageIndex == 0) {
            ImageView take1Btn = (ImageView) rootView.findViewById(R.id.realme_auth_take_1);
            take1Btn.setImageBitmap(bitmap);
        }
        if (imageIndex == 1) {
            ImageView take2Btn = (ImageView) rootView.findViewById(R.id.realme_auth_take_2);
            take2Btn.setImageBitmap(bitmap);
        }
        if (imageIndex == 2) {
            ImageView take3Btn = (ImageView) rootView.findViewById(R.id.realme_auth_take_3);
            take3Btn.setImageBitmap(bitmap);
        }

        // 删除拍摄的原图
        if (captureFile != null && captureFile.exists()) {
            // The bitmap is now kept in memory and persisted by AuthStore as Base64, so the
            // camera's file is no longer needed.
            captureFile.delete();
        }
    }

    private void submitAuth() {

        // 确保3个图片都OK
        for (int i = 0; i < images.length; i++) {
            // All three slots must be filled; the first empty slot shows a toast and stops the
            // submission.
            if (images[i] == null) {
                showToast("至少要拍3张照片");
                return;
            }
        }

        activity.submitImages(images);
    }


    private void confirmRevoke() {

        DialogHelper dialogHelper = new DialogHelper(activity);
        // Confirming runs RevokeConfirmListener, which calls the activity's revokeAuth; no
        // listener is passed for the cancel button.
        dialogHelper.showOkCancelDialog("提醒", "你确定要撤销申请吗？",
                new RevokeConfirmListener(this), null);
    }

    private void confirmCancel() {

        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.showOkCancelDialog("提醒", "你确定要取消认证吗？",
                new CancelAuthListener(this), null);
    }

    //-------------------------------------------------
    // 页面元素的事件响应
    //-------------------------------------------------
    @Override
    public void onClick(View v) {

        // Buttons from every state layout share this handler and are told apart by view id.
        switch (v.getId()) {


            case R.id.realme_auth_cancel: {

                confirmCancel();
                break;
            }

            case R.id.realme_auth_take_1: {

                // The slot must be set before launchCamera so that onActivityResult fills the
                // right slot.
                imageIndex = 0;
                launchCamera();

                break;
            }

            case R.id.realme_auth_take_2: {

                imageIndex = 1;
                launchCamera();

                break;
            }

            case R.id.realme_auth_take_3: {

                imageIndex = 2;
                launchCamera();

                break;
            }

            case R.id.realme_auth_submit: {

                submitAuth();

                break;
            }

            case R.id.realme_authing_revoke: {

                confirmRevoke();
                break;
            }

            case R.id.realme_auth_failed_reauth: {

                activity.resetAuth();
                break;
            }

            case R.id.begin_auth_btn: {
                activity.startAuth();
                break;
            }
        }
    }

    /**
     * Keeps in-progress verification in private preferences under the keys code, index and image_0
     * to image_2, with photos stored as Base64 text.
     */
    private class AuthStore {
        public int index;
        public String code;
        public Bitmap[] images;

        public AuthStore(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.melvolix.poppy.AUTH_STORE", Context.MODE_PRIVATE);

            // Missing keys give an empty code, slot 0 and null photos.
            this.code = prefs.getString("code", "");
            this.index = prefs.getInt("index", 0);
            this.images = new Bitmap[3];

            for (int i = 0; i < images.length; i++) {
                String imageStr = prefs.getString("image_" + i, "");

                if (!TextUtils.isEmpty(imageStr)) {
                    this.images[i] = BitmapUtils.decodeBase64Bitmap(imageStr);
                    LogUtils.logDebug(TAG, "saved image index:" + i);
                }
            }

            // clear cached data
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing right after reading makes each saved snapshot usable once; the next
            // onSaveInstanceState writes a fresh one.
            editor.clear();
            editor.commit();
        }

        public void save(Context context, String code,
                         int index, Bitmap[] images) {

            LogUtils.logDebug(TAG, "save Camera Store");
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.melvolix.poppy.AUTH_STORE", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();

            // Only non-null photos are written, so empty slots stay absent and come back as null.
            for (int i = 0; i < images.length; i++) {
                Bitmap image = images[i];

                if (image != null) {
                    String imageStr = BitmapUtils.encodeBitmapToBase64(image);
                    editor.putString("image_" + i, imageStr);
                }
            }

            editor.putString("code", code);
            editor.putInt("index", index);
            // commit writes synchronously, so the data is stored before onSaveInstanceState
            // returns.
            editor.commit();
        }
    }
}

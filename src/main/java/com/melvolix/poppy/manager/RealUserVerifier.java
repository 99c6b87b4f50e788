/*
 * Drives real-user verification against a single endpoint, choosing the action with the "type"
 * parameter: status, authcode, upload, revoke or cancel. Each request gets its own callback.
 * Revoke and cancel share RevokeCallback, which resets the cached profile's realAuthStatus to 0 on
 * success, while UploadCallback sets it to 2; these match the AUTH and AUTHING positions of
 * VerifyStatus.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.model.UserInfo;

public class RealUserVerifier extends ContextHolder {

    /**
     * Both are package-visible so the callbacks can update and save the profile loaded once at
     * construction, then tell the UserManager it changed.
     */
    UserManager userStore;
    UserInfo userInfo;

    public enum VerifyStatus {
        AUTH,           // 0 - 未认证
        UN_AUTHORIZED,  // 1 - 未被授权
        AUTHING,        // 2 - 等待审核中
        FAILED,         // 3 - 审核未通过
        SUCCESS         // 4 - 认证成功
    }

    public RealUserVerifier(Context context) {
        super(context);
        this.userStore = new UserManager(context);
        this.userInfo = userStore.getProfile();
    }

    public void getVerifyStatus(ResultCallback listener) {
        ApiRequest request = ApiRequest.create(getContext(), "https://api.example/api/appsecure/real_user_verify.php", true);
        request.addParam("type", "status");
        request.requestString(new VerifyStatusCallback(this, listener));
    }

    public void requestAuthCode(ResultCallback listener) {
        ApiRequest request = ApiRequest.create(getContext(), "https://api.example/api/appsecure/real_user_verify.php", true);
        request.addParam("type", "authcode");
        request.requestString(new AuthCodeCallback(this, listener));
    }


    public void revokeVerification(ResultCallback listener) {
        sendVerifyRequest("revoke", listener);
    }


    public void cancelVerification(ResultCallback listener) {
        sendVerifyRequest("cancel", listener);
    }

    /**
     * Shared by revoke and cancel; only the type value differs between them.
     */
    private void sendVerifyRequest(String type, ResultCallback listener) {
        ApiRequest request = ApiRequest.create(getContext(), "https://api.example/api/appsecure/real_user_verify.php", true);
        request.addParam("type", type);
        request.requestString(new RevokeCallback(this, listener));
    }

    /**
     * Needs at least three bitmaps: indexes 0 to 2 are Base64-encoded into image_1 to image_3.
     * Extra bitmaps are ignored, and fewer than three throw ArrayIndexOutOfBoundsException.
     */
    public void uploadImages(Bitmap[] bitmaps, ResultCallback listener) {
        ApiRequest request = ApiRequest.create(getContext(), "https://api.example/api/appsecure/real_user_verify.php", true);
        request.addParam("type", "upload");
        String str1 = BitmapUtils.encodeBitmapToBase64(bitmaps[0]);
        String str2 = BitmapUtils.encodeBitmapToBase64(bitmaps[1]);
        String str3 = BitmapUtils.encodeBitmapToBase64(bitmaps[2]);
        request.addParam("image_1", str1);
        request.addParam("image_2", str2);
        request.addParam("image_3", str3);
        request.requestString(new UploadCallback(this, listener));
    }

}

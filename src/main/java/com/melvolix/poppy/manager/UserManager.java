/*
 * Owns the signed-in user's local state and the account requests that change it. Each request
 * method builds an ApiRequest, adds a type and its parameters, and hands it a callback class from
 * this package. Those callbacks write the shared profile through the package fields, save it, and
 * call back into notifyProfileUpdated or applyUserInfo here. Other methods keep small flags and
 * saved credentials in the Base and hall_user_info preference files, which logout clears.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.DesUtil;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.model.UserProfile;
import com.melvolix.social.AccessToken;

public class UserManager {
    /**
     * Process-wide rather than per instance; LoginCallback, OutsiteLoginCallback and
     * RegisterCallback set it to true after updating the profile, and logout does not change it.
     */
    public static boolean loggedIn = false;

    /**
     * Selects which linked login unbindAccount sends and UnbindCallback clears.
     */
    public static enum AccountType {
        SINA_WEIBO,
        TENCENT_QQ,
        MOBILE_PHONE
    }

    /**
     * Package-visible so the callbacks can use the context for broadcasts and token removal.
     */
    Context context;
    /**
     * The instance from UserInfo.getInstance; every callback mutates this object directly and then
     * calls its save.
     */
    UserInfo profile;

    public UserManager(Context applicationContext) {
        this.context = applicationContext;
        this.profile = UserInfo.getInstance(this.context);
    }

    /**
     * The broadcast carries no extras, so receivers must read the profile themselves; callers save
     * the profile before calling this.
     */
    public void notifyProfileUpdated() {
        Intent intent = new Intent("com.melvolix.poppy.UPDATE_PROFILE_ACTION");
        this.context.sendBroadcast(intent);
    }

    public UserInfo getProfile() {
        return this.profile;
    }

    /**
     * Sends type login with the credentials; on ret 100, LoginCallback fills the profile and
     * raises loggedIn.
     */
    public void login(String username, String password, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        request.addParam("type", "login");
        request.addParam("username", username);
        request.addParam("password", password);
        request.requestString(new LoginCallback(this, callback));
    }

    /**
     * Reads iwsv from Base with a default of 0, and any value below 51, including a missing key,
     * counts as old. setVersionFlag(false) stores 51 so this returns false, and
     * setVersionFlag(true) removes the key so it returns true again.
     */
    public boolean isOldVersion() {
        SharedPreferences pref = this.context.getSharedPreferences("Base", Context.MODE_PRIVATE);
        int iwsv = pref.getInt("iwsv", 0);
        return iwsv <= 0 || 51 > iwsv;
    }

    /**
     * Each page has its own key built from pageName, and a page that was never marked reads as
     * true. The flags live in Base, so logout resets every page to first-open.
     */
    public static boolean isFirstOpenPage(Context context, String pageName) {
        Context app = context.getApplicationContext();
        SharedPreferences pref = app.getSharedPreferences("Base", Context.MODE_PRIVATE);
        return pref.getBoolean("KEY_FIRST_OPEN_PAGE_" + pageName, true);
    }

    /**
     * commit writes synchronously, so an isFirstOpenPage call made right after this already reads
     * false.
     */
    public static void markFirstOpenPageDone(Context context, String pageName) {
        Context app = context.getApplicationContext();
        SharedPreferences pref = app.getSharedPreferences("Base", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("KEY_FIRST_OPEN_PAGE_" + pageName, false);
        editor.commit();
    }

    /**
     * false writes 51 and true deletes the key; isOldVersion describes how each state is read
     * back.
     */
    public void setVersionFlag(boolean opened) {
        SharedPreferences pref = this.context.getSharedPreferences("Base", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (!opened) {
            editor.putInt("iwsv", 51);
            editor.commit();
        } else {
            editor.remove("iwsv");
            editor.commit();
        }
    }

    /**
     * Maps the token's prefKey to a server type: qq stays qq, while weibo or any other key ends up
     * as sinaweibo, the starting value. expiresAt is turned into text by string concatenation.
     */
    public void loginWithThirdParty(AccessToken accessToken, ResultCallback callback) {
        String type = "sinaweibo";
        if (accessToken.prefKey.equals("qq")) {
            type = "qq";
        } else if (accessToken.prefKey.equals("weibo")) {
            type = "sinaweibo";
        }
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        request.addParam("type", type);
        request.addParam("uid", accessToken.uid);
        request.addParam("access_token", accessToken.accessToken);
        request.addParam("expires_time", accessToken.expiresAt + "");
        request.requestString(new OutsiteLoginCallback(this, callback));
    }

    /**
     * type register is added first, then every caller entry. The request itself is passed to
     * RegisterCallback so it can read these parameters back after success.
     */
    public void register(HashMap<String, String> params, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        request.addParam("type", "register");
        for (String key : params.keySet()) {
            request.addParam(key, params.get(key));
        }
        request.requestString(new RegisterCallback(this, request, callback));
    }

    /**
     * Same shape as register but with type outsite_register; OutsiteRegisterCallback receives the
     * request along with the caller's callback.
     */
    public void registerOutsite(HashMap<String, String> params, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        request.addParam("type", "outsite_register");
        for (String key : params.keySet()) {
            request.addParam(key, params.get(key));
        }
        request.requestString(new OutsiteRegisterCallback(this, request, callback));
    }

    /**
     * Same shape again with type upgrade, handing the request to AccountUpgradeCallback.
     */
    public void upgrade(HashMap<String, String> params, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        request.addParam("type", "upgrade");
        for (String key : params.keySet()) {
            request.addParam(key, params.get(key));
        }
        request.requestString(new AccountUpgradeCallback(this, request, callback));
    }

    /**
     * Fills every profile field from the reply's user object, which must be present. Missing
     * strings become empty and missing numbers 0 through optString and optInt. The exception is
     * birth_date, which defaults to 0000-00-00 so that calculateAge reads it as unknown. The
     * profile is saved before tokens and settings are handled.
     */
    void applyUserInfo(JSONObject data) {
        JSONObject userObj = data.optJSONObject("user");
        this.profile.kid = userObj.optString("kid");
        this.profile.username = userObj.optString("username", "");
        this.profile.nickname = userObj.optString("nickname");
        this.profile.avatar = userObj.optString("avatar", "");
        this.profile.spaceCoverUrl = userObj.optString("space_cover_url");
        this.profile.gender = userObj.optInt("gender");
        this.profile.constellation = userObj.optInt("constellation");
        this.profile.phoneNumber = userObj.optString("phoneNumber");
        this.profile.charmType = userObj.optString("charm_type");
        this.profile.charmLevel = userObj.optInt("charm_level");
        this.profile.charmPoint = userObj.optInt("charm_point");
        this.profile.charmNextLevelPoint = userObj.optInt("charm_point_next_level");
        this.profile.heartCount = userObj.optInt("heart");
        this.profile.flowerCount = userObj.optInt("flower");
        this.profile.imageCount = userObj.optInt("image");
        this.profile.browseCount = userObj.optInt("browse");
        this.profile.realAuthStatus = userObj.optInt("real_user_verify_status");
        this.profile.signature = userObj.optString("signature");
        this.profile.birthDate = userObj.optString("birth_date", "0000-00-00");
        this.profile.career = userObj.optString("career");
        this.profile.character = userObj.optString("character");
        this.profile.habit = userObj.optString("habit");
        this.profile.userState = UserInfo.UserState.USER_OK;
        this.profile.save();
        // Tokens are stored only when their object exists and is non-empty, so a reply without
        // them leaves any saved token in place.
        JSONObject qqObj = data.optJSONObject("qq");
        if (qqObj != null && qqObj.length() > 0) {
            String qq_uid = qqObj.optString("uid");
            String qq_access_token = qqObj.optString("access_token");
            String qq_expires_time = qqObj.optString("expires_time");
            new AccessToken(this.context, "qq", qq_uid, qq_access_token, qq_expires_time).save();
        }
        JSONObject weiboObj = data.optJSONObject("sinaweibo");
        if (weiboObj != null && weiboObj.length() > 0) {
            String weibo_uid = weiboObj.optString("uid");
            String weibo_access_token = weiboObj.optString("access_token");
            String weibo_expires_time = weiboObj.optString("expires_time");
            // Saved under weibo even though the reply key is sinaweibo; UnbindCallback removes
            // this same weibo key.
            new AccessToken(this.context, "weibo", weibo_uid, weibo_access_token, weibo_expires_time).save();
        }
        JSONObject settingsObj = data.optJSONObject("settings");
        if (settingsObj != null && settingsObj.length() > 0) {
            AppSettings settings = AppSettings.getInstance(this.context);
            // Each flag is true only for the value 1; a missing key reads as 0 and turns the
            // setting off.
            settings.discussionAvailable = settingsObj.optInt("discussion_available") == 1;
            settings.positionAvailable = settingsObj.optInt("position_available") == 1;
            settings.imageAvailable = settingsObj.optInt("image_available") == 1;
            settings.messageFollowOnly = settingsObj.optInt("message_follow_only") == 1;
            settings.nicknameAvailable = settingsObj.optInt("nickname_available") == 1;
            settings.phoneAvailable = settingsObj.optInt("phone_available") == 1;
            settings.openNotification = settingsObj.optInt("open_remind_notification") == 1;
            settings.sound = settingsObj.optInt("sound") == 1;
            settings.vibrate = settingsObj.optInt("shake") == 1;
            settings.newMessageNotification = settingsObj.optInt("new_message_notification") == 1;
            settings.newFansNotification = settingsObj.optInt("new_fans_notification") == 1;
            settings.starActionNotification = settingsObj.optInt("personal_action_notification") == 1;
            settings.nonWifiAutoDownload = settingsObj.optInt("non_wifi_auto_download") == 1;
            // wifi_use_set arrives as an int, which modeFromValue converts into the mode that
            // setMode takes.
            settings.setMode(settings.modeFromValue(settingsObj.optInt("wifi_use_set")));
            settings.saveSettings();
        }
    }

    /**
     * exists is read as text and only 1 counts. Any other value, or a missing key, marks the
     * profile USER_NEW and saves it without touching its other fields.
     */
    void handleExistsResponse(JSONObject data) {
        if (data.optString("exists").equals("1")) {
            applyUserInfo(data);
        } else {
            this.profile.userState = UserInfo.UserState.USER_NEW;
            this.profile.save();
        }
    }

    /**
     * Unlike loginWithThirdParty, the site here is the token's prefKey as it stands, so Weibo is
     * sent as weibo. BindThirdPartyCallback also receives the token.
     */
    public void bindThirdParty(AccessToken accessToken, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        request.addParam("type", "outsite_bind");
        request.addParam("site", accessToken.prefKey);
        request.addParam("uid", accessToken.uid);
        request.addParam("access_token", accessToken.accessToken);
        request.addParam("expires_time", accessToken.expiresAt + "");
        request.requestString(new BindThirdPartyCallback(this, callback, accessToken));
    }

    /**
     * Sends type sendcode with the number and a fixed cc value; VoidResultCallback handles the
     * reply.
     */
    public void sendSmsCode(String phoneNumber, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        request.addParam("phone", phoneNumber);
        request.addParam("cc", "+86");
        request.addParam("type", "sendcode");
        request.requestString(new VoidResultCallback(this, callback));
    }

    /**
     * Sends the code together with a password under type verifycode, and unlike the other phone
     * calls it adds no cc value.
     */
    public void verifyPhoneCode(String phoneNumber, String code, String password, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        request.addParam("phone", phoneNumber);
        request.addParam("type", "verifycode");
        request.addParam("auth_code", code);
        request.addParam("password", password);
        request.requestString(new VoidOperationCallback(this, callback));
    }

    /**
     * Uses the same type verifycode as verifyPhoneCode, but with cc and no password, and the reply
     * goes to UsernameCallback.
     */
    public void verifyAuthCode(String phoneNumber, String authCode, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        request.addParam("phone", phoneNumber);
        request.addParam("cc", "+86");
        request.addParam("type", "verifycode");
        request.addParam("auth_code", authCode);
        request.requestString(new UsernameCallback(this, callback));
    }

    /**
     * A null authCode requests a code (type authcode), while a non-null one binds the number with
     * it. The same authCode is passed to BindPhoneCallback, which saves the number only in the
     * second case.
     */
    public void bindPhone(String phoneNumber, String authCode, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        request.addParam("phone", phoneNumber);
        request.addParam("cc", "+86");
        if (authCode == null) {
            request.addParam("type", "authcode");
        } else {
            request.addParam("type", "bindphone");
            request.addParam("auth_code", authCode);
        }
        request.requestString(new BindPhoneCallback(this, authCode, phoneNumber, callback));
    }

    /**
     * Social accounts share type outsite_unbind and differ only by site; the phone uses
     * unbindphone with no site. UnbindCallback gets the type so it clears the matching field.
     */
    public void unbindAccount(AccountType accountType, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        switch (accountType) {
            case SINA_WEIBO:
                request.addParam("site", "weibo");
                request.addParam("type", "outsite_unbind");
                break;
            case TENCENT_QQ:
                request.addParam("site", "qq");
                request.addParam("type", "outsite_unbind");
                break;
            case MOBILE_PHONE:
                request.addParam("type", "unbindphone");
                break;
            default:
                break;
        }
        request.requestString(new UnbindCallback(this, accountType, callback));
    }

    /**
     * A username key switches the request to the endpoint login uses and adds type username. Every
     * other edit goes to the endpoint updateSignature uses, with no type. UpdateInfoCallback reads
     * the sent parameters back from the request.
     */
    public void updateUserInfo(HashMap<String, String> params, ResultCallback callback) {
        String url;
        boolean containsUsername = params.containsKey("username");
        if (containsUsername) {
            url = "http://api.app.example/api/appsecure/user_verify.php";
        } else {
            url = "http://api.app.example/api/appsecure/update_user_info.php";
        }
        ApiRequest request = ApiRequest.create(this.context, url, true);
        if (containsUsername) {
            request.addParam("type", "username");
        }
        for (String key : params.keySet()) {
            request.addParam(key, params.get(key));
        }
        request.requestString(new UpdateInfoCallback(this, request, callback));
    }

    /**
     * Returns whole years from a yyyy-MM-dd string. It returns 0 for an empty string, a year of
     * 0000, a date later than now, or text that does not parse.
     */
    public int calculateAge(String birthDateStr) {
        if (TextUtils.isEmpty(birthDateStr) || "0000".equals(birthDateStr.substring(0, 4))) {
            return 0;
        }
        DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd");
        try {
            Date birthDate = df.parse(birthDateStr);
            Calendar cal = Calendar.getInstance();
            if (cal.getTime().before(birthDate)) {
                return 0;
            }
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH counts from 0,
            // hence the plus one.
            int current_year = cal.get(1);
            int current_month = cal.get(2) + 1;
            int current_day = cal.get(5);
            cal.setTime(birthDate);
            int birth_year = cal.get(1);
            int birth_month = cal.get(2) + 1;
            int birth_day = cal.get(5);
            // Starts from the year difference and subtracts one if this year's birthday has not
            // yet come. For example, when the current date is month 3 day 10, a birth date in
            // month 3 day 15 or in month 4 gives one less, while month 3 day 10 or month 2 keeps
            // the full difference.
            int age = current_year - birth_year;
            if (current_month <= birth_month) {
                if (current_month == birth_month) {
                    if (current_day < birth_day) {
                        age--;
                    }
                } else {
                    age--;
                }
            }
            LogUtils.logDebug("UserManager", " [user age = ] " + age);
            return age;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The bitmap is sent as a base64 string in the avatar parameter; AvatarCallback stores the URL
     * the server returns.
     */
    public void uploadAvatar(Bitmap bitmap, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_avatar.php", true);
        request.addParam("avatar", BitmapUtils.encodeBitmapToBase64(bitmap));
        request.requestString(new AvatarCallback(this, callback));
    }

    /**
     * Syncs without a callback; SyncCallback checks for the null before each call.
     */
    public void syncUser() {
        syncUserWithCallback(null);
    }

    public void syncUserWithCallback(ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/user_verify.php", true);
        request.addParam("type", "sync");
        request.requestString(new SyncCallback(this, callback));
    }

    /**
     * The new text is handed to SignatureCallback, so the local profile changes only once the
     * server accepts it.
     */
    public void updateSignature(String newSignature, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(this.context, "http://api.app.example/api/appsecure/update_user_info.php", true);
        request.addParam("signature", newSignature);
        request.requestString(new SignatureCallback(this, newSignature, callback));
    }

    /**
     * Returns null unless pn, pk, kid and si are all stored in Base and non-empty. The three
     * encrypted values are decrypted with one fixed key, and the map also carries the nickname
     * from hall_user_info, or an empty string if none is stored.
     */
    public HashMap<String, String> getSavedLoginInfo() {
        SharedPreferences pref = this.context.getSharedPreferences("Base", Context.MODE_PRIVATE);
        String phoneNumber = pref.getString("pn", null);
        String encryptPK = pref.getString("pk", null);
        String encryptKID = pref.getString("kid", null);
        String encryptSI = pref.getString("si", null);
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(encryptPK) || TextUtils.isEmpty(encryptKID) || TextUtils.isEmpty(encryptSI)) {
            return null;
        }
        HashMap<String, String> info = new HashMap();
        // stored values are encrypted; si is re-encrypted with the decrypted pk
        String kid = DesUtil.decrypt("gnissiMi", encryptKID);
        String tempPK = DesUtil.decrypt("gnissiMi", encryptPK);
        String si = DesUtil.decrypt("gnissiMi", encryptSI);
        info.put("pn", phoneNumber);
        info.put("kid", kid);
        info.put("pk", tempPK);
        info.put("si", DesUtil.encrypt(tempPK, si));
        SharedPreferences userPrefs = this.context.getSharedPreferences("hall_user_info", Context.MODE_PRIVATE);
        info.put("nickname", userPrefs.getString("nickname", ""));
        return info;
    }

    /**
     * Clears both preference files completely and synchronously, which also drops the saved login
     * data, the first-open page flags and iwsv. The in-memory profile and loggedIn are left
     * unchanged here.
     */
    public void logout() {
        this.context.getSharedPreferences("Base", Context.MODE_PRIVATE).edit().clear().commit();
        this.context.getSharedPreferences("hall_user_info", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Changes the count locally with no server call, so a negative count lowers the total; the
     * profile is then saved and a broadcast sent.
     */
    public void addFlowers(int count) {
        this.profile.flowerCount += count;
        this.profile.save();
        notifyProfileUpdated();
    }

    /**
     * Same local update as addFlowers, applied to imageCount.
     */
    public void addImages(int count) {
        this.profile.imageCount += count;
        this.profile.save();
        notifyProfileUpdated();
    }

    /**
     * Copies counters and display fields from a fetched UserProfile. Unlike applyUserInfo, it also
     * sets fansCount and followCount, and it takes age as given instead of computing it with
     * calculateAge.
     */
    public void applyProfileData(UserProfile profileData) {
        this.profile.imageCount = profileData.totalPrivatePhoto;
        this.profile.browseCount = profileData.totalVisit;
        this.profile.fansCount = profileData.fans;
        this.profile.flowerCount = profileData.totalFlower;
        this.profile.heartCount = profileData.totalHeart;
        this.profile.followCount = profileData.follow;
        this.profile.signature = profileData.signature;
        this.profile.charmLevel = profileData.charmLevel;
        this.profile.charmType = profileData.charmType;
        this.profile.charmNextLevelPoint = profileData.charmPointNextLevel;
        this.profile.charmPoint = profileData.charmPoint;
        this.profile.spaceCoverUrl = profileData.spaceCoverUrl;
        this.profile.age = profileData.age;
        this.profile.save();
        notifyProfileUpdated();
    }
}

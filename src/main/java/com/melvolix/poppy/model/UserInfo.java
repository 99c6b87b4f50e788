/*
 * getInstance builds the shared instance from preferences. When any of the three encrypted entries
 * is missing, it creates a passKey and token and saves them as a new user. loadPreferences
 * decrypts passKey with a fixed key, then kid and token with passKey, so save must keep that same
 * two-level scheme. userState is derived on load: not initialised when an encrypted entry is
 * missing, new when the nickname is empty, OK otherwise. Fields are public and changed in place,
 * and callers must call save to persist them.
 */
package com.melvolix.poppy.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melvolix.image.Md5;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.DesUtil;
import com.melvolix.poppy.lib.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Current user's profile, kept in the "com.melvolix.poppy.USER_INFO" preferences file. kid, token
 * and passKey are stored encrypted; every other field is stored as a plain value. One shared
 * instance is handed out by getInstance.
 */
public class UserInfo {
    /**
     * Shared across the process; logout clears it and creates a new one.
     */
    private static UserInfo instance = null;
    private Context context = null;
    public String kid; // 用户的系统id
    public String token; // 用户token
    public String nickname; // 用户昵称
    public String username; // 用户名
    public int age; //用户年龄
    public String avatar; // 用户头图地址
    public String spaceCoverUrl; // 用户空间封面地址
    public int gender; // 用户性别
    public int constellation; // 用户星座
    public int realAuthStatus; // 用户认证状态
    public String phoneNumber; // 用户手机号码
    public String qq;
    public String sinaWeibo; // 用户weibo 账号
    public String passKey; // 用户加密密码

    public int flowerCount; // 用户收到花朵数量
    public int heartCount; // 用户收到心数量
    public int imageCount; // 用户参与照片数量
    public int fansCount; // 用户粉丝数量
    public int followCount; // 用户关注数量 
    public int browseCount; // 访问数量
    public String signature; // 个性签名

    public String birthDate; // 用户出生日期
    public String career; //职业
    public String character; //性格
    public String habit; //喜好

    // 魅力等级
    public int charmLevel; //级别
    public String charmType; //type
    public int charmPoint; //用户经验值
    public int charmNextLevelPoint;//下一个等级经验

    /**
     * Derived in loadPreferences and getInstance, never stored in preferences.
     */
    public UserState userState; // 用户当前状态

    public enum UserState
    {
        USER_OK, //用户完整
        USER_NOT_INITIALED,// 用户未初始化
        USER_NEW//用户未完全
    }

    public UserInfo(Context context) {
        this.context = context;
        loadPreferences();
    }

    /************************************/
    /***** get/set*********************/
    /*********************************/
    public static UserInfo getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfo(context);
            // save skips kid while it is null, so the kid entry stays missing until a kid is
            // assigned and saved. Until then, every new instance, e.g. after a process restart,
            // generates a fresh passKey and token again.
            if (instance.userState == UserState.USER_NOT_INITIALED) {
                instance.passKey = generatePasskey(context);
                instance.token = generateToken(context);
                instance.userState = UserState.USER_NEW;
                instance.save();
            }
        }

        return instance;
    }

    private void loadPreferences() {
        SharedPreferences preference = context.getSharedPreferences("com.melvolix.poppy.USER_INFO", Context.MODE_PRIVATE);


        /* 任一加密参数缺失，为未初始化用户*/
        String encryptpk = preference.getString("pk", null);
        String encryptToken = preference.getString("token", null);
        String encryptKid = preference.getString("kid", null);
        // If any of the three encrypted entries is missing, the rest of the profile is not loaded
        // and the fields keep their Java defaults.
        if (encryptKid == null || encryptpk == null || encryptToken == null) {
            userState = UserState.USER_NOT_INITIALED;
            return;
        }

        /* 已初始化参数， 先用默认密码解密passKey，再用passKey解密kid及token*/
        passKey = DesUtil.decrypt("CHANGEME", encryptpk);
        kid = DesUtil.decrypt(passKey, encryptKid);
        token = DesUtil.decrypt(passKey, encryptToken);

        nickname = preference.getString("nickname", "");
        username = preference.getString("username", "");
        age = preference.getInt("age", 0);
        gender = preference.getInt("gender", 0);
        constellation = preference.getInt("constellation", 0);
        birthDate = preference.getString("birth_date", "0000-00-00");
        career = preference.getString("career", "");
        character = preference.getString("character", "");
        habit = preference.getString("habit", "");

        avatar = preference.getString("avatar", "");
        spaceCoverUrl = preference.getString("space_cover_url", "");
        phoneNumber = preference.getString("pn", "");
        sinaWeibo = preference.getString("sinaweibo", "");
        qq = preference.getString("qq", "");

        realAuthStatus = preference.getInt("real_auth_status", 0);
        flowerCount = preference.getInt("flower", 0);
        heartCount = preference.getInt("heart", 0);
        imageCount = preference.getInt("image", 0);
        fansCount = preference.getInt("fans", 0);
        followCount = preference.getInt("follow", 0);
        browseCount = preference.getInt("browse", 0);

        charmLevel = preference.getInt("charm_level", 0);
        charmType = preference.getString("charm_type", "silver");
        charmPoint = preference.getInt("charm_point", 0);
        charmNextLevelPoint = preference.getInt("charm_next_level_point", 0);

        signature = preference.getString("signature", "");

        // Only a non-empty nickname marks the profile complete; no other field affects the state.
        if (nickname.isEmpty()) { //昵称为空，为新用户
            userState = UserState.USER_NEW;
        } else {
            userState = UserState.USER_OK;
        }
    }

    public void save() {
        SharedPreferences preference = context.getSharedPreferences("com.melvolix.poppy.USER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        LogUtils.logDebug("User", "saving user info");

        // passKey must be set before save, because it is both stored and used as the key for token
        // and kid.
        String encryptPasskey = DesUtil.encrypt("CHANGEME", passKey);
        String encryptToken = DesUtil.encrypt(passKey, token);

        // A null kid is not written, so any earlier kid entry stays in place.
        if (kid != null) {
            editor.putString("kid", DesUtil.encrypt(passKey, kid));
        }
        editor.putString("pk", encryptPasskey);
        editor.putString("token", encryptToken);
        editor.putString("nickname", this.nickname);
        editor.putString("username", this.username);
        editor.putString("avatar", this.avatar);
        editor.putString("space_cover_url", this.spaceCoverUrl);
        editor.putString("pn", this.phoneNumber);
        editor.putString("sinaweibo", this.sinaWeibo);
        editor.putString("qq", this.qq);
        editor.putInt("age", this.age);
        editor.putInt("gender", this.gender);
        editor.putInt("constellation", this.constellation);
        editor.putInt("real_auth_status", this.realAuthStatus);
        editor.putInt("flower", this.flowerCount);
        editor.putInt("heart", this.heartCount);
        editor.putInt("image", this.imageCount);
        editor.putInt("fans", this.fansCount);
        editor.putInt("follow", this.followCount);
        editor.putInt("browse", this.browseCount);

        editor.putInt("charm_level", this.charmLevel);
        editor.putInt("charm_point", this.charmPoint);
        editor.putInt("charm_next_level_point", this.charmNextLevelPoint);
        editor.putString("charm_type", this.charmType);
        editor.putString("signature", this.signature);

        editor.putString("birth_date", this.birthDate);
        editor.putString("career", this.career);
        editor.putString("character", this.character);
        editor.putString("habit", this.habit);

        // commit writes synchronously, and its success result is not checked.
        editor.commit();
    }





    /********************************************
     * User Utils
     ********************************************/
    public void logout() {
        SharedPreferences preference = context.getSharedPreferences("com.melvolix.poppy.USER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Removes every entry, then rebuilds the instance with the same context. The new instance
        // finds the entries missing and saves a new passKey and token.
        editor.clear();
        editor.commit();
        instance = null;
        getInstance(context);
    }

    public String getGenderName() {
        String[] genders = {"女", "男"};
        // Only 0 and 1 are valid; any other gender value throws ArrayIndexOutOfBoundsException.
        return genders[gender];
    }

    public String getConstellationName() {
        String[] constellations = context.getResources().getStringArray(R.array.constellation);
        // constellation indexes the string array resource directly, so it must lie within that
        // array's bounds.
        return constellations[constellation];
    }

    public String getRealAuthStatusText() {
        // The valid range is 0 to 4, and 0 and 1 give the same label.
        String[] status = {"未认证", "未认证", "认证中", "认证打回", "已认证"};
        return status[realAuthStatus];
    }

    private static String generateToken(Context context) {
        String imei = AppUtils.getDeviceId2(context);
        String imsi = AppUtils.getSimSubscriberId(context);
        String osVersion = System.getProperty("os.version");
        String macAdd = null;
        try {
            macAdd = AppUtils.getWlanMacAddress();
        } catch (Exception e) {
        }
        // Each missing identifier becomes a fixed placeholder; a failure while reading the MAC is
        // swallowed and also ends up as a placeholder.
        imei = imei == null ? "IMEI" : imei;
        imsi = imsi == null ? "IMSI" : imsi;
        macAdd = macAdd == null ? "MAC" : macAdd;
        osVersion = osVersion == null ? "OSVER" : osVersion;
        // Appending the current milliseconds makes each call give a different MD5, even on the
        // same device.
        String content = imei + imsi + osVersion + macAdd + new Date().getTime();

        String md5 = Md5.md5(content);
        LogUtils.logDebug("User", "new token generated");

        return md5;
    }

    private static String generatePasskey(Context context) {
        String imei = AppUtils.getDeviceId2(context);
        String imsi = AppUtils.getSimSubscriberId(context);
        String osVersion = System.getProperty("os.version");
        String macAdd = null;
        try {
            macAdd = AppUtils.getWlanMacAddress();
        } catch (Exception e) {
        }
        imei = imei == null ? "IMEI" : imei;
        imsi = imsi == null ? "IMSI" : imsi;
        macAdd = macAdd == null ? "MAC" : macAdd;
        osVersion = osVersion == null ? "OSVER" : osVersion;

        String passKey = null;
        try {
            String encImei = DesUtil.encrypt("CHANGEME", imei);
            String encImsi = DesUtil.encrypt("CHANGEME", imsi);
            String encMac = DesUtil.encrypt("CHANGEME", macAdd);
            String encOs = DesUtil.encrypt("CHANGEME", osVersion);

            // substring(1, 3) takes the second and third characters of each encrypted value, so
            // the four values give 8 characters.
            passKey = encImei.substring(1, 3) + encImsi.substring(1, 3) + encMac.substring(1, 3) + encOs.substring(1, 3);
        } catch (Exception ex) {
            if (passKey == null) {
                // Fallback uses the pattern ddHHmmss, which always yields 8 digits.
                passKey = new SimpleDateFormat("ddHHmmss").format(new Date());
            }
            LogUtils.logDebug("UserInfo", "Generating PASSKEY, EXCEPTION, using timestamp instead");
        }

        // A key of the wrong length is doubled and truncated to 8, e.g. "abcdef" becomes
        // "abcdefabcdef" and then "abcdefab".
        if (passKey.length() != 8) { //密钥长度不为8时，重复长度
            passKey = (passKey + passKey).substring(0, 8);
        }

        LogUtils.logDebug("UserInfo", "[User] generatePasskey done");
        return passKey;
    }

    public boolean hasPhone() {
        // True for any non-empty phone number; null and empty both count as having none.
        return (!TextUtils.isEmpty(phoneNumber));
    }

	public boolean hasUsername() {
		return (!TextUtils.isEmpty(username));
	}

}

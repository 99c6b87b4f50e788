/*
 * Holds a user profile either with fixed defaults or filled from a JSON object whose snake_case
 * keys map one to one onto the fields.
 */
package com.melvolix.poppy.model;

import org.json.JSONObject;

public class UserProfile
{
    public int constellation;
    public String nickname;
    public int age;
    public int fans;
    public int relation;
    public int totalFlower;
    public int totalVisit;
    public String avatar;
    public String charmType;
    public String kid;
    public int charmLevel;
    public int totalPrivatePhoto;
    public int totalPublicPhoto;
    public int isRealUser;
    public int charmPointNextLevel;
    public int charmPoint;
    public int totalHeart;
    public String signature;
    public int follow;
    public int gender;
    public int distanceLevel;
    public String spaceCoverUrl;

    /**
     * Only these fields get explicit defaults. nickname, kid and signature stay null, and the
     * other ints stay 0.
     */
    public UserProfile()
    {
        age = 0;
        constellation = 0;
        avatar = "";
        spaceCoverUrl = "";
        charmType = "silver";
    }

    /**
     * obj must be non-null. optInt gives 0 and optString gives "" for missing keys, so an absent
     * charm_type yields "" here rather than the "silver" set by the no-argument constructor.
     */
    public UserProfile(JSONObject obj)
    {
        spaceCoverUrl = obj.optString("space_cover_url");
        constellation = obj.optInt("constellation");
        nickname = obj.optString("nickname");
        age = obj.optInt("age");
        fans = obj.optInt("fans");
        relation = obj.optInt("relation");
        totalFlower = obj.optInt("total_flower");
        totalVisit = obj.optInt("total_visit");
        avatar = obj.optString("avatar");
        charmType = obj.optString("charm_type");
        kid = obj.optString("kid");
        charmLevel = obj.optInt("charm_level");
        totalPrivatePhoto = obj.optInt("total_private_photo");
        totalPublicPhoto = obj.optInt("total_public_photo");
        isRealUser = obj.optInt("is_real_user");
        charmPointNextLevel = obj.optInt("charm_point_next_level");
        charmPoint = obj.optInt("charm_point");
        totalHeart = obj.optInt("total_heart");
        gender = obj.optInt("gender");
        distanceLevel = obj.optInt("distance_level");
        signature = obj.optString("signature");
        follow = obj.optInt("follow");
    }
}

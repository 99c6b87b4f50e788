/*
 * Fetches the user's moments feed from the API and turns the JSON reply into MomentEvent objects.
 * loadMoments sends the request with caching on and hands it to MomentsCallback, which on status
 * 100 calls back into parseMoments and passes the list to the caller's listener.
 */
package com.melvolix.poppy.manager;

import android.content.Context;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.model.MomentEvent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MomentsManager extends ContextHolder {

    public MomentsManager(Context context) {
        super(context);
    }

    public void loadMoments(long page, ResultCallback listener) {
        // The page argument is sent as the start_time value, written as a decimal string.
        BasicNameValuePair param = new BasicNameValuePair("start_time", page + "");

        ApiRequest request = ApiRequest.create(getContext(), "https://api.example/api/appsecure/get_user_moments.php", true, param);
        request.setCacheEnabled(true);
        request.requestString(new MomentsCallback(this, listener));
    }

    /**
     * Reads the common fields and user fields for every entry and the type-specific fields from
     * "content"; any exception ends parsing and returns what was collected so far.
     */
    protected ArrayList<MomentEvent> parseMoments(JSONObject json) {
        ArrayList<MomentEvent> momentList = new ArrayList<MomentEvent>();
        try {
            // getJSONArray throws when "moments" is missing or not an array, which yields an empty
            // list.
            JSONArray list = json.getJSONArray("moments");
            for (int i=0; i<list.length(); i++) {
                JSONObject item = list.optJSONObject(i);

                MomentEvent moment = new MomentEvent();
                moment.type = item.optInt("type");
                moment.id = item.optLong("id");
                moment.time = item.optLong("time");
                moment.mtype = item.optInt("mtype");
                // For types 1101, 1102, 1001 and 1011 a missing "content" object makes the switch
                // throw, ending the list before this entry.
                JSONObject content = item.optJSONObject("content");

                // Types 1101 and 1102 both carry an image id, 1001 a charm type and level, and
                // 1011 a signature; other types keep only the common fields.
                switch (moment.type) {
                    case 1101:
                        moment.imageId = content.optString("image_id");
                        break;

                    case 1102:
                        moment.imageId = content.optString("image_id");
                        break;

                    case 1001:
                        moment.newCharmType = content.optString("new_charm_type");
                        moment.newCharmLevel = content.optInt("new_charm_level");
                        break;

                    case 1011:
                        moment.signature = content.optString("signature");
                        break;

                }

                // A missing "user" object gives null here, and the next line throws, so this entry
                // and all later ones are dropped.
                JSONObject user = item.optJSONObject("user");

                moment.kid = user.optString("kid");
                moment.nickname = user.optString("nickname");
                moment.avatar = user.optString("avatar");
                moment.gender = user.optInt("gender");
                moment.distanceLevel = user.optInt("distance_level");
                moment.realUser = user.optInt("is_real_user");

                momentList.add(moment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return momentList;
    }
}

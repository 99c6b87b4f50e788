/*
 * Builds ApiRequests for the space endpoints of a user. Each request is paired with a callback
 * class in this package, and on status 100 that callback calls back into one of the package-level
 * parse methods here. The result then goes to a listener interface or a ResultCallback. The parse
 * methods turn the reply JSON into SquareLetter, UserBrief, profile and HashMap lists. The read
 * requests turn on caching; deletePhoto and updateCoverStyle do not. getContext() comes from
 * ContextHolder, and parsePhotoList also uses its context field to reach UserManager.
 */
package com.melvolix.poppy.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.lib.ImageSource;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.model.UserBrief;
import java.util.ArrayList;
import java.util.HashMap;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SpaceManager extends ContextHolder {
    public SpaceManager(Context context) {
        super(context);
    }
    
    // callbacks for loadPrivatePhotos() requests
    public interface PhotoListListener {
        public void onPhotoListLoaded(ArrayList<SquareLetter> letters, int totalPage,
                JSONObject json);
        public void onError(String error);
    }

    /**
     * All values are sent as strings: the kid goes as "user", and page and deletedelta are joined
     * to "", so page 2 becomes "2". The kid is also given to the callback so that the letters can
     * carry it.
     */
    public void loadPrivatePhotos(String kid, String type, int page, int deletedelta, PhotoListListener listener) {
        NameValuePair pType = new BasicNameValuePair("type", type);
        NameValuePair pKid = new BasicNameValuePair("user", kid );
        NameValuePair pPage = new BasicNameValuePair("page", "" + page);
        NameValuePair pDeleteDelta = new BasicNameValuePair("deletedelta", "" + deletedelta);
        ApiRequest request = ApiRequest.create(getContext(), "https://api.host.example/api/appsecure/get_space_private_photo.php", true, pType, pKid, pPage, pDeleteDelta);
        request.setCacheEnabled(true);
        request.requestString(new PrivatePhotosCallback(this, kid, listener));
    }

    // callbacks for loadDiscoverTopList() request
    public interface TopListListener {
        public void onTopListLoaded(ArrayList<UserBrief> user_brief, int total, JSONObject json);
        public void onError(String error);
    }

    /**
     * The numbers are sent as decimal strings, so rankfrom 1 and rankto 50 become "1" and "50".
     */
    public void loadDiscoverTopList(String type, int gender, int rankfrom, int rankto, TopListListener listener) {
        NameValuePair pType = new BasicNameValuePair("type", type);
        NameValuePair pGender = new BasicNameValuePair("gender", "" + gender);
        NameValuePair pRankfrom = new BasicNameValuePair("rankfrom", "" + rankfrom);
        NameValuePair pRankto = new BasicNameValuePair("rankto", "" + rankto);
        ApiRequest request = ApiRequest.create(getContext(), "https://api.host.example/api/appsecure/get_discover_toplist.php", true, pType, pGender, pRankfrom, pRankto);
        request.setCacheEnabled(true);
        request.requestString(new TopListCallback(this, listener));
    }

    /**
     * The reply is parsed by PublicPhotosCallback into Photo objects, not by a method here.
     */
    public void loadPublicPhotos(String kid, ResultCallback callback) {
        NameValuePair pKid = new BasicNameValuePair("user", kid);
        ApiRequest request = ApiRequest.create(getContext(), "https://api.host.example/api/appsecure/get_space_public_photo.php", true, pKid);
        request.setCacheEnabled(true);
        request.requestString(new PublicPhotosCallback(this, callback));
    }

    /**
     * The parameters are added with addParam instead of being passed to create. Joining to ""
     * turns a null id into the text "null". Caching is left off.
     */
    public void deletePhoto(String id, String type, ResultCallback callback) {
        ApiRequest request = ApiRequest.create(getContext(), "https://api.host.example/api/appsecure/delete_image.php", true);
        request.addParam("id", "" + id);
        request.addParam("type", type);
        request.requestString(new DeletePhotoCallback(this, callback));
    }
    
    /**
     * The same delete request as deletePhoto, with the type fixed to "space_public_photo".
     */
    public void deletePublicPhoto(String id, ResultCallback callback) {
        deletePhoto(id, "space_public_photo", callback);
    }

    /**
     * A missing "list" gives an empty list, as in PublicPhotosCallback.
     */
    ArrayList<SquareLetter> parsePhotoList(String kid, JSONObject json) {
        
        ArrayList<SquareLetter> letterlist = new ArrayList<SquareLetter>();
        // Only the exact empty string triggers the lookup of the current user's kid from
        // UserManager's profile; a null kid stays null.
        if("".equals(kid)){
        	kid = new UserManager(context).getProfile().kid;
        }
        JSONArray photolist = json.optJSONArray("list");
        for ( int i=0; photolist != null && i<photolist.length(); i++ ) {
            JSONObject entry = photolist.optJSONObject(i);
            SquareLetter l = new SquareLetter();
            // Each field takes the value of one reply key as written here, for example "browse"
            // goes to replyCount and "flower_person" to sequence.
            l.ownerId = entry.optLong("id");
            l.kid = kid;
            l.nickname = entry.optString("nickname");
            l.avatar = entry.optString("avatar");
            l.heartCount = entry.optInt("heart");
            l.flowerCount = entry.optInt("flower");
            l.replyCount = entry.optInt("browse");
            l.sequence = entry.optInt("flower_person");
            // These flags are true only when the value is exactly "1"; optString returns "" for a
            // missing key, so a missing key gives false.
            l.sameCity = entry.optString("is_same_city").equals("1");
            l.deleted = entry.optString("is_real_user").equals("1");
            l.extra = entry.optString("expire_time");
            l.text = entry.optString("time");
            l.hasAudio = entry.optString("has_audio").equals("1");
            l.visible = entry.optString("is_prison").equals("1");
            l.messageType = entry.optInt("mtype");
            int source = entry.optInt("image_source_type");
            // The number is used as an index into ImageSource's declaration order, so it must lie
            // between 0 and the count of constants minus one.
            l.source = ImageSource.values()[source];
            int status = entry.optInt("status");
            
            // Only 0, 1 and 2 are mapped; any other status leaves l.status at its default value in
            // SquareLetter.
            if(status==0){
            	l.status = SquareLetter.LetterStatus.SQUARE_LETTER_UNREAD;
            }else if(status==1){
            	l.status = SquareLetter.LetterStatus.SQUARE_LETTER_COMMENT;
            }else if(status==2){
            	l.status = SquareLetter.LetterStatus.SQUARE_LETTER_OVERDUE;
            }
            letterlist.add(l);
        }
        return letterlist;
    }


    // parse list of user brief items
    ArrayList<UserBrief> parseUserList(JSONObject json) {
        ArrayList<UserBrief> userlist = new ArrayList<UserBrief>();
        JSONArray list = json.optJSONArray("list");
        for ( int i=0; i<list.length(); i++ ) {
            JSONObject item = list.optJSONObject(i);
            UserBrief entry = new UserBrief();
            entry.url = item.optString("nickname");
            entry.tag = item.optString("avatar");
            entry.color = item.optString("charm_type");
            entry.level = item.optInt("charm_level");
            entry.name = item.optString("KID");
            entry.score = item.optInt("distance_level");
            entry.rank = item.optInt("is_real_user");
            userlist.add(entry);
        }
        return userlist;
    }
 
  //count of space
    public void loadSpaceInfo(ResultCallback callback){
    	ApiRequest request = ApiRequest.create(getContext(), "https://api.host.example/api/appsecure/get_space_info.php", true);
    	request.setCacheEnabled(true);
    	request.requestString(new SpaceCountsCallback(this, callback));
    }
    
    /**
     * optInt gives 0 for a missing or non-numeric key, so each of the six keys is always present.
     */
    final HashMap<String,Integer> parseSpaceCounts(JSONObject json){
    	
    	HashMap<String,Integer> map = new HashMap<String,Integer>();

    	LogUtils.logDebug("SpaceManager", " image"+json.optInt("image") );
    	
    	map.put("image", json.optInt("image"));
    	map.put("flower_person", json.optInt("flower_person"));
    	map.put("browse_person", json.optInt("browse_person"));
    	map.put("heart", json.optInt("heart"));
    	map.put("browse", json.optInt("browse"));
    	map.put("flower", json.optInt("flower"));
    	
    	return map;
    	
    }
    
    /**
     * Index 0 holds the charm summary and each "list" entry follows in order, so a list of 3
     * entries gives 4 maps.
     */
    final ArrayList<HashMap<String,Object>> parseCharmInfo(JSONObject json){
    	
    	ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();

    	HashMap<String,Object> current = new HashMap<String,Object>();
    	current.put("charm_need", json.optInt("charm_need"));
    	current.put("charm_level", json.optInt("charm_level"));
    	current.put("charm_type", json.optString("charm_type"));
    	current.put("charm_levelup", json.optInt("charm_levelup"));
    	current.put("charm_point", json.optInt("charm_point"));
    	list.add(current);
    	
    	JSONArray listArray = json.optJSONArray("list");
    	for(int i=0;i<listArray.length();i++){
    		JSONObject item = listArray.optJSONObject(i);
    		
    		HashMap<String,Object> info = new HashMap<String,Object>();
    		info.put("point", item.optInt("point"));
    		info.put("number", item.optInt("number"));
    		info.put("item", item.optString("item"));
    		
    		list.add(info);
    		
    	}
    	
    	return list;
    	
    }
    
  //charm of space
    public void loadCharmInfo(ResultCallback callback){
    	ApiRequest request = ApiRequest.create(getContext(), "https://api.host.example/api/appsecure/get_space_charm.php", true);
    	request.setCacheEnabled(true);
    	request.requestString(new CharmInfoCallback(this, callback));
    }
    
    
    /**
     * The reply is parsed by RelationListCallback through parseRelationList.
     */
    public void loadTopList(String type, ResultCallback callback){
    	NameValuePair pType = new BasicNameValuePair("type", type );
    	ApiRequest request = ApiRequest.create(getContext(), "https://api.host.example/api/appsecure/get_space_top_list.php", true, pType);
    	request.addParam("type", type);
    	request.setCacheEnabled(true);
    	request.requestString(new RelationListCallback(this, callback));
    }
    
    /**
     * The reply's "KID" is stored under the lowercase key "kid".
     */
    protected ArrayList<HashMap<String,Object>> parseRelationList(JSONObject json){
    	
    	ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
    	
    	JSONArray listArray = json.optJSONArray("list");
    	for(int i=0;i<listArray.length();i++){
    		JSONObject item = listArray.optJSONObject(i);

    		HashMap<String,Object> info = new HashMap<String,Object>();
    		info.put("relation", item.optInt("relation"));
    		info.put("cnt", item.optInt("cnt"));
    		info.put("avatar", item.optString("avatar"));
    		info.put("kid", item.optString("KID"));
    		info.put("nickname", item.optString("nickname"));
    		
    		list.add(info);
    		
    	}
    	
    	return list;
    }
    
    
    public void loadCoverStyles(ResultCallback callback){
    	ApiRequest request = ApiRequest.create(getContext(), "https://api.host.example/api/appsecure/get_space_cover_style.php", true);
    	request.setCacheEnabled(true);
    	request.requestString(new CoverStylesCallback(this, callback));
    }
    
    /**
     * Index 0 holds only "currentId", and the style maps follow it, so 2 styles give 3 entries and
     * readers of the styles start at index 1.
     */
    protected ArrayList<HashMap<String,Object>> parseCoverStyles(JSONObject json){
    	ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
    	JSONArray listArray = json.optJSONArray("list");
    	int current_id = json.optInt("current_id");
    	
    	HashMap<String,Object> info = new HashMap<String,Object>();
    	info.put("currentId", current_id);
    	list.add(info);
    	
    	for(int i=0;i<listArray.length();i++){
    		JSONObject item = listArray.optJSONObject(i);

    		info = new HashMap<String,Object>();
    		info.put("url", item.optString("url"));
    		info.put("id", item.optInt("id"));
    		info.put("img", item.optString("img"));
    		
    		list.add(info);
    		
    	}
    	
    	return list;
    }
    
    /**
     * No cache is set. UpdateCoverCallback passes the status of the reply to onSuccess.
     */
    public void updateCoverStyle(String cover_id, ResultCallback callback){
    	ApiRequest request = ApiRequest.create(getContext(), "https://api.host.example/api/appsecure/update_space_cover_style.php", true);
    	request.addParam("id", cover_id);
    	request.requestString(new UpdateCoverCallback(this, callback));
    }
    
	/**
	 * SpaceInfoCallback wraps the reply's "info" object in a UserProfile.
	 */
	public void loadUserSpace(final String kid, final  ResultCallback callback) {
		

		NameValuePair param = new BasicNameValuePair("user",kid);
		ApiRequest request = ApiRequest.create(getContext(), "https://api.host.example/api/appsecure/get_user_space.php", true, param);
		request.setCacheEnabled(true);
		request.requestString(new SpaceInfoCallback(this, callback));

	}

}

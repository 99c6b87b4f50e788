/*
 * Issues the app's friend and user requests. Each public request method builds an ApiRequest for
 * one server endpoint, adds its parameters and hands the reply to a dedicated callback class in
 * this package. That callback parses the JSON with the package-private parse methods here and
 * calls the caller's listener. The callbacks read this object's context and its FriendCache, a
 * store of FriendInfo records keyed by kid: loadFriendInfo reads it, UserInfoCallback fills it,
 * and the black-list and report callbacks delete from it. Relation changes chain into a
 * cache-skipping loadFriendInfo, and contact sync reads numbers from the Android contacts provider
 * before sending them.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.ContactInfo;
import com.melvolix.poppy.model.FriendCache;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.lib.InputValidator;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.social.SocialUser;

public class FriendManager {

	/**
	 * The cache is created here because several callbacks read manager.cache directly once their
	 * reply arrives.
	 */
	public FriendManager(Context context) {
		this.context = context;
		database = new ScheduleManager(this.context);
		cache = new FriendCache(this.context);
	}

	/**
	 * Builds one FriendInfo per array element, in server order. An empty array gives an empty
	 * list.
	 */
	ArrayList<FriendInfo> parseFriendInfos(JSONArray friend_list) {
		ArrayList<FriendInfo> friends = new ArrayList<FriendInfo>();
		for (int i = 0; i < friend_list.length(); i++) {
			JSONObject userObj = friend_list.optJSONObject(i);
			friends.add(parseFriendInfo(userObj));
		}
		return friends;
	}

	/**
	 * Copies each JSON key into a field, sometimes under another name: "image_cnt" becomes
	 * imageCount, "browse" becomes totalVisit and "flower" becomes totalFlower. Missing keys
	 * become "" or 0 through the opt accessors. The explicit 0 for constellation is the same value
	 * optInt already returns by default.
	 */
	FriendInfo parseFriendInfo(JSONObject userObj) {
		FriendInfo friendInformation = new FriendInfo();
		friendInformation.kid = userObj.optString("kid");
		friendInformation.avatar = userObj.optString("avatar");
		friendInformation.nickname = userObj.optString("nickname");
		friendInformation.spaceCoverUrl = userObj.optString("space_cover_url");
		friendInformation.relation = userObj.optInt("relation");
		friendInformation.gender = userObj.optInt("gender");
		friendInformation.constellation = userObj.optInt("constellation", 0);
		friendInformation.charmLevel = userObj.optInt("charm_level");
		friendInformation.charmType = userObj.optString("charm_type");
		friendInformation.charmPoint = userObj.optInt("charm_point");
		friendInformation.charmPointNextLevel = userObj.optInt("charm_point_next_level");
		friendInformation.discussionOnline = userObj.optInt("discussion_online");
		friendInformation.imageCount = userObj.optInt("image_cnt");
		friendInformation.newImage = userObj.optInt("new_image");
		friendInformation.isSameCity = userObj.optInt("is_same_city");
		friendInformation.isRealUser = userObj.optInt("is_real_user");
		friendInformation.totalFlower = userObj.optInt("flower");
		friendInformation.totalHeart = userObj.optInt("heart");
		friendInformation.fansCount = userObj.optInt("fans");
		friendInformation.followCount = userObj.optInt("follow");
		friendInformation.totalVisit = userObj.optInt("browse");
		friendInformation.distanceLevel = userObj.optInt("distance_level");

		friendInformation.lastImageTime = userObj.optInt("lastimage_time");
		return friendInformation;
	}

	/**
	 * Element 0 of the result is a marker map holding only "nextPage", and one map per user with
	 * avatar, nickname and kid follows it. For example, next_page 3 and two users give
	 * [{nextPage=3}, user1, user2], so readers must skip index 0 to reach the users.
	 */
	final ArrayList<HashMap<String, Object>> parseFriendPage(JSONObject result) {
		ArrayList<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();
		JSONArray friend_list = result.optJSONArray("list");

		int next_page = result.optInt("next_page");

		HashMap<String, Object> nextMap = new HashMap<String, Object>();
		nextMap.put("nextPage", next_page);
		friends.add(nextMap);

		for (int i = 0; i < friend_list.length(); i++) {
			JSONObject userObj = friend_list.optJSONObject(i);

			HashMap<String, Object> userMap = new HashMap<String, Object>();
			userMap.put("avatar", userObj.optString("avatar"));
			userMap.put("nickname", userObj.optString("nickname"));
			userMap.put("kid", userObj.optString("kid"));
			friends.add(userMap);

		}

		return friends;
	}

	/**
	 * Takes the phone from the server key "number", along with nickname, relation and kid. The
	 * display name is not set here; ContactSyncCallback copies it from the local contacts.
	 */
	List<ContactInfo> parseContacts(JSONArray contactlist) {
		List<ContactInfo> clist = new ArrayList<ContactInfo>();
		for (int i = 0; i < contactlist.length(); i++) {
			JSONObject obj = (JSONObject) contactlist.opt(i);
			ContactInfo contact = new ContactInfo();
			contact.setPhone(obj.optString("number"));
			contact.setNickname(obj.optString("nickname"));
			contact.setRelation(obj.optInt("relation"));
			contact.setKid(obj.optString("kid"));
			clist.add(contact);
		}
		return clist;
	}

	/**
	 * Flattens three nested objects into one map. Counts from "contribute_to_him" go under keys
	 * starting with "tohim", counts from "contribute_to_me" go under keys starting with "toMe",
	 * and the fields of "user" keep their JSON names. FriendRelationsCallback calls it inside a
	 * try block.
	 */
	protected HashMap<String, Object> parseContribution(JSONObject result) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		JSONObject obj1 = result.optJSONObject("contribute_to_him");
		map.put("tohimheart", obj1.optInt("heart"));
		map.put("tohimflower", obj1.optInt("flower"));
		map.put("tohimbrowse", obj1.optInt("browse"));

		JSONObject obj2 = result.optJSONObject("contribute_to_me");
		map.put("toMeheart", obj2.optInt("heart"));
		map.put("toMeflower", obj2.optInt("flower"));
		map.put("toMebrowse", obj2.optInt("browse"));

		JSONObject obj3 = result.optJSONObject("user");
		map.put("charm_level", obj3.optInt("charm_level"));
		map.put("constellation", obj3.optInt("constellation"));
		map.put("is_realme", obj3.optInt("is_realme"));
		map.put("nickname", obj3.optString("nickname"));
		map.put("is_same_city", obj3.optInt("is_same_city"));
		map.put("gender", obj3.optInt("gender"));
		map.put("avatar", obj3.optString("avatar"));
		map.put("charm_type", obj3.optString("charm_type"));
		map.put("kid", obj3.optString("kid"));
		return map;
	}

	/**
	 * UserSearchCallback reads the matches from the reply's "data" array.
	 */
	public void searchUsers(final String nickname, final ResultCallback Listener) {

		ApiRequest request = ApiRequest.create(context,
				"https://api.service.example/api/appsecure/users_search.php", true);
		request.addParam("nickname", nickname);
		request.requestString(new UserSearchCallback(this, Listener));

	}

	/**
	 * The operation is sent as "type". The public wrappers follow, unfollow and cancelFans pass
	 * "follow", "cancel" and "cancel_fans". On success, RelationUpdateCallback reloads this user
	 * with the cache skipped, so the listener receives a fresh FriendInfo instead of the raw
	 * reply.
	 */
	public void updateRelation(final String kid, String operation_type,
			final ResultCallback listener) {

		ApiRequest request = ApiRequest.create(context,
				"https://api.service.example/api/appsecure/update_user_relation.php", true);
		request.addParam("user", kid);
		request.addParam("type", operation_type);

		request.requestString(new RelationUpdateCallback(this, kid, listener));
	}

	/**
	 * Reached only through addToBlackList ("add") and removeFromBlackList ("delete"). Listing uses
	 * the same endpoint with type "list" in loadBlackList.
	 */
	private void updateBlackList(String Operation_type, final String kid,
			final ResultCallback listener) {
		ApiRequest request = ApiRequest.create(context,
				"https://api.service.example/api/appsecure/user_black_list.php", true);
		request.addParam("user", kid);
		request.addParam("type", Operation_type);

		request.requestString(new BlackListUpdateCallback(this, listener, kid));
	}

	/**
	 * Parameters are passed at creation, and ApiRequest caching is switched on for this list. The
	 * page number is sent as its decimal string, so page 2 becomes "2".
	 */
	public void loadBlackList(final ResultCallback listener, int requestPage) {

		NameValuePair pair1 = new BasicNameValuePair("type", "list");
		NameValuePair pair2 = new BasicNameValuePair("page", requestPage + "");
		ApiRequest request = ApiRequest.create(context,
				"https://api.service.example/api/appsecure/user_black_list.php",
				true, pair1, pair2);
		request.setCacheEnabled(true);
		request.requestString(new BlackListLoadCallback(this, listener));

	}

	/**
	 * Uses the same endpoint as loadFriendPage but filters by nickname through "nnquery". It
	 * always asks for no statistics with withstat "0".
	 */
	public void searchFriends(String nickname, String requestType,
			final ResultCallback listener) {

		ApiRequest request = ApiRequest.create(context,
				"https://api.service.example/api/appsecure/get_user_friend_list.php", true);
		request.addParam("type", requestType);
		request.addParam("withstat", "0");
		request.addParam("nnquery", nickname);
		request.requestString(new FriendListCallback(this, listener));
	}

	/**
	 * Each accepted phone number is followed by a comma, so numbers a and b are sent as "a,b,",
	 * and no accepted contacts send "". The local list is handed to the callback so names can be
	 * restored on the reply.
	 */
	public void syncContacts(final ResultCallback listener) {

		ArrayList<ContactInfo> clist = getPhoneContacts();
		String numberstr = "";
		for (ContactInfo obj : clist) {
			numberstr = numberstr + obj.getPhone() + ",";
		}
		ApiRequest request = ApiRequest.create(context,
				"https://api.service.example/api/appsecure/sync_contacts.php", true);
		request.addParam("numberList", numberstr);
		request.requestString(new ContactSyncCallback(this, clist, listener));
	}

	/**
	 * Joins the uid of each SocialUser the same way as syncContacts, so two users give "u1,u2,"
	 * and an empty list sends "".
	 */
	public void syncFriends(final ArrayList<SocialUser> outsideUserlist,
			final ResultCallback listener) {

		String outsiteIdUrl = "";
		for (SocialUser obj : outsideUserlist) {
			outsiteIdUrl = outsiteIdUrl + obj.uid + ",";
		}

		ApiRequest request = ApiRequest.create(context,
				"https://api.service.example/api/appsecure/sync_friends.php", true);
		request.addParam("idList", outsiteIdUrl);
		request.requestString(new OutsideUsersCallback(this, listener));

	}

	// -------------utils method--------------
	public ArrayList<ContactInfo> getPhoneContacts() {
		// Reads every phone row from the contacts provider. The projection order puts the name in
		// column 0 and the number in column 1. Each number is trimmed and passed through
		// ScreenUtils.normalizeNumber, and it is kept only when InputValidator accepts it for
		// COUNTRY_CODE_CHINA. A contact with several accepted numbers yields one ContactInfo per
		// number.
		ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
		LogUtils.logDebug("contact", "get User Contact");
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				null, null, null);
		LogUtils.logDebug("contact", "2");
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			LogUtils.logDebug("getUserContacts", "1:" + name);
			String number = cursor.getString(1).trim();
			LogUtils.logDebug("getUserContacts", "2:" + name);
			number = com.melvolix.poppy.lib.ScreenUtils
					.normalizeNumber(number);
			boolean isMobileNumber = InputValidator
					.validateByType(number, InputValidator.COUNTRY_CODE_CHINA);
			if (isMobileNumber) {
				ContactInfo contact = new ContactInfo();
				contact.setName(name);
				contact.setPhone(number);

				contacts.add(contact);
			}
		}
		// The cursor is closed once the rows are read.
		cursor.close();
		return contacts;

	}

	/**
	 * Always requests 50 items per page with ApiRequest caching on. FriendPageLoadCallback stores
	 * the statistics returned with page 1, and it starts a SyncThread for every type except
	 * "fans".
	 */
	public void loadFriendPage(String type, int page,
			final FriendPageCallback callback) {

		NameValuePair pair1 = new BasicNameValuePair("type", type);
		// statistics are requested only with the first page
		NameValuePair pair2 = new BasicNameValuePair("withstat", (page == 1 ? 1
				: 0) + "");
		NameValuePair pair3 = new BasicNameValuePair("page", page + "");
		NameValuePair pair4 = new BasicNameValuePair("itemperpage", "50");

		ApiRequest request = ApiRequest.create(context,
				"https://api.service.example/api/appsecure/get_user_friend_list.php",
				true, pair1, pair2, pair3, pair4);
		request.setCacheEnabled(true);

		request.requestString(new FriendPageLoadCallback(this, page, callback,
				type));

	}

	/**
	 * onPageLoaded receives each parsed page with the server's counts. When a page fails,
	 * onListLoaded gets the cached list for that type first, and then onError is called.
	 */
	public interface FriendPageCallback {
		public void onPageLoaded(ArrayList<FriendInfo> pageFriends,
				int currentCount, int totalCount, int pageNumber, JSONObject json);

		public void onError(String message);

		public void onListLoaded(ArrayList<FriendInfo> listFriendFromCache);

	}

	public void follow(final String kid, final ResultCallback listener) {
		updateRelation(kid, "follow", listener);
	}

	public void unfollow(final String kid, final ResultCallback listener) {
		updateRelation(kid, "cancel", listener);
	}

	public void cancelFans(final String kid, final ResultCallback listener) {
		updateRelation(kid, "cancel_fans", listener);
	}

	public void removeFromBlackList(String kid, ResultCallback listener) {
		updateBlackList("delete", kid, listener);
	}

	public void addToBlackList(String kid, ResultCallback listener) {
		updateBlackList("add", kid, listener);
	}

	public void getFriendInfo(String kid, final ResultCallback listener) {

		// Cache-first lookup, so the listener may be answered synchronously, before this method
		// returns.
		loadFriendInfo(kid, false, listener);

	};

	/**
	 * When skipCache is false and FriendCache has the kid, the cached FriendInfo is delivered at
	 * once and no request is sent. Otherwise the user is fetched with ApiRequest caching off, and
	 * UserInfoCallback saves the result to FriendCache before calling the listener.
	 */
	public void loadFriendInfo(final String kid, boolean skipCache,
			final ResultCallback listener) {

		if (!skipCache) {

			FriendInfo cachedFriendInfo = cache.findByKid(kid);
			if (cachedFriendInfo != null) {

				listener.onSuccess(cachedFriendInfo);
				return;
			}

		}

		ApiRequest request = ApiRequest.create(context,
				"https://api.service.example/api/appsecure/get_user_info.php", true);

		LogUtils.logDebug("FriendManager", "kid" + "=" + kid);
		request.setCacheEnabled(false);
		request.addParam("user_kid", kid);
		request.requestString(new UserInfoCallback(this, listener));

	}

	/**
	 * The reply is flattened by parseContribution into a single map.
	 */
	public void getFriendRelations(final String kid,
			final ResultCallback listener) {

		ApiRequest request = ApiRequest.create(context,
				"https://api.service.example/api/appsecure/get_friend_relations.php", true);

		request.addParam("user", kid);

		request.requestString(new FriendRelationsCallback(this, listener));

	};

	/**
	 * On success, ReportCallback also deletes this kid from FriendCache.
	 */
	public void reportUser(final String kid, final ResultCallback listener) {

		ApiRequest request = ApiRequest.create(context,
				"https://api.service.example/api/appsecure/user_report.php", true);
		request.addParam("reportedKid", kid);
		request.requestString(new ReportCallback(this, listener, kid));
	}

	private ScheduleManager database;
	/**
	 * Package-private so the callbacks can reach it, for example FriendPageLoadCallback when it
	 * gets StatCounts.
	 */
	Context context;
	/**
	 * Shared with the callbacks, which read, save and delete entries in it as their replies
	 * arrive.
	 */
	FriendCache cache;
}

/*
 * Builds the discover-screen API requests and turns their JSON replies into lists of SquareLetter.
 * Each public method fills in form parameters, creates an ApiRequest and gives it a small callback
 * holding this manager and the caller's listener. Those callbacks come back into
 * parseDiscoverImages or parseImageList for list replies, or into userStore to deduct flowers
 * after a successful receipt. Results arrive only through the callbacks, never as return values.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.lib.ImageSource;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.SquareLetter;

public class DiscoverManager extends ContextHolder {

    /**
     * Context from the constructor, used for receipts, the flower toast and the two image-list
     * loaders; the ranked-list loaders call getContext() instead.
     */
    private Context context2;
    /**
     * Read by sendFlowers for the stored balance and updated by the flower receipt callbacks
     * through this package-private field.
     */
    UserManager userStore;

    public DiscoverManager(Context context) {
        super(context);
        this.context2 = context;
        this.userStore = new UserManager(context);
    }


    /**
     * Sends gender, type and rankType as gender, rankfrom and rankto with caching on;
     * RefreshImagesCallback parses the reply with parseImageList and passes letters plus the
     * reply's total to the listener.
     */
    public void loadRefreshImages(int gender, int type, int rankType, SpaceManager.PhotoListListener listener) {
        BasicNameValuePair p0 = new BasicNameValuePair("gender", "" + gender);
        BasicNameValuePair p1 = new BasicNameValuePair("rankfrom", "" + type);
        BasicNameValuePair p2 = new BasicNameValuePair("rankto", "" + rankType);
        ApiRequest request = ApiRequest.create(getContext(), "http://api.service.example/api/appsecure/get_discover_refreshimages.php",
                true, (NameValuePair) p0, (NameValuePair) p1, (NameValuePair) p2);

        request.setCacheEnabled(true);
        request.requestString(new RefreshImagesCallback(this, listener));
    }

    /**
     * Same parameters and caching as loadRefreshImages, sent to another endpoint and handled by
     * RealShootImagesCallback.
     */
    public void loadRealShootImages(int gender, int type, int rankType, SpaceManager.PhotoListListener listener) {
        BasicNameValuePair p0 = new BasicNameValuePair("gender", "" + gender);
        BasicNameValuePair p1 = new BasicNameValuePair("rankfrom", "" + type);
        BasicNameValuePair p2 = new BasicNameValuePair("rankto", "" + rankType);
        ApiRequest request = ApiRequest.create(getContext(), "http://api.service.example/api/appsecure/get_discover_realshootimages.php",
                true, (NameValuePair) p0, (NameValuePair) p1, (NameValuePair) p2);

        request.setCacheEnabled(true);
        request.requestString(new RealShootImagesCallback(this, listener));
    }

    /**
     * Sends only an id; the listener may be null because BadReceiptCallback checks it. A null rid
     * becomes the text null through string concatenation.
     */
    public void sendBadReceipt(String rid, ResultCallback listener) {
        LogUtils.logDebug("DiscoverManager", "踩一下");
        ApiRequest request = ApiRequest.create(context2, "http://api.service.example/api/appsecure/send_image_receipt_bad.php",
                true);
        request.addParam("id", "" + rid);

        request.requestString(new BadReceiptCallback(this, listener));
    }

    /**
     * The stored balance is checked before any request: asking for 10 with a balance of 7 shows a
     * toast and returns without ever calling the listener, while enough flowers go through
     * sendReceipt with hearts and luck_flower at 0.
     */
    public void sendFlowers(String rid, int flowerCount, ResultCallback listener) {
        if (userStore.getProfile().flowerCount < flowerCount) {
            LogUtils.logDebug("DiscoverManager", "没有足够的花");
            Toast.makeText(context2, "没有足够的花", Toast.LENGTH_SHORT).show();
        } else {
            sendReceipt(rid, 0, flowerCount, 0, listener);
        }
    }

    /**
     * Heart-only send; with 0 flowers the freeze flag is always set and the callback leaves the
     * balance alone.
     */
    public void sendHearts(String rid, int heartCount, ResultCallback listener) {
        sendReceipt(rid, heartCount, 0, 0, listener);
    }

    public void sendHeartsViaReceipt2(String rid, int heartCount, ResultCallback listener) {
        sendReceipt2(rid, heartCount, 0, 0, listener);
    }

    /**
     * The flower parameter is sent as an absolute value while the callback deducts the signed
     * flowerCount, so 5 is sent as 5 and deducts 5 only after a code 100 reply.
     */
    private void sendReceipt(String rid, int heartCount, int flowerCount, int flowerPerson, ResultCallback listener) {
        ApiRequest request = ApiRequest.create(context2, "http://api.service.example/api/appsecure/send_image_receipt.php",
                true);
        request.addParam("id", "" + rid);
        request.addParam("heart", "" + heartCount);
        request.addParam("flower", "" + Math.abs(flowerCount));
        request.addParam("luck_flower", "" + flowerPerson);
        // sendHearts(rid, 3) has 3 hearts, so freeze is set; sendFlowers(rid, 5) has 0 hearts and
        // 5 flowers, so it is not.
        if (heartCount > 0 || flowerCount == 0) {
            request.setFreezeEnabled(true);
        }

        request.requestString(new FlowerReceiptCallback(this, flowerCount, listener));
    }

    /**
     * Same parameters and freeze rule as sendReceipt, sent to the second receipt endpoint with
     * FlowerReceipt2Callback.
     */
    private void sendReceipt2(String rid, int heartCount, int flowerCount, int flowerPerson, ResultCallback listener) {
        ApiRequest request = ApiRequest.create(context2, "http://api.service.example/api/appsecure/send_image_receipt2.php",
                true);
        request.addParam("id", ("" + rid));
        request.addParam("heart", "" + heartCount);
        request.addParam("flower", "" + Math.abs(flowerCount));
        request.addParam("luck_flower", "" + flowerPerson);
        if (heartCount > 0 || flowerCount == 0) {
            request.setFreezeEnabled(true);
        }

        request.requestString(new FlowerReceipt2Callback(this, flowerCount, listener));
    }

    /**
     * Caching is on; GenderImageListCallback parses with parseDiscoverImages, replaces the stored
     * letters and treats an empty list as an error.
     */
    public void loadImage(String type, ResultCallback listener) {
        BasicNameValuePair p0 = new BasicNameValuePair("gender", type);
        ApiRequest request = ApiRequest.create(context2, "http://api.service.example/api/appsecure/get_image.php",
                true, (NameValuePair) p0);

        request.setCacheEnabled(true);
        request.requestString(new GenderImageListCallback(this, listener));
    }

    /**
     * Shares loadImage's endpoint but sends ptype as gender, stype as mtype and rankType as stype,
     * with caching off; an empty result comes back as a null success.
     */
    public void loadFilteredImages(String ptype, String stype, String rankType, ResultCallback listener) {
        BasicNameValuePair p0 = new BasicNameValuePair("gender", ptype);
        BasicNameValuePair p1 = new BasicNameValuePair("mtype", stype);
        BasicNameValuePair p2 = new BasicNameValuePair("stype", rankType);
        ApiRequest request = ApiRequest.create(context2, "http://api.service.example/api/appsecure/get_image.php",
                true, (NameValuePair) p0, (NameValuePair) p1, (NameValuePair) p2);
        request.setCacheEnabled(false);

        request.requestString(new FilteredImageListCallback(this, listener));
    }

    /**
     * Any exception, such as a missing d key, a null array element or an out-of-range
     * image_source_type, ends the loop and returns the letters built so far instead of failing.
     */
    final ArrayList<SquareLetter> parseDiscoverImages(JSONObject json) {
        ArrayList<SquareLetter> result = new ArrayList<>();

        try {
            JSONArray jlist = json.getJSONArray("d");

            for (int i = 0; i < jlist.length(); i++) {
                JSONObject o = jlist.optJSONObject(i);
                SquareLetter letter = new SquareLetter();
                letter.ownerId = o.optLong("id");
                letter.kid = o.optString("kid");
                letter.age = o.optInt("charm_level");
                // Only charm_type silver, in any letter case, gives level 0; any other value,
                // including a missing key, gives 1.
                letter.level = o.optString("charm_type").equalsIgnoreCase("silver") ? 0 : 1;
                letter.index     = o.optInt("distance_level");
                letter.nickname  = o.optString("nickname");
                letter.avatar    = o.optString("avatar");
                letter.heartCount = o.optInt("heart");
                letter.flowerCount = o.optInt("flower");
                letter.messageType = o.optInt("mtype");
                letter.replyCount = o.optInt("browse");
                letter.longText = o.optString("gender");
                letter.flag = o.optInt("browsecnt");
                letter.sequence = o.optInt("flower_person");
                letter.sameCity = o.optString("is_same_city").equals("1");
                letter.deleted = o.optString("is_real_user").equals("1");
                letter.text      = o.optString("time");
                letter.hasAudio = o.optString("audio").equals("1");
                letter.imageTiny = o.optString("img");
                letter.visible = o.optString("is_prison").equals("1");
                letter.status = SquareLetter.LetterStatus.SQUARE_LETTER_UNREAD;
                int imageSourceType = o.optInt("image_source_type");
                // image_source_type is used directly as an ordinal into ImageSource.values(); a
                // missing field gives 0 and so the first constant.
                letter.source = ImageSource.values()[imageSourceType];
                result.add(letter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses the list array for the ranked-list callbacks with the same field mapping as
     * parseDiscoverImages, plus datetime and a status code, and the same partial-result behaviour
     * on exceptions.
     */
    final ArrayList<SquareLetter> parseImageList(JSONObject json) {

        ArrayList<SquareLetter> result = new ArrayList<>();

        try {
            JSONArray jlist = json.getJSONArray("list");

            for (int i = 0; i < jlist.length(); i++) {
                JSONObject o = jlist.optJSONObject(i);

                SquareLetter letter = new SquareLetter();

                letter.ownerId = o.optLong("id");
                // This reply's key is KID in upper case, unlike the kid read by
                // parseDiscoverImages.
                letter.kid = o.optString("KID");
                letter.age = o.optInt("charm_level");
                letter.level = o.optString("charm_type").equalsIgnoreCase("silver") ? 0 : 1;
                letter.index     = o.optInt("distance_level");
                letter.nickname  = o.optString("nickname");
                letter.avatar    = o.optString("avatar");
                letter.heartCount = o.optInt("heart");
                letter.flowerCount = o.optInt("flower");
                letter.replyCount = o.optInt("browse");
                letter.messageType = o.optInt("mtype");
                letter.sequence = o.optInt("flower_person");
                letter.sameCity = o.optString("is_same_city").equals("1");
                letter.deleted = o.optString("is_real_user").equals("1");
                letter.text      = o.optString("time");
                letter.shortText = o.optString("datetime");
                letter.longText = o.optString("gender");
                letter.hasAudio = o.optString("audio").equals("1");
                letter.imageTiny = o.optString("img");
                letter.visible = o.optString("is_prison").equals("1");

                // Status 0, 1 and 2 map to unread, comment and overdue; any other value leaves the
                // status this method found on the new SquareLetter.
                int status = o.optInt("status");
                if(status == 0) {
                    letter.status = SquareLetter.LetterStatus.SQUARE_LETTER_UNREAD;
                }
                else if(status == 1) {
                    letter.status = SquareLetter.LetterStatus.SQUARE_LETTER_COMMENT;
                }
                else if(status == 2) {
                    letter.status = SquareLetter.LetterStatus.SQUARE_LETTER_OVERDUE;
                }
                int imageSourceType = o.optInt("image_source_type");
                letter.source = ImageSource.values()[imageSourceType];

                result.add(letter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}

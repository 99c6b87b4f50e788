/*
 * Handles the server's reply to a request to extend a letter's expiry. Status 100 counts as
 * success: the caller's ResultCallback is told first, then the letter's expiry text in extra is
 * moved 30 days later and the space view is rendered again. Any other status, or a transport
 * error, goes to the callback's onError.
 */
package com.melvolix.poppy.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest.ApiCallback;
import com.melvolix.image.ResultCallback;

class ExpandTimeCallback implements ApiCallback {
    final SquareLetterView owner;
    final ResultCallback callback;

    ExpandTimeCallback(SquareLetterView owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int status, String json, JSONObject text) {
        if (status == 100) {
            // The caller hears of success before the local date is updated, so a parse failure
            // below does not change what the caller was told.
            callback.onSuccess(null);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // extra (the expire time) must match the pattern above, or parsing throws and the date is left
                // unchanged.
                Date expireDate = sdf.parse(owner.letter.extra);
                // setDate lets the day run past the end of the month and Date rolls it over; day
                // 15 plus 30 gives day 45, which lands in a following month.
                expireDate.setDate(expireDate.getDate() + 30);
                Date nowDate = new Date();
                // Whole days left, rounded up by adding one: 36 hours left gives 1 plus 1, which
                // is 2.
                int diff = (int) ((expireDate.getTime() - nowDate.getTime()) / (24 * 60 * 60 * 1000) + 1);
                owner.letter.extra = sdf.format(expireDate);
                // Re-rendering shows the new expiry text taken from extra.
                owner.spaceView.render(owner.letter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            com.umeng.a.f.a(owner.context, "V4_My_Space_Picture_ExpandTime");
        } else {
            // For a non-100 status the raw response string is what is passed on as the error.
            callback.onError(json);
        }
    }

    @Override
    public void onError(String err) {
        callback.onError(err);
    }
}

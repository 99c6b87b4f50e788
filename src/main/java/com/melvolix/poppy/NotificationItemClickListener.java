/*
 * Handles a tap on a notification row in MyNotificationsListActivity. An unread item is first
 * marked read in both the manager and the in-memory list, and its row icon is set from the current
 * catalog. The item's more type then decides the action: none stops, details opens the title and
 * details text, and url, space and page read their parameters from the JSON in the item's more
 * value.
 */
package com.melvolix.poppy;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.widget.NotificationItemView;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationItemClickListener implements AdapterView.OnItemClickListener {
    final MyNotificationsListActivity activity;

    NotificationItemClickListener(MyNotificationsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        LogUtils.logDebug("NotificationItemClickListener", "点击了第" + position + "个");
        // position indexes activity.notifications directly, so the adapter rows must follow that
        // list's order.
        String type = activity.notifications.get(position).getMore();
        Long rowId = activity.notifications.get(position).getRowId();
        String more_value = activity.notifications.get(position).getMoreValue();

        // 如果未读，予以清除
        if (activity.notifications.get(position).getReadState() == 0) {
            // This runs only for read state 0, so tapping an already-read row makes no manager
            // call and leaves its icon as is.
            activity.notificationManager.removeNotification(rowId.longValue());
            activity.notifications.get(position).setReadState(1);

            // The clicked row is cast to NotificationItemView, so rows must be built as that type;
            // catalogs other than 101, 102 and 103 keep their current icon.
            NotificationItemView view1 = (NotificationItemView) view;
            if (activity.catalog == 101) {// 系统消息
                view1.setIcon(R.drawable.notification_icon_type_system);
            } else if (activity.catalog == 103) {// 粉丝
                view1.setIcon(R.drawable.notification_icon_type_fans);
            } else if (activity.catalog == 102) {// 活动
                view1.setIcon(R.drawable.notification_icon_type_activity);
            }
        }

        // 如果不需要打开窗口的
        if ("none".equals(type))
            return;
            // 如果是需要打开详情的
        else if ("details".equals(type)) {
            String title = activity.notifications.get(position).getTitle();
            String details = activity.notifications.get(position).getDetails();

            activity.openNotification(title, details);
        }
        // 其他类型从附加的 JSON 中读取参数
        else {
            // Because the constants are on the left of equals, a null type skips the none and
            // details checks without throwing. An empty or null more value then does nothing, and
            // a type other than url, space or page parses the JSON but opens nothing.
            if (!TextUtils.isEmpty(more_value)) {
                try {
                    JSONObject jsonObject = new JSONObject(more_value);

                    if ("url".equals(type)) {
                        // getString throws when url is missing, so control goes to the catch and
                        // nothing opens; the space and page keys fall back to empty strings
                        // through optString.
                        String url = jsonObject.getString("url");
                        activity.openBrowser(url);
                    } else if ("space".equals(type)) {
                        String space_kid = jsonObject.optString("space_kid", "");
                        String space_nickname = jsonObject.optString("space_nickname", "");
                        activity.openDetail(space_kid, space_nickname);
                    } else if ("page".equals(type)) {
                        String page = jsonObject.optString("page", "");
                        activity.openActivityByName(page);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the tap has no further effect.
                    e.printStackTrace();
                }
            }
        }
    }
}

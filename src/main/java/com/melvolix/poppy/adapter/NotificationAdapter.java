/*
 * Shows notification records as rows of NotificationItemView. Each row is filled with the title,
 * the brief, a formatted time, a more indicator and a category icon that depends on read state.
 * getView either reuses a NotificationItemView it is passed or builds a new one, and stores it in
 * the shared view field. bindView then fills whatever view that field holds, so it only targets
 * the right row straight after getView has set the field.
 */
package com.melvolix.poppy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.NotificationModel;
import com.melvolix.poppy.widget.NotificationItemView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *  通告列表适配器
 *
 */
public class NotificationAdapter extends BaseAdapter
{

    /**
     * Held by reference; getCount and getItem read it directly, so a null list fails on first use.
     */
    public List<NotificationModel> notifications;
    private Context context;

    public NotificationAdapter(List<NotificationModel> notifications, Context context) {
        this.notifications = notifications;
        this.context=context;

    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * The last row handed out by getView; bindView writes into it.
     */
    private NotificationItemView view;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(notifications.size() == 0)
            return null;
        // A recycled view of another class is not reused, and a new row is built instead.
        if(convertView == null || !(convertView instanceof NotificationItemView)) {
            LogUtils.logDebug("NotificationAdapter", "创建了第" + position + "个");

            view=new NotificationItemView(context);
            bindView(position);
        }
        else {
            LogUtils.logDebug("NotificationAdapter", "使用缓存.....");
            view=(NotificationItemView)convertView;
            bindView(position);
        }
        return view;
    }

    public void bindView(int position){
        view.setTitle(notifications.get(position).getTitle());
        view.setContent(notifications.get(position).getBrief());

        // A new formatter is built on each call, and the record's time is passed to new Date as
        // milliseconds.
        SimpleDateFormat formatter   =   new  SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");

        view.setTime(formatter.format(new Date(notifications.get(position).getTime())));

        // The more indicator is shown only when getMore() equals "none"; any other value,
        // including null, hides it.
        if("none".equals(notifications.get(position).getMore()))
            view.setMoreVisible(true);
        else
            view.setMoreVisible(false);

        // Read state 0 selects the highlighted icons, and any other state selects the plain ones.
        // Within each group, catalog values 102, 103 and 101 each pick a drawable. Other catalog
        // values leave the icon unchanged, which on a reused row means it keeps the previous row's
        // icon.
        int catalog= notifications.get(position).getCatalog();
        //判断通告是否已读
        if(notifications.get(position).getReadState() == 0)
        {
            //判断通告分类
            if(102==catalog){
                view.setIcon(R.drawable.notification_icon_type_activity_hl);
            }
            else if(103==catalog){
                view.setIcon(R.drawable.notification_icon_type_fans_hl);
            }
            else  if(101==catalog){
                view.setIcon(R.drawable.notification_icon_type_system_hl);
            }
        }
        else{
            //判断通告分类
            if(102==catalog){
                view.setIcon(R.drawable.notification_icon_type_activity);
            }
            else if(103==catalog){
                view.setIcon(R.drawable.notification_icon_type_fans);
            }
            else if(101==catalog){
                view.setIcon(R.drawable.notification_icon_type_system);
            }
        }
    }
}

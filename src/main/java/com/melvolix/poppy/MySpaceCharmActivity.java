/*
 * Shows the user's charm level, the points toward the next level and a list of charm items fetched
 * through SpaceManager. onCreate builds the requester, then binds the views, then starts the load,
 * because loadData needs charmRequester and the callback writes into the views and the adapter.
 * CharmDataCallback splits the reply: the first map is a summary that drives the header labels,
 * the icon and the progress bar, and the remaining maps become rows bound by CharmItemAdapter. A
 * progress dialog stays up from loadData until either callback dismisses it.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.ViewTypeListAdapter;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.SpaceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MySpaceCharmActivity extends BaseActivity {
    /**
     * Row adapter, filled by CharmDataCallback through replaceAll with the entries left after the
     * summary map is removed.
     */
    private CharmItemAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView charmLabel;
    private ImageView typeImage;
    private TextView pointLabel;
    private TextView nextLevelLabel;
    private TextView needSpotLabel;
    private SpaceManager charmRequester;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space_charm_layout);
        
        initService();
        initViews();
        loadData();
    }
    
    private void initService()
    {
        charmRequester=new SpaceManager(this);
    }

    private void initViews() {
        charmLabel = (TextView) findViewById(R.id.space_charm_label);
        typeImage = (ImageView) findViewById(R.id.space_charm_type_image);
        progressBar = (ProgressBar) findViewById(R.id.space_charm_bar);
        pointLabel = (TextView) findViewById(R.id.space_charm_point_label);
        nextLevelLabel = (TextView) findViewById(R.id.space_charm_nextlevel);
        needSpotLabel = (TextView) findViewById(R.id.space_charm_needspot);
        
        listView = (ListView) findViewById(R.id.list);
        adapter = new CharmItemAdapter(this);
        listView.setAdapter(adapter);

    }
    private void loadData()
    {
        showProgress(this.getString(R.string.dialog_loading));
        charmRequester.loadCharmInfo(new CharmDataCallback());
    }

    public class CharmItemAdapter extends ViewTypeListAdapter<HashMap<String, Object>> {
        public CharmItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(Context context, ViewGroup parent, int position) {
            // Each new row caches its three TextViews in a holder stored as the view's tag, so
            // bindView can reuse recycled rows without looking them up again.
            View view = inflate2(R.layout.activity_my_space_charm_layout_item, parent, false);
            CharmItemHolder holder = new CharmItemHolder();
            holder.projectText = (TextView) view.findViewById(R.id.space_charm_item_project);
            holder.sizeText = (TextView) view.findViewById(R.id.space_charm_item_size);
            holder.totalText=(TextView) view.findViewById(R.id.space_charm_item_total);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, HashMap<String, Object> u, int position) {
            CharmItemHolder holder = (CharmItemHolder) view.getTag();
            LogUtils.logDebug("MySpaceCharmActivity", "bindView"+u.size());
            // Concatenating with an empty string turns any value into text, so a missing key shows
            // as the word null.
            holder.projectText.setText(""+u.get("item"));
            holder.sizeText.setText(""+u.get("number"));
            holder.totalText.setText(""+u.get("point"));
        }

    }

    private static class CharmItemHolder {
        TextView projectText;
        TextView sizeText;
        TextView totalText;
    }

    public class CharmDataCallback implements ResultCallback {
        @Override
        public void onSuccess(Object result) {
            dismissProgress();
            if (result != null) {
                ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result;
                // The first element is the summary map, not a row; removing it leaves only item
                // rows in the list that later goes to the adapter.
                HashMap<String, Object> countInfo = list.remove(0);
                int charm_need = (Integer) countInfo.get("charm_need");
                int charm_level = (Integer) countInfo.get("charm_level");
                String charm_type=(String)countInfo.get("charm_type");
                int charm_levelup = (Integer) countInfo.get("charm_levelup");
                int charm_point = (Integer) countInfo.get("charm_point");
                nextLevelLabel.setText("下一级别："+charm_levelup+"点");
                needSpotLabel.setText("还需要："+charm_need+"点");
                // Any type other than silver takes the gold label string, and getCharmIcon is
                // passed 1 instead of the 0 used for silver.
                if(charm_type.equals("silver"))
                {
                    typeImage.setImageResource(ScreenUtils.getCharmIcon(0, charm_level));
                    charmLabel.setText(getString(R.string.space_charm_silver, charm_level));
                }
                else
                {
                    typeImage.setImageResource(ScreenUtils.getCharmIcon(1, charm_level));
                    charmLabel.setText(getString(R.string.space_charm_gold, charm_level));
                } 
                pointLabel.setText(charm_point+"/"+charm_levelup);
                // Adding 0.1 makes the division floating point and keeps the divisor non-zero. For
                // 50 of 100 points it gives 50 / 100.1 = 0.4995, times 100 = 49.95, truncated to
                // 49, so the bar sits just under the exact percentage.
                progressBar.setProgress((int)((charm_point/(charm_levelup+0.1))*100));
                adapter.replaceAll(list);
            }
        }

        @Override
        public void onError(String message) {
            dismissProgress();
            showToast(message);  
        }
    }
}

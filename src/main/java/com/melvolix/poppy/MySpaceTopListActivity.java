/*
 * Shows a ranking of other users by hearts or by flowers, with a tab for each. readIntent takes
 * the type extra chosen by the caller. loadData switches the tab underline and the explanation
 * text to match that type and requests the ranking from SpaceManager, and tapping a tab sets type
 * and calls loadData again. TopListDataCallback hands the returned rows to TopListAdapter, which
 * numbers them from one and reads type again at bind time to choose the count icon. Row clicks go
 * to SpaceTopListItemClickListener.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.ViewTypeListAdapter;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.SpaceManager;
import com.melvolix.poppy.widget.RoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MySpaceTopListActivity extends BaseActivity implements View.OnClickListener{
    private SpaceManager requester;
    private TextView heartTab;
    private TextView flowerTab;
    private TextView explainText;
    private View heartLine,flowerLine;
    
    private ListView listView;
    private TopListAdapter adapter;
    /**
     * Holds flower or heart. If the extra is missing it stays null and the equals call in loadData
     * fails, so callers must pass it; MySpaceInfoActivity always does.
     */
    private String type;
    /**
     * The last ranking received, kept after it is handed to the adapter.
     */
    ArrayList<HashMap<String, Object>> rankList;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space_toplist_layout);

        readIntent();
        initViews();
        loadData();
    }
    
    private void readIntent()
    {
        type=getIntent().getStringExtra("type");
        // The requester is created here so it exists before loadData uses it.
        requester=new SpaceManager(this);
    }

    private void initViews() {
        flowerTab=(TextView) findViewById(R.id.space_toplist_flower_textview);
        heartTab=(TextView) findViewById(R.id.space_toplist_heart_view);
        heartLine=findViewById(R.id.space_toplist_heartline_view);
        flowerLine=findViewById(R.id.space_toplist_flowerline_view);
        explainText=(TextView) findViewById(R.id.space_toplist_expain_textview);
        
        heartTab.setOnClickListener(this);
        flowerTab.setOnClickListener(this);
        
        listView = (ListView) findViewById(R.id.list);
        adapter = new TopListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SpaceTopListItemClickListener(this));
    }
    
    private void loadData()
    {
        // Any type other than flower is treated as heart for the underline and the explanation
        // text.
        if(type.equals("flower")){
            heartLine.setVisibility(View.INVISIBLE);
            flowerLine.setVisibility(View.VISIBLE);
            explainText.setText(getString(R.string.my_space_toplist_expain_flower));
        }else {
            heartLine.setVisibility(View.VISIBLE);
            flowerLine.setVisibility(View.INVISIBLE);
            explainText.setText(getString(R.string.my_space_toplist_expain_heart));
        };
        showProgress(this.getString(R.string.dialog_loading));
        // Each call starts a new request with its own progress dialog. The list keeps its old rows
        // until a reply arrives, and also after an error.
        requester.loadTopList(type ,new TopListDataCallback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.space_toplist_flower_textview:
            type="flower";
            loadData();
            break;
        case R.id.space_toplist_heart_view:
            type="heart";
            loadData();
            break;
        }
    }

    public class TopListAdapter extends ViewTypeListAdapter<HashMap<String, Object>> {
        public TopListAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(Context context, ViewGroup parent, int position) {
            View view = inflate2(R.layout.activity_my_space_toplist_layout_item, parent, false);
            TopListItemHolder holder = new TopListItemHolder();
            holder.positionText = (TextView) view.findViewById(R.id.postion);
            holder.avatarView = (RoundRectImageView) view.findViewById(R.id.avatar);
            holder.nicknameText = (TextView) view.findViewById(R.id.nickname);
            holder.flowersText = (TextView) view.findViewById(R.id.flowers);
            holder.flowersIcon = (ImageView) view.findViewById(R.id.flowers_imageview);
            holder.relationIcon = (ImageView) view.findViewById(R.id.relation);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, HashMap<String, Object> t, int position) {
            TopListItemHolder holder = (TopListItemHolder) view.getTag();
            LogUtils.logDebug("MySpaceTopListActivity", "bindView"+t.size());
            // The rank is the zero-based position plus one, so the first row reads 1.
            holder.positionText.setText(""+(position+1));
            holder.nicknameText.setText(""+t.get("nickname"));
            holder.flowersText.setText(""+t.get("cnt"));
            // The icon follows the current type field rather than the row data, so rows rebound
            // after a tab switch show the new tab's icon.
            if(type.equals("flower")){
                holder.flowersIcon.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.discover_hall_icon_myflower));
            }else {
                holder.flowersIcon.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.discover_hall_icon_myheart));
            };
            
            // relation picks one of four drawables: 1 stranger, 2 myfollowing, 3 myfans, 4 friend.
            // Any other value leaves whatever icon a recycled row already had.
            int relation=(Integer)t.get("relation");
            
            switch (relation) {
            case 1:
                holder.relationIcon.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.general_icon_relation_stranger));
                break;
            case 2:
                holder.relationIcon.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.general_icon_relation_myfollowing));
                break;
            case 3:
                holder.relationIcon.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.general_icon_relation_myfans));
                break;
            case 4:
                holder.relationIcon.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.general_icon_relation_friend));
                break;
            }
            
            // ScreenUtils turns the avatar value into a URL, which is loaded into the round view
            // with general_icon_avatar_default passed as the placeholder.
            ImageLoader.getInstance().displayImageWithPlaceholder(context, ScreenUtils.getImageUrl(t.get("avatar")+""),
                    holder.avatarView, R.drawable.general_icon_avatar_default);
        }

    }

    private static class TopListItemHolder {
        TextView positionText;
        RoundRectImageView avatarView;
        TextView nicknameText;
        TextView flowersText;
        ImageView flowersIcon;
        ImageView relationIcon;
    }

    public class TopListDataCallback implements ResultCallback {

        @Override
        public void onSuccess(Object result) {
            dismissProgress();
            if (result != null) {
                // The rows are replaced as a whole, so one tab's ranking is never mixed with the
                // other's.
                rankList = (ArrayList<HashMap<String, Object>>) result;
                adapter.replaceAll(rankList);
            }
        }

        @Override
        public void onError(String message) {
            dismissProgress();
            showToast(message);  
        }
    }

}

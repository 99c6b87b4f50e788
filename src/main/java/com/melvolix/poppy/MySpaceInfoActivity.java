/*
 * Shows statistics about the user's space and links to the charm screen and to the heart and
 * flower rankings. initViews first fills the flower, image and heart counts from the stored
 * profile. loadData then requests the full figures from SpaceManager, and InfoDataCallback
 * overwrites those labels with formatted counts, fills the other three and builds a summary
 * sentence from ratios of the counts. initServices runs first because initViews reads the profile
 * through profileLoader and loadData uses requester.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.SpaceManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;

import java.text.DecimalFormat;
import java.util.HashMap;

public class MySpaceInfoActivity extends BaseActivity implements View.OnClickListener{
    private TextView flowersText;
    private TextView imageText;
    private TextView browsePersonText;
    private TextView peoplesTheOneText;
    private TextView browseText;
    private TextView heartsText;
    private TextView summaryText;
    
    private LinearLayout charmCell;
    private LinearLayout rankCell;
    private LinearLayout flowerRankCell;

    private SpaceManager requester;
    private UserManager profileLoader;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space_info_layout);

        initServices();
        initViews();
        loadData();
    }

    private void initServices() {
        requester = new SpaceManager(this);
        profileLoader=new UserManager(this);
    }

    private void initViews() {
        charmCell = (LinearLayout) findViewById(R.id.space_info_charm_cell);
        rankCell = (LinearLayout) findViewById(R.id.space_info_rank_cell);
        flowerRankCell= (LinearLayout) findViewById(R.id.space_info_flawer_rank_cell);
        
        flowersText = (TextView) findViewById(R.id.space_info_flowers_textView);
        imageText = (TextView) findViewById(R.id.space_info_image_textView);
        browsePersonText = (TextView) findViewById(R.id.space_info_browsePerson_textView);
        peoplesTheOneText = (TextView) findViewById(R.id.space_info_peoples_theone_textView);
        browseText = (TextView) findViewById(R.id.space_info_browse_textView);
        heartsText = (TextView) findViewById(R.id.space_info_hearts_textView);
        summaryText = (TextView) findViewById(R.id.space_info_textView);
        

        charmCell.setOnClickListener(this);
        rankCell.setOnClickListener(this);
        flowerRankCell.setOnClickListener(this);
        
        // The cached profile values fill the screen at once until the server reply replaces them.
        UserInfo user=this.profileLoader.getProfile();
        flowersText.setText(""+user.flowerCount);
        imageText.setText(""+user.imageCount);
        heartsText.setText(""+user.heartCount);
    }
    
    private void loadData()
    {
        showProgress(this.getString(R.string.dialog_loading));
        requester.loadSpaceInfo(new InfoDataCallback());
    }

    @Override
    public void onClick(View v) {
        // Each cell opens another screen. Both ranking cells open MySpaceTopListActivity and
        // differ only in the type extra, heart or flower, which that activity reads to choose its
        // tab.
        switch (v.getId()) {
        case R.id.space_info_charm_cell:
            startActivity(new Intent(MySpaceInfoActivity.this, MySpaceCharmActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        case R.id.space_info_rank_cell:
            Intent intentHeart=new Intent(MySpaceInfoActivity.this, MySpaceTopListActivity.class);
            intentHeart.putExtra("type", "heart");
            startActivity(intentHeart);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        case R.id.space_info_flawer_rank_cell:
            Intent intentFlower=new Intent(MySpaceInfoActivity.this, MySpaceTopListActivity.class);
            intentFlower.putExtra("type", "flower");
            startActivity(intentFlower);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        }
    }

    public class InfoDataCallback implements ResultCallback {
        @Override
        public void onSuccess(Object result) {
            dismissProgress();
            if (result != null) {
                HashMap<String, Object> countInfo = (HashMap<String, Object>) result;
                // Each count is unboxed from the reply, so all six keys must be present as
                // Integers.
                int imageCount = (Integer) countInfo.get("image");
                int heartCount = (Integer) countInfo.get("heart");
                int flowerPersonCount = (Integer) countInfo.get("flower_person");
                int browsePersonCount = (Integer) countInfo.get("browse_person");
                int browseCount = (Integer) countInfo.get("browse");
                int flowersCount = (Integer) countInfo.get("flower");
                LogUtils.logDebug("MySpaceinfoActivity", "image="+imageCount+"heart="+heartCount+"flower="+flowersCount);
                flowersText.setText(""+ScreenUtils.formatCount(flowersCount));
                imageText.setText(""+ScreenUtils.formatCount(imageCount));
                browsePersonText.setText(""+ScreenUtils.formatCount(browsePersonCount));
                peoplesTheOneText.setText(""+ScreenUtils.formatCount(flowerPersonCount));
                browseText.setText(""+ScreenUtils.formatCount(browseCount));
                heartsText.setText(""+ScreenUtils.formatCount(heartCount));
                
                // Each ratio falls back to 0 when its divisor is zero. For 120 views of 40 images,
                // par_image is 3.0; for 5 flower givers out of 50 visitors, par_flower_person is 5
                // / 50 * 100 = 10.0 percent.
                float par_image=imageCount!=0?(float)browseCount/imageCount:0;
                float par_person=browseCount!=0?(float)heartCount/browseCount:0;
                float par_flower_person=browsePersonCount!=0?(float)flowerPersonCount/browsePersonCount*100:0;
                float par_flowernum=flowerPersonCount!=0?(float)flowersCount/flowerPersonCount:0;
                
                // The pattern 0.0 prints one decimal place, so 3 becomes 3.0 and 1/3 becomes 0.3.
                DecimalFormat formate = new DecimalFormat("0.0");
                // The four ratios are inserted in order into a fixed sentence.
                summaryText.setText("平均每张相片被看"+formate.format(par_image)+"次，平均每人会看"+formate.format(par_person)+"秒，"+formate.format(par_flower_person)+"%的人会送花，平均送"+formate.format(par_flowernum)+"朵。");
            }
        }

        @Override
        public void onError(String message) {
            dismissProgress();
            showToast(message);  
        }
    }
}

/*
 * Lets the user pick a space cover from a grid and save the choice to the server and the local
 * profile. loadCovers fetches the styles, and CoverListCallback drops the leading info entry,
 * prepends a built-in default cover, moves the cover in use to the front and selects it. Tapping a
 * cell calls selectCover, which flags one map as selected and records it in selectedCover. The
 * save button sends that map's id, and CoverSaveCallback copies its url into the profile on
 * success. coverList, selectedCover and profile are shared across these callbacks.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.ViewTypeListAdapter;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.SpaceManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MySpaceCoverActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private CoverItemAdapter adapter;
    private ArrayList<HashMap<String, Object>> coverList;
    /**
     * The cover last chosen; it stays null until the first selectCover call, and the save handler
     * checks for that before sending.
     */
    private HashMap<String, Object> selectedCover;
    private GridView gridView;
    private Button saveButton;
 
    public Integer currentId;
    private SpaceManager requester;
    private UserManager profileLoader;
    private UserInfo profile;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space_cover_layout);

        initServices();
        initViews();
        loadCovers();
    }

    private void initServices() {
        profileLoader = new UserManager(this);
        requester = new SpaceManager(this);
        
        // The profile is read once here and later changed in place by CoverSaveCallback.
        profile=profileLoader.getProfile();
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.grid);
        gridView.setVerticalScrollBarEnabled(false);
        saveButton = (Button) findViewById(R.id.nav_save_btn);
        saveButton.setOnClickListener(this);
        adapter = new CoverItemAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }
    
    private void loadCovers()
    {
        requester.loadCoverStyles(new CoverListCallback());
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nav_save_btn:
            // Nothing is sent until a cover has been selected; the id is turned into a string by
            // concatenation.
            if (selectedCover != null) {
                requester.updateCoverStyle(""+selectedCover.get("id"), new CoverSaveCallback());
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is cast to int and used as an index into coverList.
        selectCover((int) id);
    }

    private void selectCover(int id) {
        // Clearing every flag first leaves a single cover marked; replaceAll then rebinds the grid
        // so the check mark moves.
        for (HashMap<String, Object> cover : coverList) {
            cover.put("selected", 0);
        }

        selectedCover = coverList.get(id);
        selectedCover.put("selected", 1);
        adapter.replaceAll(coverList);
    }

    public class CoverItemAdapter extends ViewTypeListAdapter<HashMap<String, Object>> {
        public CoverItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(Context context, ViewGroup parent, int position) {
            View view = inflate2(R.layout.activity_my_space_cover_layout_item, parent, false);
            CoverItemHolder holder = new CoverItemHolder();
            holder.coverImage = (ImageView) view.findViewById(R.id.grid_coveritem_imageview);
            holder.selectedMark = (ImageView) view.findViewById(R.id.grid_selected_imageview);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, HashMap<String, Object> u, int position) {
            CoverItemHolder holder = (CoverItemHolder) view.getTag();
            LogUtils.logDebug("MySpaceCoverActivity", "bindView"+u.size());
            // Each cover, including the built-in default, carries its picture as a Base64 string
            // under img, which is decoded on every bind.
            holder.coverImage.setImageBitmap(BitmapUtils.decodeBase64Bitmap(""+u.get("img")));
            // Unboxing needs a selected value in each map; selectCover sets one on every entry
            // before the adapter first receives the list.
            int selected = (Integer) u.get("selected");
            if (selected == 1) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
        }
    }

    private static class CoverItemHolder {
        ImageView coverImage;
        ImageView selectedMark;
    }

    public class CoverListCallback implements ResultCallback {
        @Override
        public void onSuccess(Object result) {
            if (result != null) {
                coverList = (ArrayList<HashMap<String, Object>>) result;
                if(coverList!=null&&coverList.size()>0)
                {
                    // the first entry carries the id of the cover currently in use
                    HashMap<String, Object> countInfo = coverList.remove(0);
                    // Builds the default cover with id 0 and an empty url. Its drawable is encoded
                    // to Base64 so bindView can treat it like the server entries, and the bitmap
                    // is recycled once encoded.
                    HashMap<String, Object> cover=new HashMap<String, Object>();
                    cover.put("id", 0);
                    cover.put("url", "");
                   
                    Bitmap bitmap=BitmapFactory.decodeResource(MySpaceCoverActivity.this.getResources(), R.drawable.space_bg_cover_default);
                    String img=BitmapUtils.encodeBitmapToBase64(bitmap);
                    bitmap.recycle();
                    cover.put("img", img);
                    coverList.add(0, cover);
                    
                   
                    currentId=(Integer)countInfo.get("currentId");
                    // Looks for the cover whose id equals currentId, treating two nulls as equal,
                    // and moves it to index 0. Breaking right after the remove ends the loop
                    // before the iterator touches the changed list. If no cover matches, the
                    // default stays first.
                    for (HashMap<String, Object> uCover : coverList) {
                        Integer coverId = (Integer) uCover.get("id");
                        if (coverId == null ? currentId == null : coverId.equals(currentId)) {
                            coverList.remove(uCover);
                            coverList.add(0, uCover);
                            break;
                        }
                    }
                    // Index 0 is now the cover in use, or the default when no id matched.
                    selectCover(0);
                }

            }

        }

        @Override
        public void onError(String errorMessage) {
            showToast(errorMessage);
        }
    }
    
    
    public class CoverSaveCallback implements ResultCallback {
        @Override
        public void onSuccess(Object result) {
            // Only a result of 100 updates the profile: the saved cover's url is stored, the
            // profile is saved, and notifyProfileUpdated is called. Choosing the default cover
            // stores an empty url.
            if ((Integer)result==100) {
                profile.spaceCoverUrl=""+selectedCover.get("url");
                LogUtils.logDebug("MySpaceCoverActivity",profile.spaceCoverUrl);
                profile.save();
                profileLoader.notifyProfileUpdated();
                
                com.umeng.a.f.a(getApplicationContext(), "V4_My_Space_ChangeCover");
            } 

        }

        @Override
        public void onError(String errorMessage) {
            showToast(errorMessage);
        }
    }
}

/*
 * Handles a tap on the add-public-photo control. It records an analytics event with the adapter's
 * context, then asks the owning space activity to open its publish dialog for public space photos.
 */
package com.melvolix.poppy;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

class AddPublicPhotoListener implements View.OnClickListener {
    final MySpaceActivity.PublicImageAdapter outer;

    AddPublicPhotoListener(MySpaceActivity.PublicImageAdapter outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {

        MobclickAgent.onEvent(outer.context, "V4_My_Space_Public_Photo_Add");
        outer.activity.showPublishDialog(PsActivity.SendType.SEND_TYPE_SPACE_PUBLIC);
    }
}

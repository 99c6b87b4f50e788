package com.melvolix.poppy;

import java.util.ArrayList;

/**
 * A String ArrayList that also keeps a reference to MyProfileExtraActivity.
 */
class ProfileExtraListB extends ArrayList<String> {
    final MyProfileExtraActivity activity;

    ProfileExtraListB(MyProfileExtraActivity activity) {
        this.activity = activity;
    }
}

package com.melvolix.poppy;

import java.util.ArrayList;

/**
 * A String ArrayList that also keeps a reference to MyProfileExtraActivity.
 */
class ProfileExtraListC extends ArrayList<String> {
    final MyProfileExtraActivity activity;

    ProfileExtraListC(MyProfileExtraActivity activity) {
        this.activity = activity;
    }
}

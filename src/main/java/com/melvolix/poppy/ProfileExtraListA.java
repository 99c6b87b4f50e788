package com.melvolix.poppy;

import java.util.ArrayList;

/**
 * A String ArrayList that also keeps a reference to MyProfileExtraActivity.
 */
class ProfileExtraListA extends ArrayList<String> {
    final MyProfileExtraActivity activity;

    ProfileExtraListA(MyProfileExtraActivity activity) {
        this.activity = activity;
    }
}

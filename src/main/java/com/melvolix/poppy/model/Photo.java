/*
 * Filled in two steps: parse takes the id and mtype from a list entry, and the path fields are set
 * separately later.
 */
package com.melvolix.poppy.model;

import org.json.JSONObject;

/**
 * One public space photo or video. type holds the server's mtype ("1" image, "3" video); the
 * image and video paths are filled later from get_single_image.php.
 */
public class Photo {

    public String id;
    public String type;
    public String imagePath;
    public String videoPath;

    public boolean isVideo() {
        return "3".equals(type);
    }

    public void parse(JSONObject json) {
        id = json.optString("id");
        // optString leaves id and type empty, not null, when keys are missing, so isVideo is then
        // false.
        type = json.optString("mtype");
    }
}

/*
 * Turns a camera JPEG quality name into an encoder quality value through Android's CameraProfile.
 * The three known names map to its level indexes 0, 1 and 2 (low, medium and high), and the
 * platform returns the quality for that level.
 */
package com.melvolix.poppy;

import android.media.CameraProfile;
import android.util.Log;

import java.util.HashMap;

/**
 * Maps JPEG quality names to encoder quality values; unknown names give 85.
 */

class JpegQualityMapper {
    /**
     * Keys are case-sensitive, so "Fine" is treated as an unknown name and logged.
     */
    private static HashMap<String,Integer> qualityByName =
            new HashMap<String, Integer>();
    static {
        qualityByName.put("normal", 0);
        qualityByName.put("fine", 1);
        qualityByName.put("superfine", 2);
    }
    public static int getJpegQuality(String qualityName) {
        Integer quality = qualityByName.get(qualityName);
        // Fallback for any name not in the map, including null, since HashMap.get(null) returns
        // null here.
        int result = 85;
        if (quality == null) {
            Log.w("JpegEncodingQualityMappings", "Unknown Jpeg quality: " + qualityName);
        } else {
            result = CameraProfile.getJpegEncodingQualityParameter(quality.intValue());
        }
        return result;
    }
}

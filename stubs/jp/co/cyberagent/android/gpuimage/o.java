// Stand-in for GPUImage for Android, under the obfuscated name the app calls
// (jp.co.cyberagent.android.gpuimage.o): a tone-curve filter read from a JSON file in the app's
// assets, computed on the CPU. The file holds an object with any of the keys "red", "green",
// "blue" and "rgb", each an array of [input, output] points (0..255, inputs ascending); a channel
// goes through its own curve and then through "rgb". Between points the curve is linear, outside
// them flat. A curve that is absent leaves its channel unchanged, and so does a file that cannot
// be read.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class o extends GPUImageFilter {

    private final int[] red;
    private final int[] green;
    private final int[] blue;

    public o(String assetName, Context context) {
        JSONObject curves = new JSONObject();
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                curves = new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            Log.w("GPUImage", "tone curve " + assetName + " not read", e);
        }
        int[] rgb = curve(curves.optJSONArray("rgb"), null);
        red = curve(curves.optJSONArray("red"), rgb);
        green = curve(curves.optJSONArray("green"), rgb);
        blue = curve(curves.optJSONArray("blue"), rgb);
    }

    /** Builds the 256-entry table of the points; with then given, each value goes on through it. */
    private static int[] curve(JSONArray points, int[] then) {
        int[] table = new int[256];
        for (int x = 0; x < 256; x++) {
            table[x] = x;
        }
        if (points != null && points.length() > 0) {
            for (int x = 0; x < 256; x++) {
                table[x] = valueAt(points, x);
            }
        }
        if (then != null) {
            for (int x = 0; x < 256; x++) {
                table[x] = then[table[x]];
            }
        }
        return table;
    }

    private static int valueAt(JSONArray points, int x) {
        JSONArray previous = points.optJSONArray(0);
        if (x <= previous.optInt(0)) {
            return clamp(previous.optInt(1));
        }
        for (int i = 1; i < points.length(); i++) {
            JSONArray next = points.optJSONArray(i);
            int x0 = previous.optInt(0);
            int x1 = next.optInt(0);
            if (x <= x1) {
                float t = x1 == x0 ? 1f : (x - x0) / (float) (x1 - x0);
                return clamp(previous.optInt(1) + t * (next.optInt(1) - previous.optInt(1)));
            }
            previous = next;
        }
        return clamp(previous.optInt(1));
    }

    @Override
    int filterColor(int r, int g, int b) {
        return (red[r] << 16) | (green[g] << 8) | blue[b];
    }
}

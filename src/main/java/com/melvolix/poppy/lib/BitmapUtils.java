/*
 * Static helpers that convert bitmaps to and from Base64 text and derive new bitmaps (blurred,
 * pixelated, grey, scaled, rounded) from a source. Each transform returns a new bitmap and
 * recycles only the intermediates it created, leaving the caller's source alone.
 * createWatermarkedIcon chains decoding, ImageUtils.centerCrop and pixelate, then draws the
 * watermark, recycling each step's input once a different bitmap replaces it. Most helpers return
 * null for null input.
 */
package com.melvolix.poppy.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Base64;

import com.melvolix.poppy.R;

import java.io.ByteArrayOutputStream;

/**
 * 位图处理：Base64 编解码、模糊、马赛克、去色、缩放、圆角、水印缩略图
 */
public class BitmapUtils {

    /** 分享缩略图的边长（像素） */
    private static final int ICON_SIZE = 100;

    /** 拍摄图片解码时的最大宽高 */
    private static final int MAX_DECODE_SIZE = 1024;

    /**
     * Returns null for an empty or undecodable string.
     */
    public static Bitmap decodeBase64Bitmap(String data) {
        if (data == null || data.length() == 0) {
            return null;
        }
        try {
            // Both steps can fail: Base64.decode throws IllegalArgumentException on malformed
            // text, and decodeByteArray returns null for bytes that are not a picture, so callers
            // always get either a bitmap or null.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * JPEG (quality 75) as Base64; null for a null bitmap.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent areas do not survive a round trip through
        // decodeBase64Bitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns a new blurred bitmap of the same size; the source is left as it is. The picture is
     * shrunk to a quarter, box-blurred both ways, then scaled back up.
     */
    public static Bitmap blurBitmap(Bitmap src) {
        if (src == null) {
            return null;
        }
        // Working at a quarter of each side makes the radius-3 blur act like roughly a radius-12
        // blur on the full picture, with 1/16 of the pixel work; Math.max keeps a side narrower
        // than 4 pixels at 1 instead of 0.
        int w = Math.max(1, src.getWidth() / 4);
        int h = Math.max(1, src.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // createScaledBitmap can return the source itself when the size does not change, which
        // happens here only for a 1x1 source; the caller's bitmap is never recycled.
        if (small != src) {
            small.recycle();
        }
        int[] temp = new int[w * h];
        // Two passes form a separable box blur: rows go from pixels into temp, then columns go
        // from temp back into pixels, so each output pixel averages up to a 7x7 square.
        boxBlur(pixels, temp, w, h, 3, true);
        boxBlur(temp, pixels, w, h, 3, false);
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        Bitmap result = Bitmap.createScaledBitmap(blurred, src.getWidth(), src.getHeight(), true);
        if (result != blurred) {
            blurred.recycle();
        }
        return result;
    }

    /**
     * Averages each channel over up to 2*radius+1 neighbours along one row (horizontal) or one
     * column, clipped at the edges. With radius 3, pixel 0 averages k=0..3 (n=4) while an inner
     * pixel averages n=7. The code reads from in and writes to out, so the two arrays must differ;
     * both are row-major with stride w.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would make an
                    // opaque pixel's alpha -1.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                // Each average is at most 255, so the channels pack back into their bytes without
                // masking.
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /**
     * 马赛克：长边分为 32 块，返回同尺寸的新位图
     */
    public static Bitmap pixelate(Bitmap src) {
        if (src == null) {
            return null;
        }
        // The block is the longer side over 32, at least 1. For example, a 640x480 picture gives
        // block 20 and shrinks to 32x24. A picture whose longer side is under 64 pixels gets block
        // 1 and comes back at full detail.
        int block = Math.max(1, Math.max(src.getWidth(), src.getHeight()) / 32);
        int w = Math.max(1, src.getWidth() / block);
        int h = Math.max(1, src.getHeight() / block);
        // Filtering is off in both scalings, so each small pixel becomes a hard-edged square
        // instead of a blur.
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, false);
        Bitmap result = Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), false);
        // small is recycled only when it is neither the caller's source nor the returned bitmap,
        // since createScaledBitmap may hand back either one when the size is unchanged.
        if (small != src && small != result) {
            small.recycle();
        }
        return result;
    }

    /**
     * 去色：返回灰度的新位图
     */
    public static Bitmap desaturate(Bitmap src) {
        if (src == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every colour to its grey value and keeps alpha.
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * 圆角：radius 为像素
     */
    public static Bitmap roundCorners(Bitmap src, int radius) {
        // src must not be null. Filling a rounded rectangle with a clamped shader of src copies
        // the picture inside the rectangle and leaves the cut corners transparent.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return result;
    }

    /**
     * Share icon for a picture message: the Base64 picture cut to a square, pixelated, with the
     * message watermark drawn in the middle. Returns null when the picture cannot be decoded.
     */
    public static Bitmap createWatermarkedIcon(Context context, String imageData) {
        Bitmap picture = decodeBase64Bitmap(imageData);
        if (picture == null) {
            return null;
        }
        // Each step's input is recycled once a different bitmap replaces it, so only icon is still
        // live at the end.
        Bitmap square = ImageUtils.centerCrop(picture, ICON_SIZE, ICON_SIZE);
        if (square != picture) {
            picture.recycle();
        }
        Bitmap icon = pixelate(square);
        if (icon != square) {
            square.recycle();
        }
        Bitmap mark = BitmapFactory.decodeResource(context.getResources(), R.drawable.weixin_msg_icon_watermark);
        if (mark != null) {
            // The pixelated bitmap may be immutable, and a Canvas can only draw into a mutable
            // bitmap, so it is copied into a mutable ARGB_8888 one first.
            Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
            icon.recycle();
            icon = result;
            // The mark is centred: on the 100-pixel icon, a 40-pixel mark would be drawn at (30,
            // 30). If the mark resource fails to decode, the plain pixelated icon is returned.
            new Canvas(icon).drawBitmap(mark, (icon.getWidth() - mark.getWidth()) / 2f,
                    (icon.getHeight() - mark.getHeight()) / 2f, null);
            mark.recycle();
        }
        return icon;
    }

    /**
     * Decodes a picture file no larger than needed for 1024 x 1024; null when it fails.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        return ImageUtils.decodeFileSafely(path,
                ImageUtils.computeSampleOptions(path, MAX_DECODE_SIZE, MAX_DECODE_SIZE));
    }
}

/*
 * Holds one letter's display data in public fields and lazily builds two bitmaps from it.
 * getTinyImage decodes the base64 imageTiny string, and getThumbnail scales that result to
 * thumbWidth by thumbHeight. Both are held through SoftReferences, so the garbage collector may
 * drop them and the getters rebuild them on the next call. SquareLetterModel persists status and
 * source by ordinal.
 */
package com.melvolix.poppy.model;

import android.graphics.Bitmap;

import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.ImageSource;

import java.lang.ref.SoftReference;

public class SquareLetter {

    /**
     * Stored by ordinal, so reordering or inserting constants changes the meaning of rows already
     * saved.
     */
    public enum LetterStatus {
        SQUARE_LETTER_UNREAD,//未读
        SQUARE_LETTER_DOWNLOADING,
        SQUARE_LETTER_COMMENT,//评论
        SQUARE_LETTER_OVERDUE,//过期
        SQUARE_LETTER_DELETED,//删除
        SQUARE_LETTER_MORE_WATCH;//查看留言
    }

    public long id;
    public long ownerId;
    public String kid;
    public String nickname;
    public String avatar;
    public String imageTiny;
    public int heartCount;
    public int flowerCount;
    public int messageType;
    public int age;
    public boolean hasAudio;
    public boolean sameCity;
    public boolean visible;
    /**
     * Has no default, but SquareLetterModel reads its ordinal, so it must be set before the letter
     * is inserted or updated.
     */
    public LetterStatus status;
    public ImageSource source = ImageSource.SOURCE_UNKNOWN;
    public String localPath = null;
    public String tempPath = null;
    public String cachePath = null;
    public int index;
    public int sequence;
    public String shortText;
    public String summary;
    public String content;
    public boolean deleted;
    public int level;
    public String text;
    public String longText;
    public int replyCount;
    public String tag;
    public String extra;
    public int flag;

    /**
     * Target size handed to BitmapUtils.scaleBitmap, 100 by 150 unless changed.
     */
    private int thumbWidth = 100;

    private int thumbHeight = 150;

    private SoftReference<Bitmap> thumbnailCache;

    private SoftReference<Bitmap> tinyImageCache;

    public boolean isSpecialType(){
        return this.messageType == 3 ;
    }
    
    /**
     * 获取缩略图
     * 用的时候不要释放
     */
    public Bitmap getThumbnail() {
        // The thumbnail is built from getTinyImage, so a reclaimed tiny image is decoded again
        // first. If the cached bitmap was collected or recycled, the reference is cleared and the
        // recursive call takes the building branch once. A null scaling result is cached too and
        // rebuilt on the next call.
        Bitmap bitmap;
        if (thumbnailCache == null) {
            bitmap = BitmapUtils.scaleBitmap(getTinyImage(), thumbWidth, thumbHeight);
            thumbnailCache = new SoftReference<Bitmap>(bitmap);
        } else {
            bitmap = thumbnailCache.get();
            if (bitmap == null || bitmap.isRecycled()) {
                thumbnailCache = null;
                bitmap = getThumbnail();
            }
        }
        return bitmap;
    }

    /**
     * 获取小图
     * 用的时候不要释放
     */
    public Bitmap getTinyImage() {
        Bitmap bitmap;
        if (tinyImageCache == null) {
            // A failed decode is handled like a collected bitmap: the next call sees null and
            // decodes again.
            bitmap = BitmapUtils.decodeBase64Bitmap(this.imageTiny);
            tinyImageCache = new SoftReference<Bitmap>(bitmap);
        } else {
            bitmap = tinyImageCache.get();
            if (bitmap == null || bitmap.isRecycled()) {
                tinyImageCache = null;
                bitmap = getTinyImage();
            }
        }
        return bitmap;
    }
}

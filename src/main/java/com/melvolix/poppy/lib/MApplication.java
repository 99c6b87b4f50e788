/*
 * Holds process-wide state: the Application instance set in onCreate, a lazily opened shared
 * database, and a bitmap and filter handed from one screen to the next. getInstance returns null
 * until onCreate has run, and getDatabase depends on that instance. The bitmap field owns its
 * bitmap: replacing or clearing it recycles the old one, so callers must stop using a bitmap once
 * they hand over a new one.
 */
package com.melvolix.poppy.lib;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 应用对象：全局数据库，以及拍照页到编辑页之间传递的图片和滤镜。
 */
public class MApplication extends Application {

    private static MApplication instance;
    private static SQLiteDatabase database;

    /** 拍照页交给编辑页（PsActivity）的图片 */
    private Bitmap bitmap;
    /** 拍照页选中的滤镜，null 表示无滤镜 */
    private GPUImageFilter gpuImage;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Installs the crash handler as soon as the process starts.
        SystemUtil.init(this);
    }

    public static MApplication getInstance() {
        return instance;
    }

    /**
     * The one writable database of the app (melvolix.db), opened on first use.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        // Reopens through DatabaseHelper if the cached handle was closed; synchronized so that
        // concurrent first calls open only one handle.
        if (database == null || !database.isOpen()) {
            database = new DatabaseHelper(instance).getWritableDatabase();
        }
        return database;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Keeps the bitmap for the editor; a different bitmap held before is recycled.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != null && this.bitmap != bitmap && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public GPUImageFilter getGpuImage() {
        return gpuImage;
    }

    public void setGpuImage(GPUImageFilter gpuImage) {
        this.gpuImage = gpuImage;
    }
}

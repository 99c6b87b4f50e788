/*
 * Shows a guide image over the screen. The constructor picks the picture from the GuideType, and
 * onCreate sizes the window from offsetTop and height, so those setters take effect only if they
 * are called before the dialog is first shown.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.video.GuideHelper.GuideType;

public class GuideDialog extends Dialog
{
	private GuideType guideType;
	private Activity activity;
	private int offsetTop, height;
	
	public GuideDialog(Activity activity, GuideType guideType)
	{
		super(activity, R.style.lianshi_category_dialog);
		this.activity = activity;
		this.guideType = guideType;
		initImage();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		adjustWindow();
	}

	private void initImage()
	{
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(new GuideDismissListener(this));
		setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		try
		{
			// Only RECORD_VIDEO sets an image; any other type leaves the view empty.
			switch (guideType)
			{
				case RECORD_VIDEO:
					imageView.setImageResource(R.drawable.guide_record_video);
					break;
			}
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			this.dismiss();
		}
	}
	
	//以下是设置引导框对齐位置的变量和函数
	public void setOffsetTop(int offsetTop)
	{
		this.offsetTop = offsetTop;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	private void adjustWindow()
	{
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.x = 0;
		params.y = offsetTop;
		params.width = ScreenUtils.getScreenSize(activity).x;
		// A height of 0 means the screen height, so with offsetTop 100 on a 1920-pixel screen the
		// window height becomes 1820.
		if (height == 0)
			height = ScreenUtils.getScreenSize(activity).y;
		params.height = height - offsetTop;
	}
}

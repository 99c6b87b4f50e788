package com.melvolix.poppy.lib;

import com.melvolix.poppy.R;

public enum ImageSource {

	/**
	 * Only camera images carry the watermark icon. The others share the empty placeholder. The
	 * ordinal is the image_source_type the editor sends (its mode; 4 is an image shared from
	 * another app).
	 */
	SOURCE_UNKNOWN(R.drawable.app_empty_placeholder), SOURCE_CAMERA(R.drawable.general_icon_image_source_watermark_full), SOURCE_ALBUM(R.drawable.app_empty_placeholder), SOURCE_DOODLE_BOARD(R.drawable.app_empty_placeholder), SOURCE_SHARE(R.drawable.app_empty_placeholder);


	final int iconResource;

	private ImageSource(int iconResource) {
		this.iconResource = iconResource;
	}


	public int getIconResource()
	{
		return iconResource;
	}


}

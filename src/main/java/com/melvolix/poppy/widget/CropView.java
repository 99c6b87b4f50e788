/*
 * Overlay for cropping a bitmap; it starts hidden. setCropBitmap loads an image and shows the
 * overlay, and the done or cancel button hands back a bitmap and hides it again. The CropListener
 * must be set before either button is pressed. The cropping flag tracks whether an image is loaded
 * and the overlay is open.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.edmodo.cropper.CropImageView;
import com.melvolix.poppy.R;

public class CropView extends LinearLayout {
	
	private View contentView;
	private Context context;
	CropListener listener;
	CropImageView cropImage;
	public boolean cropping = false;
	private ImageButton cancelButton;
	private Button rotateButton;
	private Button doneButton;
	
	public CropView(Context context) {
		super(context);
		this.context = context;
		inflateLayout();
	}
	
	private void inflateLayout() {
		// With a null root the attach flag has no effect, so the inflated layout is added
		// explicitly just below.
		contentView = LayoutInflater.from(context).inflate(R.layout.activity_photo_crop, null, true);
		contentView.setOnTouchListener(new CropTouchListener(this));
		addView(contentView);
		setVisibility(View.GONE);
		cropImage = (CropImageView) contentView.findViewById(R.id.result_image);
		cancelButton = (ImageButton) contentView.findViewById(R.id.cancel_btn);
		doneButton = (Button) contentView.findViewById(R.id.done_btn);
		rotateButton = (Button) contentView.findViewById(R.id.rotate_btn);
		rotateButton.setOnClickListener(new CropRotateListener(this));
		doneButton.setOnClickListener(new CropDoneListener(this));
		cancelButton.setOnClickListener(new CropCancelListener(this));
	}
	
	public void cancel() {
		cropping = false;
		// Cancelling still reads the current crop and passes it to onCancelled before the image is
		// released.
		Bitmap bitmap = cropImage.getCroppedImage();
		listener.onCancelled(bitmap);
		cropImage.setImageBitmap(null);
		setVisibility(View.GONE);
	}
	
	public void setCropBitmap(Bitmap bitmap) {
		cropping = true;
		cropImage.setImageBitmap(bitmap);
		setVisibility(View.VISIBLE);
	}
	
	public void setOnCropViewCropListener(CropListener listener) {
		this.listener = listener;
	}
	
	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		// Fixed ratio is turned on before the ratio values are passed in.
		cropImage.setFixedAspectRatio(true);
		cropImage.a(aspectRatioX, aspectRatioY);
	}
	
	public void setGuidelines(int guideline) {
		cropImage.setGuidelines(guideline);
	}
	
	public interface CropListener {
		void onCropped(Bitmap bitmap);
		void onCancelled(Bitmap bitmap);
	}
}

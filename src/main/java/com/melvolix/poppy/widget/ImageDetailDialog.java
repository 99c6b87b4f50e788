/*
 * Shows one gallery image's statistics in a dialog and offers renew and delete actions. The
 * constructor takes the SquareLetter from the gallery view, inflates the layout and fills every
 * field once through bindData. Close dismisses directly; renew and delete first open an OK/Cancel
 * prompt whose OK listener calls back into the gallery view.
 */
package com.melvolix.poppy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.model.SquareLetter;

import java.text.DecimalFormat;

/**
 * 照片详情弹出框
 */
public class ImageDetailDialog implements View.OnClickListener {

	private ViewGroup contentView;
	private Dialog dialog;
	Context context;
	private ImageButton closeButton;
	private TextView uploadTimeText;
	private TextView expireTimeText;
	private TextView heartCountText;
	private TextView heartPeopleText;
	private TextView flowerCountText;
	private TextView flowerPeopleText;
	private TextView statText;
	private Button renewButton;
	private Button deleteButton;
	private SquareLetter image;

	/**
	 * Package-visible so the confirm listeners can reach extendExpire and deleteImage through it.
	 */
	SquareLetterView manager;

	/**
	 * 画廊图片详情弹出窗
	 */
	public ImageDetailDialog(Context context, SquareLetterView galleryView) {
		this.context = context;
		manager = galleryView;
		// Read before initView, because bindData dereferences image while the view is being built.
		image = manager.getSletter();
		initView();
	}

	/**
	 * 初始化UI
	 */
	public void initView() {
		contentView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.widget_space_image_details_dialog, null);
		closeButton = (ImageButton) contentView.findViewById(R.id.close_btn);
		uploadTimeText = (TextView) contentView
				.findViewById(R.id.space_image_upload_time);
		expireTimeText = (TextView) contentView
				.findViewById(R.id.space_image_expire_time);
		heartCountText = (TextView) contentView
				.findViewById(R.id.space_image_heart_count);
		heartPeopleText = (TextView) contentView
				.findViewById(R.id.space_image_heart_of_people);

		flowerCountText = (TextView) contentView
				.findViewById(R.id.space_image_flower_count);
		flowerPeopleText = (TextView) contentView
				.findViewById(R.id.space_image_flower_of_people);
		statText = (TextView) contentView.findViewById(R.id.space_image_stat_text);
		renewButton = (Button) contentView.findViewById(R.id.renew_btn);
		deleteButton = (Button) contentView.findViewById(R.id.delete_btn);

		closeButton.setOnClickListener(this);
		renewButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		dialog = new Dialog(context, R.style.MProgressDialog);

		dialog.setContentView(contentView);
		// Cancelable, so the back key closes the dialog as well as the close button.
		dialog.setCancelable(true);
		bindData();
	}

	/**
	 * 显示图片详情
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * 关闭图片详情
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * 绑定表格信息
	 */
	public void bindData() {
		uploadTimeText.setText(image.text);
		expireTimeText.setText(image.extra);
		heartPeopleText.setText(ScreenUtils.formatCount(image.replyCount));
		heartCountText.setText(ScreenUtils.formatCount(image.heartCount));
		flowerPeopleText.setText(ScreenUtils.formatCount(image.sequence));
		flowerCountText.setText(ScreenUtils.formatCount(image.flowerCount));
		// Each ratio falls back to 0 when its divisor is 0; for example heartCount 30 over
		// replyCount 12 gives 2.5.
		double f1 = image.replyCount == 0 ? 0 : (float) image.heartCount
				/ (float) image.replyCount;
		// A percentage of sequence over replyCount: sequence 3 with replyCount 12 gives 25.0.
		double f2 = image.replyCount == 0 || image.sequence == 0 ? 0.0
				: (float) image.sequence / (float) image.replyCount * 100;
		// flowerCount per sequence: 7 over 3 is 2.333..., which the one-decimal format below shows
		// as 2.3.
		double f3 = image.sequence == 0 ? 0 : (float) image.flowerCount
				/ (float) image.sequence;
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		statText.setText("平均每人会看"
				+ decimalFormat.format(f1)
				+ "秒，"
				+ decimalFormat.format(f2)
				+ "%的人会送花，平均送花"
				+ decimalFormat.format(f3)
				+ "朵"
		);

		// Overdue images cannot be renewed, so the renew button is removed and delete is
		// relabelled; other statuses keep the layout's defaults.
		if (image.status == SquareLetter.LetterStatus.SQUARE_LETTER_OVERDUE) {
			renewButton.setVisibility(View.GONE);
			deleteButton.setText("清除");
		}
	}

	/**
	 * 续期点击,弹出对话框
	 */
	private void showRenewDialog() {
		new DialogHelper(context).showOkCancelDialog("延长有效期",
				"可以把图片有效期再延长30天，这将用掉50朵花，是否确认？",
				new RenewConfirmListener(this), null);
	}

	/**
	 * 删除点击，弹出对话框
	 */
	private void showDeleteDialog() {
		new DialogHelper(context).showOkCancelDialog("删除图片", "确定要删除这张图片吗？",
				new DeleteConfirmListener(this), null);
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches by view id; initView registers this listener only on the three buttons
		// handled here.
		switch (arg0.getId()) {
		case R.id.close_btn: {
			dismiss();
			break;
		}
		case R.id.renew_btn: {
			showRenewDialog();
			break;
		}
		case R.id.delete_btn: {
			showDeleteDialog();
			break;
		}
		}
	}

}

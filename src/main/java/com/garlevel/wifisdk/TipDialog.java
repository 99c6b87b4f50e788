/*
 * A dialog anchored to the bottom of the screen asks the user to download or install an app, then
 * shows download progress or failure, and receives download events as a DialogListener. The int
 * state selects one of four layouts: 1 asks to download, 2 asks to install, 3 is downloading and 4
 * is failed. updateViews draws the layout for a state and records that state, and onClick reads it
 * to decide what each button does. Button actions go to the FloatWindow callback, which starts the
 * download or clears the dialog.
 */
package com.garlevel.wifisdk;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvolix.poppy.R;

public class TipDialog extends Dialog implements View.OnClickListener,DialogListener {

	private View blueView = null;
	private ProgressBar downingProgressBar = null;
	private View downingContent = null;
	private View downTipContent = null;
	private TextView hideButton = null;
	private TextView cancelButton = null;
	private TextView downingProgressText = null;
	private TextView downingTip = null;
	private TextView downTip = null;
	private FloatWindow callback = null;
	private Context context = null;
	/**
	 * The field starts at 1; the constructor overwrites it, and updateViews keeps it in step with
	 * the layout shown.
	 */
	private int state = 1;
	private String tag= TipDialog.class.getSimpleName();

	public TipDialog( Context context,int state,FloatWindow callback) {
		super(context, R.style.custom_dialog);
		this.setContentView(R.layout.tip_dialog);
		this.context = context;
		initViews();
		this.state = state;
		this.callback = callback;
	}

	private void initViews() {
		blueView = findViewById(R.id.blue_view);
		downingProgressBar = (ProgressBar) findViewById(R.id.downing_progressbar);
		downingContent = findViewById(R.id.downing_content);
		downTipContent = findViewById(R.id.down_tip_content);
		hideButton = (TextView) findViewById(R.id.hide);
		cancelButton = (TextView) findViewById(R.id.cancel);
		downingProgressText = (TextView) findViewById(R.id.downing_progress_text);
		downingTip = (TextView) findViewById(R.id.downing_tip);
		downTip = (TextView) findViewById(R.id.down_tip);
		hideButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Together with the back key swallowed in dispatchKeyEvent, the dialog closes only through
		// its buttons or a completion event.
		setCancelable(false);
	}

	private void updateViews(int state){
		this.state = state;
		switch (state) {
		case 1: // 询问下载
			blueView.setVisibility(View.VISIBLE);
			downingProgressBar.setVisibility(View.VISIBLE);
			downTipContent.setVisibility(View.VISIBLE);
			downingContent.setVisibility(View.GONE);
			hideButton.setText(R.string.garlevel_down_text);
			downTip.setText(Html.fromHtml("<font color=\"#111111\">本服务需要安装 </font><font color=\"#00AAAF\">\"示例热点助手\"</font>"));
			break;
		case 2: // 询问安装
			blueView.setVisibility(View.VISIBLE);
			downingProgressBar.setVisibility(View.VISIBLE);
			downTipContent.setVisibility(View.VISIBLE);
			downingContent.setVisibility(View.GONE);
			hideButton.setText(R.string.garlevel_install_text);
			downTip.setText(Html.fromHtml("<font color=\"#111111\">本服务需要安装 </font><font color=\"#00AAAF\">\"示例热点助手\"</font>"));
			break;
		case 3: // 下载中
			blueView.setVisibility(View.GONE);
			downingProgressBar.setVisibility(View.VISIBLE);
			downTipContent.setVisibility(View.GONE);
			downingContent.setVisibility(View.VISIBLE);
			hideButton.setText(R.string.hide_downing);
			downingTip.setText(Html.fromHtml("<font color=\"#111111\">正在为您下载 </font><font color=\"#00AAAF\">\"示例热点助手\"</font>"));
			// The bar is redrawn from the downloader's shared percentage, so a reopened dialog
			// shows current progress before the next onProgress arrives.
			downingProgressText.setText(HttpDownloader.getInstance().progress + "%");
			downingProgressBar.setProgress(HttpDownloader.getInstance().progress);
			break;
		case 4: // 下载失败
			blueView.setVisibility(View.GONE);
			downingProgressBar.setVisibility(View.VISIBLE);
			downTipContent.setVisibility(View.GONE);
			downingContent.setVisibility(View.VISIBLE);
			hideButton.setText(R.string.try_angain_downing);
			downingProgressText.setText(HttpDownloader.getInstance().progress + "%");
			downingTip.setText(R.string.down_error);
			break;
		}
	}

	public void showWithState(int state) {
		updateViews(state);
		Display d = getWindow().getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		// The window takes the full display width and two fifths of its height, anchored by bottom
		// gravity, before it is shown.
		p.x = 0;
		p.width = d.getWidth();
		p.height = d.getHeight()*2/5;
		p.y = -1000;
		p.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(p);

		show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			switch (state) {
			case 1:
				dismiss();
				callback.clearDialog();
				break;
			case 3:
				dismiss();
				callback.clearDialog();
				callback.dismissTip();
				break;
			case 4:
				dismiss();
				callback.clearDialog();
				break;
			}
		}

		if (v == hideButton) {
			switch (state) {
			case 1:
				updateViews(3);
				callback.onFloatClick();
				break;
			case 3:
				dismiss();
				callback.clearDialog();
				break;
			case 4:
				updateViews(3);
				callback.onFloatClick();
				break;
			}
		}

	}

	@Override
	public void onDownloadStart() {

	}

	@Override
	public void onProgress(int curSize, int totalSize) {
		LogUtil.log(tag, "文件已经下载=="+curSize+"  "+totalSize);
		// The percentage is curSize over totalSize, rounded; e.g. 512 of 2048 bytes gives 25.
		float num = (float)curSize/totalSize;
		int result = Math.round(num*100);
		downingProgressText.setText(result + "%");
		downingProgressBar.setProgress(result);
	}

	@Override
	public void onError(String error) {
		// Switches to the failed layout, where the hide button retries the download.
		updateViews(4);
	}

	@Override
	public void onComplete() {
		// InstallRunnable calls this just before starting the installer intent, so the dialog
		// closes as the installer opens.
		dismiss();
	}

}

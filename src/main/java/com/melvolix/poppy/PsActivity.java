/*
 * Runs an image-editing screen where a DoodleView draws over a base bitmap, and the "mode" intent
 * extra picks where that bitmap comes from: the application's shared bitmap, an image picker, a
 * blank screen-sized bitmap or a shared stream. onCreate reads the extras, binds the views and
 * routes toolbar clicks to one ToolbarClickListener, then builds the DoodleView and hides buttons
 * according to the static sendType as it stands when setupView runs. A settings panel slides in
 * and out through SlideTask, which steps the margins of the drawing area and the right panel on
 * the UI thread. Brush, voice and timer popups are built lazily and track the selected option in
 * toggle fields. Sending returns the draft to the caller, hands it to a group-send screen, or
 * passes it to SendHelper, with a confirmation dialog first for the hall.
 */
package com.melvolix.poppy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.ImageUtils;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.MApplication;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.SendHelper;
import com.melvolix.poppy.model.MessageDraft;
import com.melvolix.poppy.widget.CropView;
import com.melvolix.poppy.widget.DoodleView;
import com.melvolix.poppy.widget.VoiceRecordView;
import com.umeng.a.f;

import java.util.HashMap;
import java.util.Map;

public class PsActivity extends BaseActivity {
	
	private LinearLayout leftLayout;
	RadioGroup menuGroup;
	ImageButton settingsButton;
	RelativeLayout headerLayout;
	RelativeLayout footerLayout;
	
	private ImageButton backButton, undoButton, brushButton, cropButton;
	private Button sendButton;
	private RadioButton timeButton, anonymousButton, albumButton, rotateButton, saveButton, newBoardButton;
	private ImageButton textButton;
	private ImageButton voiceButton;
	LinearLayout rightLayout;
	RelativeLayout doodleRoot;
	/**
	 * Resting left margin of the right panel; updateSlidePosition keeps that margin between
	 * panelWidth - slideRange and panelWidth.
	 */
	protected int panelWidth;
	/**
	 * Set while the send branch of ToolbarClickListener runs, so a second send click in that
	 * window is ignored.
	 */
	public boolean sending;
	/**
	 * Pixel distance the drawing area slides left to reveal the panel; SlideTask divides it by the
	 * step size to get its step count, so while it is 0 no steps are published.
	 */
	int slideRange = 0;
	boolean layoutMeasured = false;
	
	DoodleView doodleView;
	private CropView cropView;
	/**
	 * 1 = shared camera bitmap, 2 = album pick, 3 = blank board, 4 = shared stream; the crop
	 * button uses it to choose its source, the album result sets it to 2 and the new-board button
	 * sets it to 3.
	 */
	private int mode;
	private final String albumMimeType = "image/*";
	private Uri imageUri;
	private final int firstMode = 0;
	private final int secondMode = 1;
	private LinearLayout doodleContainer;
	private RelativeLayout rootLayout;
	private Context context;
	
	private int toolMode;
	PopupWindow brushPopup, timePopup;
	private PopupWindow voicePopup;
	/**
	 * Static, so it keeps whatever value it held when this activity was started; setupView and the
	 * send button both branch on it.
	 */
	public static SendType sendType;
	private boolean anonymous = false;
	Map<String, String> eventParams = new HashMap();
	/**
	 * Counts successful album picks; while it is 0 in a screen launched in mode 2, a cancelled
	 * picker finishes the activity because no image exists to edit.
	 */
	private int albumCount = 0;
	private boolean fromAlbumResult = false;
	private String fromAction;
	boolean fromCamera = false;
	boolean fromShare = false;
	private ToolbarClickListener clickListener = new ToolbarClickListener();
	/**
	 * Created during field initialisation on the UI thread, so the runnables SlideTask posts from
	 * its background thread run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	public static enum SendType {
		SEND_TYPE_GENERAL_MESSAGE, 
		SEND_TYPE_OUTSITE,
		SEND_TYPE_HALL, 
		SEND_TYPE_SPACE_PUBLIC, 
		SEND_TYPE_GROUP, 
		SEND_TYPE_REAL_SHOOT
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews looks up views by id.
		setContentView(R.layout.ps);

		context = this;
		// Extras are read first because setupView passes mode to the DoodleView and to initMode.
		readIntentExtras();
		
		// bindViews has to run before setupView, since initMode changes cropButton and setupView
		// hides buttons.
		bindViews();
		setupView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Lets the doodle repaint its bitmap each time the screen comes back to the foreground.
		doodleView.redrawOnBitmap();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		LogUtils.logDebug("PsActivity", "onDestroy");
		super.onDestroy();
		// Frees the doodle's resources after the base class has finished its own teardown.
		doodleView.release();
	}
	
	private void readIntentExtras() {
		this.fromAction = getIntent().getStringExtra("from");
		// When the extra is missing the screen starts in mode 1 and uses the shared camera bitmap.
		this.mode = getIntent().getIntExtra("mode", 1);
	}
	
	private void bindViews() {
		doodleRoot = (RelativeLayout)findViewById(R.id.doodle_container_root);
		rootLayout = (RelativeLayout)findViewById(R.id.root);
		
		leftLayout = (LinearLayout)findViewById(R.id.layout_left);
		rightLayout = (LinearLayout)findViewById(R.id.layout_right);
		menuGroup = (RadioGroup)findViewById(R.id.mylayout);
		settingsButton = (ImageButton)findViewById(R.id.ps_set_btn);
		
		headerLayout = (RelativeLayout)findViewById(R.id.ps_header);
		footerLayout = (RelativeLayout)findViewById(R.id.ps_footer);
		backButton = (ImageButton)findViewById(R.id.ps_back);
		undoButton = (ImageButton)findViewById(R.id.ps_undo_btn);
		brushButton = (ImageButton)findViewById(R.id.ps_brush_btn);
		
		saveButton = (RadioButton)findViewById(R.id.ps_save_btn);
		albumButton = (RadioButton)findViewById(R.id.ps_album_btn);
		rotateButton = (RadioButton)findViewById(R.id.ps_rotate_btn);
		newBoardButton = (RadioButton)findViewById(R.id.ps_newboard_btn);
		timeButton = (RadioButton)findViewById(R.id.ps_time_btn);
		anonymousButton = (RadioButton)findViewById(R.id.ps_anonymous_btn);
		
		voiceButton = (ImageButton)findViewById(R.id.ps_voice_btn);
		cropButton = (ImageButton)findViewById(R.id.ps_crop_btn);
		textButton = (ImageButton)findViewById(R.id.ps_text_btn);
		sendButton = (Button)findViewById(R.id.ps_send_btn);
		
		leftLayout.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		settingsButton.setOnClickListener(clickListener);
		undoButton.setOnClickListener(clickListener);
		brushButton.setOnClickListener(clickListener);
		textButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		
		timeButton.setOnClickListener(clickListener);
		anonymousButton.setOnClickListener(clickListener);
		albumButton.setOnClickListener(clickListener);
		rotateButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		voiceButton.setOnClickListener(clickListener);
		cropButton.setOnClickListener(clickListener);
		
		newBoardButton.setOnClickListener(clickListener);
		
		// Undo starts hidden; setUndoVisibility lets outside code show it once there is something
		// to undo.
		undoButton.setVisibility(View.INVISIBLE);
		
		doodleContainer = (LinearLayout)findViewById(R.id.doodle_container);
		
		// The brush icon starts highlighted because drawing is the default tool.
		brushButton.setImageDrawable(getResources().getDrawable(R.drawable.ps_icon_brush_hl));
		cropView = new CropView(this);
		// The crop overlay uses the screen's aspect ratio and sits on top of the root layout;
		// cropped results come back through PsBitmapCallback.
		cropView.setAspectRatio(screenWidth, screenHeight);
		cropView.setGuidelines(2);
		rootLayout.addView(cropView);
		cropView.setOnCropViewCropListener(new PsBitmapCallback(this));
	}
	
	private void setupView() {
		sending = false;
		// The DoodleView is built on a blank bitmap first, because initMode calls into doodleView
		// and may swap the base bitmap right after. For an unknown mode no case matches and the
		// blank bitmap stays.
		doodleView = new DoodleView(this, createBlankBitmap(), mode);
		initMode(mode);
		doodleContainer.addView(doodleView);
		// Text views are set up only after the doodle has been added to its container.
		doodleView.initTextViews();
		setupPreDrawListener();
		// Only the first matching sendType branch applies. Hall and public-space sends hide the
		// anonymous, timer and new-board buttons and force a non-anonymous draft.
		if (sendType == SendType.SEND_TYPE_HALL || sendType == SendType.SEND_TYPE_SPACE_PUBLIC) {
			anonymous = false;
			anonymousButton.setVisibility(View.GONE);
			timeButton.setVisibility(View.GONE);
			newBoardButton.setVisibility(View.GONE);
			doodleView.isEncrypted = anonymous;
		} else if (sendType == SendType.SEND_TYPE_REAL_SHOOT) {
			anonymous = false;
			anonymousButton.setVisibility(View.GONE);
			timeButton.setVisibility(View.GONE);
			newBoardButton.setVisibility(View.GONE);
			albumButton.setVisibility(View.GONE);
			doodleView.isEncrypted = anonymous;
		} else if (sendType == SendType.SEND_TYPE_SPACE_PUBLIC) {
			voiceButton.setVisibility(View.GONE);
		} else if (sendType == SendType.SEND_TYPE_GROUP){
			// Group sends go on to a recipient screen, so the send button is relabelled as a next
			// step.
			sendButton.setText("下一步");
		} else if (sendType == SendType.SEND_TYPE_GENERAL_MESSAGE) {
			anonymousButton.setVisibility(View.GONE);
			anonymous = false;
			doodleView.isEncrypted = anonymous;
		}
		// 10 matches the value selectTime falls back to when the clicked view is not the 1, 3 or 5
		// second option.
		doodleView.sendMode = 10;
		
		// Both checks guard against a null "from" extra; the flags later decide the result code on
		// back and are cleared on a cancelled result.
		if (fromAction != null && fromAction.equals("CameraActivity")) {
			fromCamera = true;
		} else if (fromAction != null && fromAction.equals(OutsiteShareActivity.TAG)) {
			fromShare = true;
		}
		LogUtils.logDebug("PsActivity", "add view over");
	}
	
	private void initMode(int mode) {
		LogUtils.logDebug("PsActivity", "mode= " + mode);
		switch (mode) {
		case 1:
			// camera
			cropButton.setVisibility(View.VISIBLE);
			doodleView.recycleMosaic();
			doodleView.setDoodleType(1);
			// copy(..., true) yields a mutable ARGB_8888 bitmap, so drawing changes the copy and
			// not the application's shared bitmap.
			Bitmap bitmap = MApplication.getInstance().getBitmap()
					.copy(Bitmap.Config.ARGB_8888, true);
			doodleView.setBaseBitmap(bitmap);
			fromCamera = true;
			break;
		case 2:
			// album
			cropButton.setVisibility(View.VISIBLE);
			LogUtils.logDebug("PsActivity", "init album mod ");
			doodleView.recycleMosaic();
			// Album mode has no image yet: the picker result arrives in onActivityResult with
			// request code 0, which sets the base bitmap.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, 0);
			break;
		case 3:
			// blank board
			cropButton.setVisibility(View.GONE);
			doodleView.recycleMosaic();
			doodleView.setBaseBitmap(createBlankBitmap());
			LogUtils.logDebug("PsActivity", "init blank mode ");
			break;
		case 4:
			// shared image
			LogUtils.logDebug("PsActivity", "init share mod ");
			cropButton.setVisibility(View.VISIBLE);
			doodleView.recycleMosaic();
			Bundle extras = getIntent().getExtras();
	        // The shared image arrives as the EXTRA_STREAM Uri and is kept in imageUri, so the
	        // crop button can decode it again later.
	        imageUri = (Uri) extras.get(Intent.EXTRA_STREAM);
	        doodleView.setDoodleType(4);
	        Bitmap b = decodeImage(imageUri);
	        doodleView.setBaseBitmap(b);
	        fromShare = true;
	        break;
		}
	}
	
	/**
	 * A left margin of 0 or more means the panel is closed. Opening slides in steps of -20 px and
	 * moves the settings button to a 24 dp right margin after 200 ms; closing uses +20 px and an 8
	 * dp margin. An open time popup is dismissed first.
	 */
	private void toggleSlide() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)doodleRoot.getLayoutParams();
		// dismiss the time popup window if open
		if (timePopup != null && timePopup.isShowing()) {
			timePopup.dismiss();
		}
		if (params.leftMargin >= 0) {
			final LinearLayout.LayoutParams settingParams = (LinearLayout.LayoutParams)settingsButton.getLayoutParams();
			settingParams.rightMargin = ScreenUtils.dpToPx(getResources(), 24);
			handler.postDelayed(new PsLayoutParamsRunnable(this, settingParams), 200);
			new SlideTask().execute(-20);
		} else {
			final LinearLayout.LayoutParams settingParams = (LinearLayout.LayoutParams)settingsButton.getLayoutParams();
			settingParams.rightMargin = ScreenUtils.dpToPx(getResources(), 8);
			handler.postDelayed(new PsLayoutParamsTask(this, settingParams), 200);
			new SlideTask().execute(20);
		}
	}
	
	/**
	 * doInBackground only sleeps and publishes steps; onProgressUpdate applies each step to the
	 * layout params on the UI thread.
	 */
	class SlideTask extends AsyncTask<Integer, Integer, Object> {
		@Override protected Object doInBackground(Integer... targetX) {
			return runSlide(targetX);
		}
		
		@Override protected void onProgressUpdate(Integer... position) {
			updateSlidePosition(position);
		}
		
		protected Void runSlide(Integer... targetX) {
			// number of steps needed to cover the slide range
			int slideCount = slideRange % Math.abs(targetX[0]) == 0 ? slideRange/Math.abs(targetX[0]) : slideRange/Math.abs(targetX[0]) + 1;
			// Posted to the UI thread before the 150 ms pause and before any step is published.
			handler.post(new PsActivityCompletionRunnable(this, targetX));
			
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Each step publishes the same signed delta, spaced 10 ms apart.
			for (int i = 0; i < slideCount; i++) {
				publishProgress(targetX);
				
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		/**
		 * Fades the left panel from full to 10% opacity over 500 ms, then marks it invisible.
		 */
		final void hideLeftPanel() {
			Animation ani = new AlphaAnimation(1.0f, 0.1f);
			ani.setDuration(500);
			leftLayout.setAnimation(ani);
			ani.start();
			leftLayout.setVisibility(View.INVISIBLE);
		}
		
		final void showLeftPanel() {
			leftLayout.setVisibility(View.VISIBLE);
			Animation ani = new AlphaAnimation(0.1f, 1.0f);
			ani.setDuration(500);
			leftLayout.setAnimation(ani);
			ani.start();
		}
		
		/**
		 * Header and footer share one Animation instance, so both fade in together.
		 */
		final void showHeaderFooter() {
			headerLayout.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.VISIBLE);
			Animation ani = new AlphaAnimation(0.1f, 1.0f);
			ani.setDuration(500);
			headerLayout.setAnimation(ani);
			footerLayout.setAnimation(ani);
			ani.start();
		}
		
		final void hideHeaderFooter() {
			Animation ani = new AlphaAnimation(1.0f, 0.1f);
			ani.setDuration(500);
			headerLayout.setAnimation(ani);
			footerLayout.setAnimation(ani);
			ani.start();
			headerLayout.setVisibility(View.INVISIBLE);
			footerLayout.setVisibility(View.INVISIBLE);
		}
		
		/**
		 * A positive delta moves both views right, capped at 0 for the drawing area and panelWidth
		 * for the panel; a negative delta is floored at -slideRange and panelWidth - slideRange.
		 * Example: slideRange 250, margin -240, delta -20 gives max(-260, -250) = -250.
		 */
		protected void updateSlidePosition(Integer... position) {
			RelativeLayout.LayoutParams leftparams = (RelativeLayout.LayoutParams)doodleRoot.getLayoutParams();
			RelativeLayout.LayoutParams rightparams = (RelativeLayout.LayoutParams)rightLayout.getLayoutParams();
			if (position[0].intValue() > 0) {
				leftparams.leftMargin = Math.min(leftparams.leftMargin + position[0].intValue(), 0);
				rightparams.leftMargin = Math.min(rightparams.leftMargin + position[0].intValue(), panelWidth);
			} else {
				leftparams.leftMargin = Math.max(leftparams.leftMargin + position[0].intValue(), -slideRange);
				rightparams.leftMargin = Math.max(rightparams.leftMargin + position[0].intValue(), panelWidth - slideRange);
			}
			
			// Re-setting the params is what makes the new margins take effect in layout.
			rightLayout.setLayoutParams(rightparams);
			doodleRoot.setLayoutParams(leftparams);
		}
	}
	public void setUndoVisibility(int visibility) {
		undoButton.setVisibility(visibility);
	}
	
	public class ToolbarClickListener implements View.OnClickListener {
		final PsActivity activity = PsActivity.this;
		@Override public void onClick(View view) {
			switch (view.getId()) {
			// Text tool: highlights its own icon, resets the voice and brush icons, opens the text
			// editor and sets toolMode to 0.
			case R.id.ps_text_btn:
				textButton.setImageDrawable(getResources().getDrawable(R.drawable.ps_icon_text_hl));
				voiceButton.setImageDrawable(getResources().getDrawable(R.drawable.ps_icon_voice));
				brushButton.setImageDrawable(getResources().getDrawable(R.drawable.ps_icon_brush));
				doodleView.showTextEditor();
				toolMode = 0;
				break;
			case R.id.ps_undo_btn:
				doodleView.undo();
				break;
			case R.id.ps_back:
				onBackPressed();
				break;
			case R.id.ps_send_btn:
				// sending blocks a second send click while this branch runs. It is cleared at the
				// end of the branch, and before the break when there is nothing to send.
				if (sending) break;
				sending = true;
				if (doodleView.isEmptyTextMode()) {
					showToast("还没有内容，不能发送！");
					sending = false;
					break;
				} else if (sendType == SendType.SEND_TYPE_HALL || sendType == SendType.SEND_TYPE_SPACE_PUBLIC) {
					confirmSend();
				} else if (sendType == SendType.SEND_TYPE_GROUP) {
					Bundle bundle = new Bundle();
				    bundle.putSerializable("sendMessage", doodleView.getSendMessage());
				    
					Intent intent = new Intent(PsActivity.this, ChatGroupSendActivity.class);
					
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				} else if (sendType == SendType.SEND_TYPE_GENERAL_MESSAGE) {
					sendAndReturn();
				} else {
					confirmSend();
				}
				sending = false;
				break;
			case R.id.ps_set_btn:
				toggleSlide();
				break;
			case R.id.ps_voice_btn:
				if (System.currentTimeMillis() - lastVoiceClick > 200) {
					brushButton.setImageDrawable(getResources().getDrawable(R.drawable.ps_icon_brush));
					textButton.setImageDrawable(getResources().getDrawable(R.drawable.ps_icon_text));
					voiceButton.setImageDrawable(getResources().getDrawable(R.drawable.ps_icon_voice_hl));
					// toggleVoicePopup either builds the popup or dismisses the existing one, and
					// the next call shows it either way, 177 dp above the bottom of the screen.
					toggleVoicePopup();
					((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
					voicePopup.showAtLocation((View) doodleContainer.getParent(), 0,
							4, screenHeight - ScreenUtils.dpToPx(getResources(), 177));
					// The recorder's temporary audio path is given to the doodle, and any pending
					// text is committed before the tool switches.
					doodleView.setAudioPath(((VoiceRecordView)voicePopup.getContentView()).getTmpAudioPath());
					doodleView.confirmText();
					toolMode = 1;
				}
				break;
			case R.id.ps_brush_btn:
				if (System.currentTimeMillis() - lastBrushClick > 200) {
					voiceButton.setImageDrawable(getResources().getDrawable(R.drawable.ps_icon_voice));
					brushButton.setImageDrawable(getResources().getDrawable(R.drawable.ps_icon_brush_hl));
					textButton.setImageDrawable(getResources().getDrawable(R.drawable.ps_icon_text));
					// Same flow as voice: build or dismiss the brush popup, then show it 177 dp
					// above the bottom and commit any pending text.
					toggleBrushPopup();
					((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
					brushPopup.showAtLocation((View) doodleContainer.getParent(), 0,
							4, screenHeight - ScreenUtils.dpToPx(getResources(), 177));
					doodleView.confirmText();
					toolMode = 1;
				}
				break;
			case R.id.ps_time_btn:
				if (System.currentTimeMillis() - lastTimeClick > 200) {
					toggleTimePopup();
					((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
					// The timer popup is placed near the top of the screen, 85 dp down.
					timePopup.showAtLocation((View) doodleContainer.getParent(), 0,
							4, ScreenUtils.dpToPx(getResources(), 85));
				}
				break;
			case R.id.ps_anonymous_btn:
				// The flag is mirrored into doodleView.isEncrypted, and the button's icon and
				// label follow the new state.
				anonymous = !anonymous;
				doodleView.isEncrypted = anonymous;
				f.a(PsActivity.this, "V4_Ps_Settings", "anonymous");
				if (anonymous) {
					anonymousButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ps_icon_anonymous_selector), null, null);
					anonymousButton.setText(getString(R.string.ps_text_anonymous_checked));
				} else {
					anonymousButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ps_icon_non_anonymous_selector), null, null);
					anonymousButton.setText(getString(R.string.ps_text_anonymous_unchecked));
				}
				break;
			case R.id.ps_album_btn:
				// Closes the panel, then opens the picker under request code 0, the same code
				// initMode uses for album mode.
				toggleSlide();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", true);
				startActivityForResult(intent, 0);
				f.a(PsActivity.this, "V4_Ps_Settings", "album");
				break;
			case R.id.layout_left:
				toggleSlide();
				break;
			case R.id.ps_rotate_btn:
				toggleSlide();
				doodleView.rotateImage();
				f.a(PsActivity.this, "V4_Ps_Settings", "rotate");
				break;
			case R.id.ps_newboard_btn:
				// A new board sets mode to 3 and hides cropping, so a later crop would take the
				// doodle's own bitmap.
				toggleSlide();
				doodleView.recycleMosaic();
				Bitmap blankBitmap = createBlankBitmap();
				cropButton.setVisibility(View.GONE);
				mode = 3;
				doodleView.setDoodleType(3);
				doodleView.setBaseBitmap(blankBitmap);
				f.a(PsActivity.this, "V4_Ps_Settings", "new");
				break;
			case R.id.ps_save_btn:
				// The path saveToFile returns is shown to the user in a toast.
				String pathStr = doodleView.saveToFile();
				Toast.makeText(context, "图片已保存：" + pathStr, Toast.LENGTH_SHORT).show();
				f.a(PsActivity.this, "V4_Ps_Settings", "save");
				break;
			case R.id.ps_crop_btn:
				// Picks the unedited source for cropping: a fresh copy of the shared bitmap in
				// mode 1, a fresh decode of imageUri in modes 2 and 4, and the current doodle
				// bitmap in mode 3. The result comes back through PsBitmapCallback.
				switch (mode) {
				case 1:
					Bitmap mBitmap = MApplication.getInstance().getBitmap()
							.copy(Bitmap.Config.ARGB_8888, true);
					cropView.setCropBitmap(mBitmap);
					break;
				case 2:
					doodleView.recycleMosaic();
					Bitmap albumBitmap = decodeImage(imageUri);
					cropView.setCropBitmap(albumBitmap);
					break;
				case 3:
					doodleView.recycleMosaic();
					cropView.setCropBitmap(doodleView.getBitmap());
					break;
				case 4:
					doodleView.recycleMosaic();
					Bitmap shareBitmap = decodeImage(imageUri);
					cropView.setCropBitmap(shareBitmap);
					break;
				}
			}
		}
		
		private void confirmSend() {
			// Only hall sends ask for confirmation first, through PsDialogConfirmListener; every
			// other type goes straight to sendToServer.
			if (sendType == SendType.SEND_TYPE_HALL) {
				new DialogHelper(PsActivity.this).showOkCancelDialog(getString(R.string.dialog_title_notify), getString(R.string.ps_alert_send_to_hall), new PsDialogConfirmListener(this), null);
			} else {
				sendToServer();
			}
		}
		
		final void sendToServer() {
			// The draft is taken when the send happens and passed to both SendHelper and the
			// callback.
			MessageDraft sendMessage = doodleView.getSendMessage();
			SendHelper.sendImage(PsActivity.this, sendMessage, sendType, new PsSendMessageCallback(this, sendMessage));
		}
	}
	
	/**
	 * The 1, 3 and 5 second views map to their seconds, and any other view leaves 10. The clicked
	 * view must be a ToggleButton, since it becomes the checked toggle.
	 */
	public void selectTime(View v) {
		int seconds = 10;
		switch (v.getId()) {
		case R.id.time_1:
			seconds = 1;
			break;
		case R.id.time_3:
			seconds = 3;
			break;
		case R.id.time_5:
			seconds = 5;
			break;
		}
		timeButton.setText(seconds + "秒销毁");
		doodleView.sendMode = seconds;
		// On the first call no toggle has been recorded yet, so the 10-second toggle is treated as
		// the one currently checked.
		if (timeToggle == null) {
			timeToggle = (ToggleButton)timePopup.getContentView().findViewById(R.id.time_10);
		}
		timeToggle.setChecked(false);
		timeToggle = (ToggleButton)v;
		timeToggle.setChecked(true);
		timePopup.dismiss();
		f.a(PsActivity.this, "V4_Ps_Settings", "timer");
	}
	
	protected void showBrushPopup() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.ps_select_paint, null, false);
		ImageView mosaic = (ImageView)view.findViewById(R.id.mosaic);
		Bitmap mosaicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ps_icon_brush_mosaic);
		// The mosaic swatch gets rounded corners with a 6 dp radius before it is shown.
		int sirdMatrix = ScreenUtils.dpToPx(getResources(), 6);
		Bitmap returnBit = BitmapUtils.roundCorners(mosaicBitmap, sirdMatrix);
		BitmapDrawable d = new BitmapDrawable(returnBit);
		mosaic.setBackgroundDrawable(d);
		// Width is the screen minus 4 dp and height is 125 dp. The popup is built focusable, then
		// setFocusable(false) and outside touches are set on it.
		brushPopup = new PopupWindow(view, screenWidth - ScreenUtils.dpToPx(getResources(), 4), ScreenUtils.dpToPx(getResources(), 125), true);
		brushPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.ps_select_paint_background));
		brushPopup.setFocusable(false);
		brushPopup.setOutsideTouchable(true);
		brushPopup.setAnimationStyle(R.style.AnimationFade);
		
		// The middle size starts checked, and selectSize moves the check from here on.
		sizeToggle = (ToggleButton)brushPopup.getContentView().findViewById(R.id.middle_size_button);
		sizeToggle.setChecked(true);
		brushPopup.setOnDismissListener(new PsPopupDismissListener(this));
		view.setOnTouchListener(new PsPopupTouchDismissListener(this));
	}
	
	protected void createVoicePopup() {
		VoiceRecordView v = new VoiceRecordView(context);
		// The content is a VoiceRecordView, which the voice click later casts back to read its
		// audio path.
		voicePopup = new PopupWindow(v, screenWidth - ScreenUtils.dpToPx(getResources(), 4), ScreenUtils.dpToPx(getResources(), 125), true);
		voicePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.ps_select_paint_background));
		voicePopup.setFocusable(false);
		voicePopup.setOutsideTouchable(true);
		voicePopup.setAnimationStyle(R.style.AnimationFade);
		voicePopup.setOnDismissListener(new PsSecondPopupDismissListener(this));
	}
	
	protected void showTimePopup() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.ps_select_time, null, false);
		// A 60 dp strip as wide as the screen minus 4 dp; selectTime dismisses it after a choice.
		timePopup = new PopupWindow(view, screenWidth - ScreenUtils.dpToPx(getResources(), 4), ScreenUtils.dpToPx(getResources(), 60), true);
		timePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.ps_select_time_background));
		timePopup.setFocusable(false);
		timePopup.setOutsideTouchable(true);
		timePopup.setOnDismissListener(new PsThirdPopupDismissListener(this));
		view.setOnTouchListener(new PsSecondPopupTouchListener(this));
	}
	
	private void toggleVoicePopup() {
		// Builds the popup on the first call; later calls only dismiss it, and the caller shows it
		// again.
		if (voicePopup != null) {
			voicePopup.dismiss();
		} else {
			createVoicePopup();
		}
	}
	
	private void toggleBrushPopup() {
		if (brushPopup != null) {
			brushPopup.dismiss();
		} else {
			showBrushPopup();
		}
	}
	
	private void toggleTimePopup() {
		if (timePopup != null) {
			timePopup.dismiss();
		} else {
			showTimePopup();
		}
	}
	
	/**
	 * Swatch currently marked as selected; null means the black default, which selectColor looks
	 * up on first use.
	 */
	private ImageView colorView = null;
	long lastVoiceClick = 0;
	long lastBrushClick = 0;
	long lastTimeClick = 0;
	private ToggleButton sizeToggle = null;
	private ToggleButton timeToggle = null;
	
	/**
	 * Small, middle and large views and buttons map to 4, 8 and 16 dp strokes. Any other id
	 * re-checks the current toggle and keeps the width. The event is logged only when the clicked
	 * view is not the toggle already checked.
	 */
	public void selectSize(View v) {
		boolean isFromClickToSameSize = false;
		if (sizeToggle == null) {
			sizeToggle = (ToggleButton)brushPopup.getContentView().findViewById(R.id.middle_size_button);
		}
		isFromClickToSameSize = v == sizeToggle;
		LogUtils.logDebug("PsActivity", "[..............]" + isFromClickToSameSize);
		sizeToggle.setChecked(false);
		Map<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.small:
		case R.id.small_size_button:
			sizeToggle = (ToggleButton)brushPopup.getContentView().findViewById(R.id.small_size_button);
			this.doodleView.setStrokeWidth(ScreenUtils.dpToPx(getResources(), 4));
			brushPopup.dismiss();
			map.put("size", Integer.toString(4));
			break;			
		case R.id.middle:
		case R.id.middle_size_button:
			sizeToggle = (ToggleButton)brushPopup.getContentView().findViewById(R.id.middle_size_button);
			this.doodleView.setStrokeWidth(ScreenUtils.dpToPx(getResources(), 8));
			brushPopup.dismiss();
			map.put("size", Integer.toString(8));
			break;
		case R.id.large:
		case R.id.large_size_button:
			sizeToggle = (ToggleButton)brushPopup.getContentView().findViewById(R.id.large_size_button);
			this.doodleView.setStrokeWidth(ScreenUtils.dpToPx(getResources(), 16));
			brushPopup.dismiss();
			map.put("size", Integer.toString(16));
			break;
		default:
			break;
		}
		// For a recognised id this checks the newly chosen toggle; otherwise it re-checks the one
		// just unchecked.
		sizeToggle.setChecked(true);
		if (!isFromClickToSameSize) {
			f.a(PsActivity.this, "V4_Ps_Brush", map);
		}
	}
	
	/**
	 * Colour swatches pass type -1 with their colour; mosaic and blur pass type 0 or 1 with colour
	 * 0. The popup closes before the switch. The clicked view must be an ImageView, since it
	 * receives the selection mark.
	 */
	public void selectColor(View v) {
		boolean isFromClickToSameColor = false;
		Map<String, String> map = new HashMap<String, String>();
		brushPopup.dismiss();
		int color = getResources().getColor(R.color.black);
		int type = -1;
		switch (v.getId()) {
		case R.id.black:
			color = getResources().getColor(R.color.black);
			map.put("color", "black");
			break;
		case R.id.white:
			color = getResources().getColor(R.color.white);
			map.put("color", "white");
			break;
		case R.id.red:
			color = getResources().getColor(R.color.ps_paint_red);
			map.put("color", "red");
			break;
		case R.id.yellow:
			color = getResources().getColor(R.color.ps_paint_yellow);
			map.put("color", "yellow");
			break;
		case R.id.green:
			color = getResources().getColor(R.color.ps_paint_green);
			map.put("color", "green");
			break;
		case R.id.blue:
			color = getResources().getColor(R.color.ps_paint_blue);
			map.put("color", "blue");
			break;
		case R.id.violet:
			color = getResources().getColor(R.color.ps_paint_violet);
			map.put("color", "maqenta");
			break;
		case R.id.pink:
			color = getResources().getColor(R.color.ps_paint_pink);
			map.put("color", "cyan");
			break;
		case R.id.mosaic:
			type = 0;
			// 000000 is an octal literal equal to 0; the brush type, not the colour, selects the
			// effect.
			color = 000000;
			map.put("color", "mosaic");
			break;
		case R.id.blur:
			type = 1;
			color = 000000;
			map.put("color", "blur");
		}
		if (colorView == null) {
			colorView = (ImageView)brushPopup.getContentView().findViewById(R.id.black);
		}
		isFromClickToSameColor = v == colorView;
		// Clears the mark from the previous swatch before the clicked one gets it.
		colorView.setImageDrawable(null);;
		((ImageView) v).setImageResource(R.drawable.ps_icon_color_select);
		colorView = (ImageView) v;
		this.doodleView.setPaintColor(color, type);
		if (!isFromClickToSameColor) {
			f.a(PsActivity.this, "V4_Ps_Brush", map);
		}
	}
	
	/**
	 * Allocates a screen-sized ARGB_8888 bitmap at 4 bytes per pixel. On a 720x1280 screen that is
	 * 3,686,400 bytes; after an OutOfMemoryError it retries at 360x640, 921,600 bytes.
	 */
	private Bitmap createBlankBitmap() {
		Bitmap blankBitmap;
		try {
			blankBitmap = Bitmap.createBitmap(screenWidth,
					screenHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError oom) {
			blankBitmap = Bitmap.createBitmap(screenWidth / 2,
					screenHeight / 2, Bitmap.Config.ARGB_8888);
		}
		return blankBitmap;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result clears the source flags. If the screen was launched in
		// album mode and no pick ever succeeded, it finishes, since there is nothing to edit.
		if (resultCode != RESULT_OK) {
			if (fromAlbumResult) {
				fromAlbumResult = false;
			}
			if (fromCamera) {
				fromCamera = false;
			}
			if (fromShare) {
				fromShare = false;
			}
			if (albumCount == 0 && getIntent().getIntExtra("mode", 1) == 2) {
				finish();
			}
			Log.e("debug", "ActivityResult resultCode error");
			return;
		}
		// Request 0 is the image picker: the picked Uri becomes the base bitmap, mode switches to
		// 2 and cropping is re-enabled.
		if (requestCode == 0) {
			cropButton.setVisibility(View.VISIBLE);
			albumCount = albumCount + 1;
			doodleView.recycleMosaic();
			imageUri = data.getData();
			Bitmap albumBitmap = decodeImage(imageUri);
			mode = 2;
			doodleView.setDoodleType(mode);
			doodleView.setBaseBitmap(albumBitmap);
			fromAlbumResult = true;
		} else if (requestCode == 1) {
			// Request 1 is the group-send screen: on success the doodle is released and this
			// screen finishes with result 200.
			doodleView.release();
			setResult(200, null);
			sessionManager.finishActivity(this);
		}
		
	}
	
	/**
	 * Decodes in two passes. The first reads only the bounds. The target is the screen size,
	 * halved when width is at least 720 or height at least 1280. The ratio is then bucketed into
	 * inSampleSize, and the image is decoded and fitted to the screen. On any exception or
	 * OutOfMemoryError, b is returned as it stood, which is null if the decode failed.
	 */
	private Bitmap decodeImage(Uri uri) {
		final int size = 32 * 1024;
		ContentResolver cr = getContentResolver();
		Bitmap b = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// The stream is opened again for the real decode because this bounds-only pass
			// consumes it.
			BitmapFactory.decodeStream(cr.openInputStream(uri), null, o);
			int width = o.outWidth;
			int height = o.outHeight;
			LogUtils.logDebug("PsActivity", "pic ori scale: " + width + " " + height
					+ "screenwidth=" + screenWidth + "screenHeight="
					+ screenHeight);
			o.inSampleSize = 1;
			double douSampleSize = 0d;
			int wid = screenWidth, hei = screenHeight;
			if (screenWidth >= 720 || screenHeight >= 1280) {
				wid /= 2;
				hei /= 2;
			}
			// Example: 720x1280 screen gives a 360x640 target; a 1080x1920 image has 1080/360 = 3
			// and 1920/640 = 3, so the ratio is 1080/360 = 3.0, which the buckets below turn into
			// 3.
			if (width <= height) {
				if (width > wid) {
					if (width / wid >= height / hei) {
						douSampleSize = ((double) width) / ((double) wid);
					} else {
						douSampleSize = ((double) height) / ((double) hei);
					}
					o.inSampleSize = (int) douSampleSize;
					LogUtils.logDebug("PsActivity", "不需要翻转" + "douSampleSize= "
							+ douSampleSize);
				}
			} else if (height > hei) {
				if (height / wid <= width / hei) {
					douSampleSize = ((double) height) / ((double) hei);
				} else {
					douSampleSize = ((double) width) / ((double) hei);
				}
				o.inSampleSize = (int) douSampleSize;
				LogUtils.logDebug("PsActivity", "需要翻转" + "douSampleSize= "
						+ douSampleSize);
			}
			// Turns the fractional ratio into the next whole sample size for each listed range,
			// such as 2.4 into 3 or 6.5 into 8.
			if (douSampleSize > 1 && douSampleSize <= 2) {
				o.inSampleSize = 2;
			} else if (douSampleSize > 2 && douSampleSize <= 3) {
				o.inSampleSize = 3;
			} else if (douSampleSize > 3 && douSampleSize <= 4) {
				o.inSampleSize = 4;
			} else if (douSampleSize > 4 && douSampleSize <= 5) {
				o.inSampleSize = 5;
			} else if (douSampleSize > 5 && douSampleSize <= 6) {
				o.inSampleSize = 6;
			} else if (douSampleSize > 6 && douSampleSize <= 8) {
				o.inSampleSize = 8;
			} else if (douSampleSize > 12 && douSampleSize <= 16) {
				o.inSampleSize = 16;
			}
			LogUtils.logDebug("PsActivity", "pic in sample size: " + o.inSampleSize);
			o.inJustDecodeBounds = false;
			o.inDither = false;
			o.inPurgeable = true;
			o.inInputShareable = true;
			// 32 KB scratch buffer for the decoder.
			o.inTempStorage = new byte[size];
			b = BitmapFactory.decodeStream(cr.openInputStream(uri), null, o);
			LogUtils.logDebug("PsActivity", "bitmap after read scale: " + "size="
					+ "Width=" + b.getWidth() + "Height=" + b.getHeight() + " "
					+ o.inSampleSize);
			b = ImageUtils.fitToScreen(b, screenWidth, screenHeight);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		}
		
		return b;
	}
	   
	private void setupPreDrawListener() {
		ViewTreeObserver vto = doodleRoot.getViewTreeObserver();
		// The pre-draw listener is registered on doodleRoot, the view whose margins SlideTask
		// moves.
		vto.addOnPreDrawListener(new PsLayoutPreDrawListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first press of back, it closes the slid-out panel first, then an open time popup,
		// then an open brush popup, and returns false after handling one.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)doodleRoot.getLayoutParams();
			if (params.leftMargin < 0) {
				new SlideTask().execute(20);
				return false;
			} else if (timePopup != null && timePopup.isShowing()) {
				timePopup.dismiss();
				return false;
			} else if (brushPopup != null && brushPopup.isShowing()) {
				brushPopup.dismiss();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Back first cancels an active crop. An empty doodle leaves at once, and a share-launched
		// screen also sets result 201. A doodle with content asks for confirmation through
		// PsExitDialogClickListener.
		if (cropView.cropping) {
			cropView.cancel();
		} else {
			if (doodleView.isEmpty()) {
				if (fromShare) {
					setResult(201, null);
					sessionManager.finishTopActivity();
				}
				callSuperBackPressed();
			} else {
				new DialogHelper(PsActivity.this).showOkCancelDialog(getString(R.string.dialog_title_notify), getString(R.string.ps_hint_modified_confirm), new PsExitDialogClickListener(this), null);
			}
		}
	}
	
	/**
	 * Exposes the base class's back handling, skipping the crop and unsaved-content checks above.
	 */
	public void callSuperBackPressed() {
		super.onBackPressed();
	}
	
	private void sendAndReturn() {
		// The draft is read before doodleView.release() runs, then returned to the caller under
		// "sendMessage" with result 200.
		MessageDraft message = doodleView.getSendMessage();
		
		doodleView.release();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("sendMessage", message);
		intent.putExtras(bundle);
		
		setResult(200, intent);
		sessionManager.finishActivity(PsActivity.this);
	}
}

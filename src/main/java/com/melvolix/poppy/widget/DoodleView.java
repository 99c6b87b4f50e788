/*
 * A full-screen drawing surface that lets the user paint freehand strokes or dots over a base
 * image, erase through to a pixelated or blurred copy, place one block of overlay text, and export
 * the result as a JPEG file, a Base64 string or encrypted bytes. Touches flow from onTouchEvent
 * through touchDown, touchMove and touchUp, which build a Path, stamp finished strokes onto
 * canvasBitmap and record them in drawActions. The parallel strokeColors and strokeWidths lists
 * let undo and clearAll replay that record through redrawOnBitmap. Paint colour 0 is the mosaic
 * mode: setPaintColor builds mosaicBitmap and switches strokePaint to CLEAR, so strokes cut holes
 * in canvasBitmap that onDraw fills by drawing mosaicBitmap underneath. Text state lives in
 * inputMode, isEditing and isTextConfirmed plus the EditText and TextView found by initTextViews,
 * which must run before any text method or export.
 */
package com.melvolix.poppy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.poppy.PsActivity;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.BitmapUtils;
import com.melvolix.poppy.lib.DesUtil;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.MApplication;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.model.MessageDraft;
import com.umeng.a.f;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoodleView extends View {
	private PsActivity activity;
	/**
	 * Screen size taken in the constructor; every full-size bitmap is allocated at canvasWidth by
	 * canvasHeight.
	 */
	private int canvasWidth;
	private int canvasHeight;
	/*用于保存最终结果的bitmap*/
	private Bitmap canvasBitmap;
	/*用于绘制修改的画布*/
	private Canvas canvas;
	/*包含所有画笔，画刷等的路径*/
	private Path currentPath;
	/*保存着当前画刷和画笔的信息*/
	private PathStroke currentStroke;
	/*保存所有绘制行为	*/
	private List<DrawAction> drawActions;
	/*初始画布中的图片*/
	private Bitmap baseBitmap;
	/**
	 * Width in pixels, 8dp by default; undo resets strokePaint to this value after replaying.
	 */
	private int strokeWidth;
	/**
	 * A value of 0 means mosaic mode, which onDraw, undo and redrawOnBitmap each check.
	 */
	private int paintColor;
	/*画笔颜色序列*/
	private ArrayList<Integer> strokeColors = new ArrayList<Integer>();
	/**
	 * Both lists are indexed in step with drawActions: touchUp appends one entry to each and undo
	 * removes the last of each, so redrawOnBitmap's get(i) relies on all three having the same
	 * length.
	 */
	private ArrayList<Float> strokeWidths = new ArrayList<Float>();
	private int backgroundColor = Color.WHITE;
	private Paint strokePaint;
	/*last touch point of the current path*/
	private float lastX;
	private float lastY;
	/*marks first point of the stroke*/
	private boolean isFirstPoint = false;
	private boolean hasDrawn = false;

	/*text editor */
	/*1: drawing mode, 0: text mode*/
	private int inputMode = 1;
	private EditText editText = null;
	private TextView textView = null;
	/**
	 * isEditing means the EditText is visible and taking input; isTextConfirmed means the text has
	 * been committed to the TextView. They are never both true after any method here returns.
	 */
	private boolean isEditing = false;
	private boolean isTextConfirmed = false;
	private boolean textModeEntered = false;
	/**
	 * Set by TextTouchListener on a drag so the click that follows the drag does not reopen the
	 * editor.
	 */
	private boolean textDragged = false;
	private Paint textPaint, transparentPaint;
	private Context context;
	/**
	 * Vertical position of the text in view pixels, shared by the editor, the TextView and
	 * drawTextToCanvas.
	 */
	private float textY;

	private Paint whitePaint;
	/*path of the audio recording attached to the image*/
	private String audioPath = "";

	public boolean isEncrypted;

	/**
	 * Types 2, 3 and 4 start from a blank base; type 3 is the case isEmptyTextMode checks, and the
	 * value is sent as the message priority.
	 */
	private int doodleType;

	public int sendMode;

	/**
	 * Whether onDraw and getBitmap paint mosaicBitmap beneath canvasBitmap.
	 */
	private boolean mosaicShown;
	/**
	 * 0 selects pixelation and 1 selects blur; -1 means none has been chosen yet.
	 */
	private int mosaicType = -1;
	private Bitmap mosaicBitmap;

	/**
	 * Height of the base image, used by rotateImage to scale the rotated picture to the screen
	 * width.
	 */
	private int baseHeight;
	private int offset = 0;
	private Paint bitmapPaint;
	/**
	 * Recorded strokes hold a reference to strokePaint itself, so every action shares one Paint;
	 * redrawOnBitmap therefore resets colour, width and xfermode per action from the parallel
	 * lists.
	 */
	private class PathStroke {
		public Path path;
		public Paint paint;
	}

	private class PointStroke {
		public float x;
		public float y;
		public Paint paint;
	}
	/**
	 * type 1 carries a pathStroke and type 2 a pointStroke; the other field stays null.
	 */
	private class DrawAction {
		public int type;
		public PathStroke pathStroke;
		public PointStroke pointStroke;
	}

	/**
	 * Sizes the view to the screen, fills a new canvasBitmap with white and prepares the paints.
	 * If that first allocation runs out of memory, the constructor returns before anything else is
	 * set up.
	 */
	public DoodleView(PsActivity from, Bitmap baseBitmap,int type) {
		super(from);
		LogUtils.logDebug("DoodleView", "start doodle view construct");
		context = from;
		activity=from;
		doodleType = type;
		Point point = ScreenUtils.getScreenSize(from);
		this.strokeWidth = ScreenUtils.dpToPx(getResources(), 8);
		canvasWidth=point.x;
		canvasHeight=point.y;
		try {
			canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return;
		}
		canvas = new Canvas(canvasBitmap);
		canvas.drawColor(backgroundColor);
		canvas.save();
		bitmapPaint=new Paint(Paint.DITHER_FLAG);
		// Types 2, 3 and 4 ignore the passed image and start from a blank screen-sized base; other
		// types use a mutable copy, falling back to a blank half-size bitmap when copying fails.
		if (type != 3 && type != 2 && type != 4) {
			try {
				this.baseBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}

			catch (OutOfMemoryError e) {
				this.baseBitmap = Bitmap.createBitmap(canvasWidth / 2, canvasHeight / 2, Bitmap.Config.ARGB_8888);
			} catch (Exception e) {
				this.baseBitmap = Bitmap.createBitmap(canvasWidth / 2, canvasHeight / 2, Bitmap.Config.ARGB_8888);
			}
			// Only this branch records baseHeight, so it stays 0 for the blank types until
			// fitBitmap or setBaseBitmap sets it.
			baseHeight = this.baseBitmap.getHeight();
		} else {
			try {
				this.baseBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				this.baseBitmap = Bitmap.createBitmap(canvasWidth / 2, canvasHeight / 2,
					Bitmap.Config.ARGB_8888);
			}
		}
		// copy and createBitmap return new bitmaps here, so the caller's bitmap is recycled
		// whenever it is non-null and must not be used afterwards.
		if (baseBitmap != this.baseBitmap && baseBitmap != null) {
			baseBitmap.recycle();
		}

		// Lets getImageStr use getDrawingCache instead of merging layers itself.
		setDrawingCacheEnabled(true);
		mosaicShown = false;
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(this.strokeWidth);
		// strokePaint keeps Paint's default colour, which is opaque black as well, until
		// setPaintColor is called.
		paintColor = context.getResources().getColor(R.color.black);

		whitePaint = new Paint();
		whitePaint.setColor(context.getResources().getColor(R.color.white));


		textPaint = new TextPaint();
		textPaint.setTextSize(ScreenUtils.spToPx(context.getResources(), 18));
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		// Centre alignment is why drawTextToCanvas shifts the canvas by half the editor width
		// before drawing.
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(context.getResources().getColor(R.color.white));

		transparentPaint = new Paint();
		transparentPaint.setAntiAlias(true);
		transparentPaint.setFilterBitmap(true);
		transparentPaint.setColor(context.getResources().getColor(R.color.transparent));

		drawActions = new ArrayList<DrawAction>();
		LogUtils.logDebug("DoodleView", "finish doodle view construct");

	}

	/**
	 * Looks three parents up for the editor views, so it only works once this view sits in that
	 * layout; until then editText and textView are null and every text method and export throws.
	 */
	public void initTextViews(){
		ViewGroup vg = (ViewGroup) this.getParent().getParent().getParent();
		editText = (EditText)vg.findViewById(R.id.editText);
		textView = (TextView)vg.findViewById(R.id.textView);
		textView.setOnClickListener(new TextClickListener());
		textView.setOnTouchListener(new TextTouchListener());
	}


	/**
	 * Round-trips through JPEG at quality 75, so the copy is lossy, has no alpha, and is null if
	 * decoding fails.
	 */
	public static Bitmap copyBitmap(Bitmap bitmap){
		ByteArrayOutputStream aos=new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, aos);
		InputStream baos=new ByteArrayInputStream(aos.toByteArray());
		return BitmapFactory.decodeStream(baos,null,null);
	}


	@Override
	public void onDraw(Canvas canvas) {
		LogUtils.logDebug("DoodleView", "onDraw");
		if (canvasBitmap != null) {
			// The offsets are zero when canvasBitmap matches the screen, and centre the half-size
			// fallback: a 1080x1920 screen with a 540x960 bitmap gives offsets 270 and 480.
			int offsetX=(canvasWidth-canvasBitmap.getWidth())/2;
			int offsetY=(canvasHeight-canvasBitmap.getHeight())/2;
			if(mosaicShown){
				if (mosaicBitmap!=null) {
					canvas.drawBitmap(mosaicBitmap, offsetX, offsetY, bitmapPaint);
				}
			}
			canvas.drawBitmap(canvasBitmap, offsetX, offsetY, bitmapPaint);
			if (currentPath != null) {
				// In mosaic mode the live path is drawn with CLEAR straight onto the backing
				// bitmap, so the hole shows the mosaic layer at once; other colours are previewed
				// only on screen and committed in touchUp.
				if (paintColor == 0) {
					this.canvas.drawPath(currentPath, strokePaint);
				}else {
					canvas.drawPath(currentPath, strokePaint);
				}
				hasDrawn = true;
			}

		}
	}


	/**
	 * Expects onTouchEvent to have just created currentPath; isFirstPoint stays true until a move
	 * arrives, which marks a tap.
	 */
	private void touchDown(float x, float y){
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
		isFirstPoint = true;
		activity.setUndoVisibility(View.VISIBLE);
	}

	

	private void touchMove(float x, float y){
		// Each previous sample becomes the control point and the midpoint becomes the end point,
		// which smooths corners: from (10,10) to a new touch at (20,30) the curve ends at (15,20).
		currentPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
		lastX = x;
		lastY = y;
		isFirstPoint = false;
	}

	/**
	 * A tap with no move is stored as a point; otherwise the curve is closed with a line to the
	 * last sample and drawn onto canvasBitmap. Either way one action, colour and width are
	 * recorded, and clearing currentPath stops onDraw from previewing it.
	 */
	private void touchUp(float x, float y){
		LogUtils.logDebug("DoodleView","touch up");
		DrawAction action = new DrawAction();
		if (isFirstPoint) {
			canvas.drawPoint(x, y, strokePaint);
			PointStroke pointStroke = new PointStroke();
			pointStroke.x = x;
			pointStroke.y = y;
			pointStroke.paint = strokePaint;
			action.type = 2;
			action.pathStroke = null;
			action.pointStroke = pointStroke;
		} else {
			currentPath.lineTo(lastX, lastY);
			canvas.drawPath(currentPath, strokePaint);
			action.type = 1;
			action.pathStroke = currentStroke;
			action.pointStroke = null;
		}
		drawActions.add(action);
		strokeColors.add(paintColor); //保存画笔颜色
		strokeWidths.add(strokePaint.getStrokeWidth());
		currentPath = null;
	}

	

	/**
	 * Drops the newest entry from all three lists and replays the rest; since replay leaves the
	 * shared strokePaint set to the last recorded stroke, its mode, colour and width are restored
	 * afterwards.
	 */
	public void undo() {
		if(drawActions != null && drawActions.size() > 0) {
			drawActions.remove(drawActions.size()-1);
			strokeColors.remove(strokeColors.size()-1);
			strokeWidths.remove(strokeWidths.size()-1);
			redrawOnBitmap();
			if(paintColor == 0) {
				strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				strokePaint.setAlpha(0);
			} else {
				strokePaint.setXfermode(null);
			}
			strokePaint.setColor(paintColor);
			strokePaint.setStrokeWidth(strokeWidth);
			f.a(this.getContext(), "V4_Ps_Undo");
		}
		if(drawActions.isEmpty()) {
			activity.setUndoVisibility(View.INVISIBLE);
		}
	}

	/**
	 * True only for type 3 when nothing has been drawn and no text is committed, or when the
	 * editor is open but empty.
	 */
	public boolean isEmptyTextMode() {
		return doodleType == 3 &&
				((!isTextConfirmed && drawActions.isEmpty() && !isEditing) ||
				(isEditing && editText.getText().toString().equals("")));
	}

	/**
	 * Empties the stroke record, discards any text, hides the undo control and repaints from the
	 * base image alone.
	 */
	public void clearAll() {
		if(drawActions != null && drawActions.size() > 0) {
			drawActions.clear();
			strokeColors.clear();
			strokeWidths.clear();
		}
		if(isEditing || isTextConfirmed) {
			textView.setText(null);
			editText.setText(null);
			textView.setVisibility(View.GONE);
			editText.setVisibility(View.GONE);
			isEditing = false;
			isTextConfirmed = false;
		}
		if(drawActions.isEmpty()) {
			activity.setUndoVisibility(View.INVISIBLE);
		}
		redrawOnBitmap();
	}

	/**
	 * Allocates a fresh canvasBitmap, draws the base image centred and replays every action in
	 * order. An out-of-memory failure returns before the canvas is touched, leaving canvasBitmap
	 * null.
	 */
	public void redrawOnBitmap() {
		LogUtils.logDebug("DoodleView", "redrawOnBitmap");
		if (canvasBitmap != null) {
			canvasBitmap.recycle();
			canvasBitmap = null;
		}
		try {
			canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return;
		}
		canvas.setBitmap(canvasBitmap);

		canvas.drawColor(backgroundColor);
		canvas.save();
		// A recycled base is swapped for the new blank canvas so the drawBitmap call below has a
		// live bitmap.
		if (baseBitmap != null && baseBitmap.isRecycled()) {
			baseBitmap = canvasBitmap;
		}
		canvas.drawBitmap(baseBitmap, (canvasWidth - baseBitmap.getWidth()) / 2, (canvasHeight - baseBitmap.getHeight()) / 2, bitmapPaint);
		if(paintColor != 0){
			mosaicShown = false;
		}
		// i tracks the action's index into strokeColors and strokeWidths.
		int i = 0;
		for (DrawAction action : drawActions) {
			if (action.type == 1) {
				// For a mosaic stroke, the picture so far is merged and reprocessed into
				// mosaicBitmap and canvasBitmap is rebuilt from it, so the stroke then reveals a
				// mosaic of everything drawn before it.
				if(strokeColors.get(i) == 0) {
					LogUtils.logDebug("DoodleView", "draw mosaic line");
					action.pathStroke.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					action.pathStroke.paint.setAlpha(0);
					action.pathStroke.paint.setStrokeWidth(strokeWidths.get(i));
					Bitmap current=getBitmap();
					if(mosaicType==0){
						mosaicBitmap= BitmapUtils.pixelate(current);//马赛克功能
					}else if(mosaicType==1){
						mosaicBitmap= BitmapUtils.blurBitmap(current);//高斯模糊
					}
					mosaicShown=true;
					if (canvasBitmap != null) {
						canvasBitmap.recycle();
						canvasBitmap = null;
					}
					try {
						canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
					} catch (OutOfMemoryError e) {
						LogUtils.logDebug("DoodleView", "out of memory");
						canvasBitmap = Bitmap.createBitmap(canvasWidth / 2, canvasHeight / 2, Bitmap.Config.ARGB_8888);
					}
					canvas.setBitmap(canvasBitmap);
					canvas.drawColor(backgroundColor);
					canvas.save();
					canvas.drawBitmap(current, 0, 0, bitmapPaint);
					// pixelate and blurBitmap may hand back their input, so the merged copy is
					// recycled only when it differs.
					if(mosaicBitmap!=current){
						current.recycle();
					}
				}
				else {
					LogUtils.logDebug("DoodleView","draw normal line color:"+String.valueOf(strokeColors.get(i)));
					action.pathStroke.paint.setXfermode(null);
					action.pathStroke.paint.setColor(strokeColors.get(i));
					action.pathStroke.paint.setStrokeWidth(strokeWidths.get(i));
				}
				canvas.drawPath(action.pathStroke.path, action.pathStroke.paint);

			} else if (action.type == 2) {
				// Unlike the path branch, a mosaic point rebuilds mosaicBitmap but keeps drawing
				// onto the existing canvasBitmap.
				if (strokeColors.get(i) == 0) {
					LogUtils.logDebug("DoodleView", "draw mosaic line");
					action.pointStroke.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					action.pointStroke.paint.setAlpha(0);
					action.pointStroke.paint.setStrokeWidth(strokeWidths.get(i));
					Bitmap current = getBitmap();
					if (mosaicType == 0) {
						mosaicBitmap = BitmapUtils.pixelate(current);//马赛克功能
					} else if (mosaicType == 1) {
						mosaicBitmap = BitmapUtils.blurBitmap(current);//高斯模糊
					}
					if(mosaicBitmap!=current){
						current.recycle();
					}
					mosaicShown = true;
				}
				else{
					action.pointStroke.paint.setXfermode(null);
					action.pointStroke.paint.setColor(strokeColors.get(i));
					action.pointStroke.paint.setStrokeWidth(strokeWidths.get(i));
				}
				canvas.drawPoint(action.pointStroke.x, action.pointStroke.y, action.pointStroke.paint);
			}
			i++;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (inputMode == 1) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Each gesture gets its own Path, but the stroke still shares strokePaint.
					currentPath = new Path();
					currentStroke = new PathStroke();
					currentStroke.path = currentPath;
					currentStroke.paint = strokePaint;
					touchDown(x, y);
					invalidate();
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					touchMove(x, y);
					invalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
					touchUp(x, y);
					invalidate();
					break;
				}
				default:
					break;
			}
		} else if (inputMode == 0) {
			LogUtils.logDebug("DoodleView", "touch text mode");
			// The first tap places the editor centred on the touch point and records that y as
			// textY.
			if (!isEditing && !isTextConfirmed) {
				switch ((event.getAction())) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						LogUtils.logDebug("DoodleView", "action_down");
						RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) editText.getLayoutParams();
						p.setMargins(0, (int) (y - editText.getHeight()/2), 0, 0);
						editText.setLayoutParams(p);
						editText.setVisibility(View.VISIBLE);
						editText.requestFocus();
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText, 0);
						isEditing = true;
						textY = y;
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						break;
				}
			} else if (isEditing && !isTextConfirmed) {
				switch ((event.getAction())) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						LogUtils.logDebug("DoodleView", editText.getText().toString());
						// Tapping away from an empty editor cancels text entry rather than
						// committing nothing.
						if (editText.getText().toString().equals("")) {
							editText.setVisibility(View.GONE);
							isEditing = false;
							InputMethodManager bmm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							bmm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							break;
						}
						// Commits the text to the TextView at textY, centred by half its height,
						// and closes the editor.
						RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
						tp.setMargins(0, (int) (textY - textView.getHeight()/2), 0, 0);
						textView.setText(editText.getText());
						textView.setLayoutParams(tp);
						textView.setVisibility(View.VISIBLE);
						isTextConfirmed = true;
						isEditing = false;
						editText.setVisibility(View.GONE);
						InputMethodManager amm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						amm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						f.a(context, "V4_Ps_Text");
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						break;
				}
			} else if (isTextConfirmed) {
				// Confirmed text ignores touches on the canvas; it is moved through
				// TextTouchListener instead.
				switch ((event.getAction())) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						break;
				}
			}
		}
		return true;
	}
	/**
	 * Stamps the text, then writes canvasBitmap alone, without mosaicBitmap, as a quality-100 JPEG
	 * named by the time to the second. Two saves in the same second write the same file, and any
	 * failure returns null.
	 */
	public String saveToFile() {
		drawTextToCanvas();
		String fileName;
		@SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = formatter.format(new Date());
		fileName = AppUtils.getStorageDir(context) + date + ".jpg";
		try {
			LogUtils.logDebug("DoodleView", "filePath:" + fileName);
			FileOutputStream out = new FileOutputStream(new File(fileName));
			canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			LogUtils.logDebug("DoodleView", "compress over");
			out.flush();
			out.close();
			LogUtils.logDebug("DoodleView", "save over");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fileName = null;
		} catch (IOException e) {
			e.printStackTrace();
			fileName = null;
		}
		return fileName;
	}




	/**
	 * return the canvas bitmap merged with the mosaic layer
	 * */
	public Bitmap getBitmap(){
		// The caller owns the returned bitmap. On the half-size fallback both layers are still
		// drawn at full size from the origin, so the result is cropped.
		LogUtils.logDebug("DoodleView","get mergedBitmap with Cache ");
		Bitmap mergedBitmap = null;
		try {
			mergedBitmap = Bitmap.createBitmap(canvasBitmap.getWidth(), canvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mergedBitmap = Bitmap.createBitmap(canvasBitmap.getWidth() / 2, canvasBitmap.getHeight() / 2, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(mergedBitmap);
		if (mosaicShown&&mosaicBitmap != null) {
			canvas.drawBitmap(mosaicBitmap, 0, 0, bitmapPaint);
		}
		canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
		return mergedBitmap;
	}

	public String getImageStr() {
		drawTextToCanvas();
		// The drawing cache is used when present; otherwise mosaicBitmap and canvasBitmap are
		// merged here, and null is returned if canvasBitmap is missing or recycled.
		Bitmap mergedBitmap = getDrawingCache();
		LogUtils.logDebug("DoodleView","get mergedBitmap with Cache ");
		if (mergedBitmap == null || mergedBitmap.isRecycled())
		{
			LogUtils.logDebug("DoodleView","new mergedBitmap ");
			try {
				if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
					mergedBitmap = Bitmap.createBitmap(canvasBitmap.getWidth(), canvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				}else{
					return null;
				}
			} catch (OutOfMemoryError e) {
				mergedBitmap = Bitmap.createBitmap(canvasBitmap.getWidth() / 2, canvasBitmap.getHeight() / 2, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(mergedBitmap);
			if (mosaicShown&&mosaicBitmap != null) {
				canvas.drawBitmap(mosaicBitmap, 0, 0, bitmapPaint);
			}
			canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
		}

		ByteArrayOutputStream bitmapByteStream = new ByteArrayOutputStream();
		// Compress Bitmap
		mergedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bitmapByteStream);
		// Release Bitmap memory resources
		mergedBitmap.recycle();

		return Base64.encodeToString(bitmapByteStream.toByteArray(), Base64.DEFAULT);
	}

	public String getVoiceStr() {

        String voiceStr;

		LogUtils.logDebug("DoodleView","audioPath="+audioPath);
		// An empty path gives an empty string, as does any read failure below.
		if ("".equals(audioPath)||audioPath.isEmpty()) {
			voiceStr = "";
		} else {

			voiceStr="";
			try {
				FileInputStream fileInputStream = new FileInputStream(audioPath);
				// available() is taken as the file size, so the whole file is read in one call.
				byte[] audioBytes = new byte[fileInputStream.available()];
				fileInputStream.read(audioBytes);
				voiceStr = Base64.encodeToString(audioBytes, Base64.DEFAULT);
				fileInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        return voiceStr;

	}

	/**
	 * Get bytes which are get from Bitmap incrypted
	 */
	public byte[] getCryptImageBytes(){

		drawTextToCanvas();
		ByteArrayOutputStream bitmapByteStream = new ByteArrayOutputStream();
		canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bitmapByteStream);

		byte[] originalBytes = bitmapByteStream.toByteArray();

		byte[] cryptoBytes = null;
		try {

			cryptoBytes = DesUtil.encryptBytes("CHANGEME", originalBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cryptoBytes;
	}

	public MessageDraft getSendMessage(){
		MessageDraft message = new MessageDraft(context);
		String imgStr = getImageStr();
		String audioStr = getVoiceStr();
		LogUtils.logDebug("DoodleView","voiceStr=" + audioStr) ;
		// The audio and image fields receive Base64 content, not file paths.
		message.audioPath = audioStr;
		message.imagePath = imgStr;
		message.anonymous = isEncrypted;
		message.validTime = sendMode;
		message.priority = doodleType;
		LogUtils.logDebug("DoodleView","from=" + doodleType) ;
		return message;
	}

	/**
	 * Draws the editor's text directly into canvasBitmap, so it becomes permanent and is stamped
	 * again on every export call. The translate moves the origin to half the editor width because
	 * textPaint is centred, and 3dp below textY; the second translate undoes it.
	 */
	private void drawTextToCanvas(){
		if (!editText.getText().toString().equals("")) {
			canvas.drawRect(0, textY, canvasWidth, textY + editText.getHeight(), transparentPaint);
			LogUtils.logDebug("DoodleView", "string length: " + editText.getText().toString().length());
			LogUtils.logDebug("DoodleView", "textView width: " + editText.getWidth());
			StaticLayout layout = new StaticLayout(editText.getText().toString(), (TextPaint) textPaint, canvasWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			canvas.translate(editText.getWidth()/2, textY + ScreenUtils.dpToPx(getResources(), 3));
			layout.draw(canvas);
			canvas.translate(-(editText.getWidth()/2), -(textY + ScreenUtils.dpToPx(getResources(), 3)));
		}
	}

	/**
	 * Leaves text mode. An empty editor discards the text, an open editor commits it with its top
	 * at textY, and text that is already confirmed stays as it is.
	 */
	public void confirmText() {
		if (inputMode == 0) {
			inputMode = 1;
		}
		if(editText.getText().toString().equals("")) {
			textView.setVisibility(View.GONE);
			editText.setVisibility(View.GONE);
			isEditing = false;
			isTextConfirmed = false;
		}else if (isEditing) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textView.getLayoutParams();
			p.setMargins(0, (int) textY, 0, 0);
			textView.setText(editText.getText());
			textView.setLayoutParams(p);
			isTextConfirmed = true;
			isEditing = false;
			editText.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}
		else if (isTextConfirmed) {

		}
	}
	
	public void showTextEditor() {
		LogUtils.logDebug("DoodleView","textViewExist: " + isTextConfirmed + " editTextExist: " + isEditing);
		textModeEntered = true;
		if (inputMode == 1) {
			inputMode = 0;
		}
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) editText.getLayoutParams();
		if (!isTextConfirmed && !isEditing) {
			// With no text yet the editor opens near mid-screen: a 1920-pixel-high canvas gives
			// textY 910.
			textY = canvasHeight/2 - 50;
		}
		p.setMargins(0, (int) textY, 0, 0);
		editText.setLayoutParams(p);
		textView.setVisibility(View.GONE);
		editText.setVisibility(View.VISIBLE);
		isTextConfirmed = false;
		isEditing = true;
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
	/**
	 * Rotates the base 90 degrees about the canvas centre, then scales so the old height fills the
	 * screen width: with canvasWidth 1080 and baseHeight 540 the scale is 2. This relies on
	 * baseHeight having been set.
	 */
	public void rotateImage() {
		Matrix matrix = new Matrix();
		 matrix.setRotate(90, (float)canvasWidth/2, (float)canvasHeight/2);
		 float scale=(float)canvasWidth/baseHeight;
		matrix.postScale(scale, scale);
		Bitmap tmpBitmap = null;
		try {
			tmpBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(),
					baseBitmap.getHeight(), matrix, true);
			baseHeight = tmpBitmap.getHeight();
			if (tmpBitmap != null) {
				// canvasBitmap is freed only after the rotated copy exists; redrawOnBitmap below
				// allocates a new one.
				canvasBitmap.recycle();
			} else {
				return;
			}
		} catch (OutOfMemoryError e) {
			return;
		}

		baseBitmap.recycle();
		baseBitmap = null;
		baseBitmap = tmpBitmap;
		redrawOnBitmap();
	}

	/**
	 * Frees the current bitmaps and scales the source to fit inside the canvas with the smaller of
	 * the two ratios: a 2160x2880 source on a 1080x1920 canvas gives ratios 0.5 and 0.667, so 0.5
	 * and a 1080x1440 base. srcBitmap is not recycled here.
	 */
	public void fitBitmap(Bitmap srcBitmap) {
		recycleMosaic();
		if (canvasBitmap!= null && !canvasBitmap.isRecycled()) {
			canvasBitmap.recycle();
			canvasBitmap = null;
		}
		if (baseBitmap != null && !baseBitmap.isRecycled()) {
			baseBitmap.recycle();
			baseBitmap = null;
		}
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		float scale;
		Matrix matrix = new Matrix();
		if ((float)canvasWidth/width > (float)canvasHeight/height) {
			scale = (float)canvasHeight/height;
		} else {
			scale = (float)canvasWidth/width;
		}
		LogUtils.logDebug("DoodleView", "CropedBitmap=screenWidth="+canvasWidth+"width="+width+"height="+height+"scale="+scale);
		matrix.postScale(scale,scale);
		try {
			this.baseBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
				srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);

		} catch (OutOfMemoryError e) {

		}
		baseHeight = baseBitmap.getHeight();
		LogUtils.logDebug("DoodleView", "CropedBitmap="+baseBitmap.getWidth()+"height=="+baseBitmap.getHeight());
		// Clears strokes and text and repaints; setPaintColor then rebuilds the mosaic layer if
		// mosaic mode is active.
		clearAll();
		setPaintColor(paintColor,mosaicType);
	}


	public void setDoodleType(int type){
		doodleType=type;
	}
	/**
	 * Takes the given bitmap as the new base without scaling and owns it afterwards; a null or
	 * recycled bitmap is ignored.
	 */
	public void setBaseBitmap(Bitmap baseBitmap) {
		if (baseBitmap != null && !baseBitmap.isRecycled()) {

			if (canvasBitmap!= null && !canvasBitmap.isRecycled()) {
				canvasBitmap.recycle();
				canvasBitmap = null;
			}
			if (this.baseBitmap != null && !this.baseBitmap.isRecycled()) {
				this.baseBitmap.recycle();
				this.baseBitmap = null;
			}
			this.baseBitmap = baseBitmap;
			baseHeight = this.baseBitmap.getHeight();
			clearAll();
			setPaintColor(paintColor,mosaicType);
		}
	}

	/**
	 * Recycles baseBitmap if it is still live; both callers replace baseBitmap straight
	 * afterwards.
	 */
	public void recycleMosaic() {
		if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
			LogUtils.logDebug("DoodleView","mMosaicBitmap  is recyle....");
			mosaicBitmap.isRecycled();
		}
		if (baseBitmap != null && !baseBitmap.isRecycled()) {
			baseBitmap.recycle();
		}
	}

	/**
	 * 更改画笔颜色
	 * 是否成为马赛克区域
	 */
	public void setPaintColor(int color,int type) {
		mosaicType=type;
		LogUtils.logDebug("DoodleView", "set color: " + color);
		if (color == 0) {
			// The merge must happen before canvasBitmap is recycled below, since it is the only
			// copy of the drawing.
			Bitmap current=getBitmap();
			if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
				LogUtils.logDebug("DoodleView","mMosaicBitmap  is recyle....");
				mosaicBitmap.isRecycled();
			}
			if (type == 0) {
				mosaicBitmap = BitmapUtils.pixelate(current);//马赛克
			} else if (type == 1) {
				mosaicBitmap = BitmapUtils.blurBitmap(current);//高斯模糊
			}
			if (canvasBitmap != null) {
				canvasBitmap.recycle();
				canvasBitmap = null;
			}
			try {
				canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {

				canvasBitmap = Bitmap.createBitmap(canvasWidth / 2, canvasHeight / 2, Bitmap.Config.ARGB_8888);
			}
			canvas.setBitmap(canvasBitmap);
			canvas.drawColor(backgroundColor);
			canvas.save();
			canvas.drawBitmap(current, 0, 0, bitmapPaint);

			mosaicShown=true;
			strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			strokePaint.setAlpha(0);
			paintColor = color;
			if(current!=null){
				LogUtils.logDebug("DoodleView","updatePaintColor current recyle...");
				current.recycle();
			}
		} else {
			strokePaint.setXfermode(null);
			paintColor = color;
			strokePaint.setColor(paintColor);
		}
	}


	/**
	 * Changes the shared strokePaint, so it applies to the next stroke; undo restores this width.
	 */
	public void setStrokeWidth(int width){
		strokeWidth = width;
		strokePaint.setStrokeWidth(strokeWidth);
	}


	/**
	 * Frees all bitmaps and deletes the audio file, then sets audioPath to null, so this must be
	 * the last call made on the view.
	 */
	public void release(){
		if(canvasBitmap!=null){
			canvasBitmap.recycle();
			canvasBitmap = null;
		}if(baseBitmap!=null) {
			baseBitmap.recycle();
			baseBitmap=null;
		}
		if(mosaicBitmap!=null){
			mosaicBitmap.recycle();
			mosaicBitmap=null;
		}
		if(audioPath!=null&&!audioPath.isEmpty()){
			AppUtils.deleteFile(audioPath);
			audioPath=null;
		}
		MApplication.getInstance().recycleBitmap();
	}
	/**
	 * Needs initTextViews to have run, since it reads the editor's text.
	 */
	public boolean isEmpty(){
		return drawActions.isEmpty()&&editText.getText().toString().equals("");
	}

	public void setAudioPath(String filePath){
		audioPath=filePath;
	}

	/**
	 * In text mode a drag moves the TextView. The event's y is relative to the view, so adding the
	 * old top margin and subtracting half its height centres it on the finger: top 500, height 100
	 * and y 80 give 530. Other actions return false so the click listener still fires.
	 */
	public class TextTouchListener implements OnTouchListener {
		@Override
        	public boolean onTouch(View v, MotionEvent event) {
			LogUtils.logDebug("DoodleView", "textview on touch");
			if (inputMode == 0) {
				float y = event.getY();
				LogUtils.logDebug("DoodleView", "textViewOnTouch" + y);
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textView.getLayoutParams();
						p.topMargin = (int) (y + p.topMargin - textView.getHeight()/2);
						textView.setLayoutParams(p);
						textDragged = true;
						textY = p.topMargin;
						return true;
				}
			}
			return false;
        	}	
	}
	/**
	 * A click that ends a drag only clears the flag; otherwise in text mode it reopens the editor
	 * centred on textY with the keyboard shown.
	 */
	public class TextClickListener implements OnClickListener{
		@Override	
		public void onClick(View v) {
			if (textDragged) {
				textDragged = false;
			} else if (inputMode == 0) {
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) editText.getLayoutParams();
				
				p.setMargins(0, (int)(textY - editText.getHeight()/2), 0, 0);
				editText.setLayoutParams(p);
				textView.setVisibility(View.GONE);
				editText.setVisibility(View.VISIBLE);
				isEditing = true;
				isTextConfirmed = false;
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);

			}
		}
	}
}

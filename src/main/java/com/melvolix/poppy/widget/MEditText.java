/*
 * Input field made of an EditText and a delete button, inflated from widget_input_item. The
 * constructor with attributes applies the hint, input type, digits, length limit, gravity, text
 * size and password mode, and may register a resize listener on the activity's layout. Text
 * changes go to an optional InputListener. The delete button shows only while the field is focused
 * and non-empty and deletion is enabled.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvolix.poppy.R;

public class MEditText extends LinearLayout implements TextWatcher, View.OnFocusChangeListener
{
	EditText editText;
	ImageView delButton;
	protected Context context;
	private InputListener textListener; // Notifying clients when the text changes.
	/**
	 * Checked together with text length and focus each time the delete button's visibility is
	 * decided.
	 */
	private boolean delEnabled = true;

	public MEditText(Context context)
	{
		super(context);
		init(context);
	}

	public MEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MEditText);
		// Attributes are read by index. The defaults are an empty hint resource, a 100-character
		// limit, 0xffff meaning no input type was given, left gravity and 18 pixels of text.
		int hint = a.getResourceId(2, R.string.emptyString);
		int maxLength = a.getInteger(5, 100);
		int inputType = a.getInteger(1, 0xffff);
		String digits = a.getString(0); 
		int gravity = a.getInteger(8, Gravity.LEFT);
		int heightResId = a.getResourceId(3, 0);
		int widthResId = a.getResourceId(4, 0);
		boolean isPassword = a.getBoolean(9, false);
		int textSize = (int) a.getDimension(7, 18);
		a.recycle();

		// Needs a resource id for height or width and an Activity context; the listener is
		// registered on the decor view's tree observer.
		if ((heightResId != 0 || widthResId != 0) && context instanceof Activity)
		{
			final ViewTreeObserver treeObserver = ((Activity) context).getWindow().getDecorView().getViewTreeObserver();
			final ViewTreeObserver.OnGlobalLayoutListener listener = new ResizeOnLayoutListener(this, context, heightResId, widthResId);
			treeObserver.addOnGlobalLayoutListener(listener);
		}

		/**	inputType可以允许是一个或多个android:inputType类型，多个值之间用“|”隔开。 */
		if (inputType != 0xffff)
			editText.setInputType(inputType);

		// Considering EditText has a filter, directly using setFilters will break the default.
		// So read the original Filters and append the new, then re-add the new filters to
		// the EditText.
		InputFilter[] oldFilters = editText.getFilters();
		// With one existing filter and digits set, the new array holds the original filter, the
		// digits filter and the length filter, in that order.
		InputFilter[] newFilters;
		if (!TextUtils.isEmpty(digits))
		{
			newFilters = new InputFilter[oldFilters.length + 2];
			System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
			newFilters[oldFilters.length] = DigitsKeyListener.getInstance(digits);
			newFilters[oldFilters.length + 1] = new InputFilter.LengthFilter(maxLength);
		}
		else
		{
			newFilters = new InputFilter[oldFilters.length + 1];
			System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
			newFilters[oldFilters.length] = new InputFilter.LengthFilter(maxLength);
		}
		editText.setFilters(newFilters);

		setHint(hint);
		setInputGravity(gravity);
		setInputTextSize(textSize);

		if (isPassword)
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	/**
	 * Shared by both constructors; the null checks cover a layout that lacks either view.
	 */
	private void init(Context context)
	{
		this.context = context;
		setOrientation(HORIZONTAL);
		LayoutInflater.from(getContext()).inflate(R.layout.widget_input_item, this);
		setGravity(Gravity.CENTER_VERTICAL);

		editText = (EditText) findViewById(R.id.input_text_view);
		delButton = (ImageView) findViewById(R.id.input_item_del_btn);
		if (editText != null)
		{
			// The constructor with attributes overwrites this default when it calls
			// setInputGravity.
			editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			editText.addTextChangedListener(this);
			editText.setOnFocusChangeListener(this);
		}
		if (delButton != null)
			delButton.setOnClickListener(new ClearTextClickListener(this));
	}

	public void setHint(String hint)
	{
		if (hint != null)
			editText.setHint(hint);
	}
	
	public void setInputGravity(int gravity)
	{
		editText.setGravity(gravity);
	}
	
	public void setInputTextColor(int color)
	{
		editText.setTextColor(color);
	}
	
	/**
	 * Sizes are in pixels, matching what getDimension returned in the constructor.
	 */
	public void setInputTextSize(int size)
	{
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setHint(int hint)
	{
		setHint(context.getString(hint));
	}
	
	public EditText getInputEditText()
	{
		return editText;
	}

	public String getText()
	{
		return editText.getText().toString();
	}

	/**
	 * Null is ignored. The call to onFocusChange with false hides any delete button that
	 * onTextChanged has just shown, even when the field has focus.
	 */
	public void setText(String text)
	{
		if (text != null)
		{
			editText.setText(text);
			onFocusChange(editText, false);
		}
	}

	public ImageView getBtnDel()
	{
		return delButton;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		if (textListener != null)
		{
			textListener.onBeforeChanged(s, start, count, after);
		}
	}

	/**
	 * The listener is told first; then the delete button shows only for non-empty text with
	 * deletion enabled.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (textListener != null)
		{
			textListener.onChanged(s, start, before, count);
		}

		if (s.length() == 0 || !delEnabled)
			delButton.setVisibility(View.GONE);
		else
			delButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if (textListener != null)
		{
			textListener.onAfterChanged(s);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus && (editText.length() != 0) && delEnabled)
			delButton.setVisibility(View.VISIBLE);
		else
			delButton.setVisibility(View.GONE);
	}

	/**
	 * Holds one listener, so a new one replaces the old one and null stops notifications.
	 */
	public void setTextListener(InputListener listener)
	{
		this.textListener = listener;
	}

	// The listener interface for receiving notification of the text changed, specifically.
	public interface InputListener
	{
		public void onBeforeChanged(CharSequence s, int start, int count, int after);

		public void onChanged(CharSequence s, int start, int before, int count);

		public void onAfterChanged(Editable s);
	}
}

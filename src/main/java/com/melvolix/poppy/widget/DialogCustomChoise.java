/*
 * Two-button dialog that back presses and outside taps cannot dismiss. Its setters write into the
 * views of dialog_custom_choise, and each button click is forwarded to the ChoiceListener.
 */
package com.melvolix.poppy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvolix.poppy.R;

/**
 * 包含左右按钮的自定义对话框
 */
public class DialogCustomChoise extends Dialog implements View.OnClickListener
{

	/**
	 * Must be set before the user taps a button, because onClick calls it without a null check.
	 */
	private ChoiceListener listener;

	public DialogCustomChoise(Context context)
	{
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_custom_choise);

		findViewById(R.id.tv_left_button).setOnClickListener(this);
		findViewById(R.id.tv_right_button).setOnClickListener(this);
		
		setCancelable(false);
	}

	public void setListener(ChoiceListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Writes into the layout's title view rather than the window title.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
	}

	public void setContent(CharSequence content)
	{
		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		tvContent.setText(content);
	}

	public void setLeftButtonText(CharSequence text)
	{
		TextView right = (TextView) findViewById(R.id.tv_left_button);
		right.setText(text);
	}

	public void setRightButtonText(CharSequence text)
	{
		TextView right = (TextView) findViewById(R.id.tv_right_button);
		right.setText(text);
	}

	/**
	 * Clicks do not dismiss the dialog, so the listener has to close it.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_left_button:
				listener.onLeftClick();
				break;
			case R.id.tv_right_button:
				listener.onRightClick();
				break;
		}

	}

	public interface ChoiceListener
	{

		public abstract void onRightClick();

		public abstract void onLeftClick();

	}

}

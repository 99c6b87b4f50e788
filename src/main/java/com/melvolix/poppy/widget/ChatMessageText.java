/*
 * Renders a text message that is destroyed after it is read. For the sender, refresh shows a
 * status label and icon for each MessageStatus. For the receiver, an unread message shows only its
 * character count until handleClick reveals it, sends a read receipt and starts a CountdownTask
 * that marks it DESTROY when time runs out. Running timers sit in one static list shared by every
 * instance, which stopAllCountdowns cancels in bulk.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.ReceiptMessage;
import com.melvolix.poppy.account.message.TextMessage;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.TextFormatter;
import com.melvolix.poppy.manager.ChatManager;
import com.melvolix.poppy.manager.CommManager;

import java.util.ArrayList;

public class ChatMessageText extends ChatMessageView
{
	public ChatMessageText(Context context)
	{
		super(context);
	}

	public ChatMessageText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
		
	/**
	 * Typed copy of the shown message; this view does not use the base class's message field.
	 */
	protected TextMessage textMessage;
	public TextView contentText, statusText;
	public ImageView statusIcon, anonymousFlag;
	
	@Override
	public void findViews()
	{
		super.findViews();
		contentText = (TextView)findViewById(R.id.chat_message_text);
		// The status views are looked up only for sent messages, so mine must be set before
		// findViews; refresh uses them only in its mine branch.
		if (mine)
		{
			statusText = (TextView)findViewById(R.id.chat_message_status_text);
			statusIcon = (ImageView)findViewById(R.id.chat_message_status_icon);
		}
		anonymousFlag = (ImageView)findViewById(R.id.chat_message_anonymous_flag);
		
		bubble.setOnClickListener(new TextClickListener(this));
		contentText.setOnClickListener(new TextTapListener(this));
	}
	
	@Override
	public BaseMessage getMessage()
	{
		return textMessage;
	}
	
	@Override
	public void setMessage(BaseMessage message)
	{
		this.textMessage = (TextMessage) message;
		
		refresh();
	}
	
	@Override
	public void refresh()
	{
		if (textMessage.isTimeVisible())
		{
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(ScreenUtils.formatTime(textMessage.getCreateTime()));
		}
		else
			timeText.setVisibility(View.GONE);
		
		// Re-enabled on every refresh because the destroyed states below disable it, and the same
		// view may later be refreshed into another state.
		bubble.setEnabled(true);
		MessageStatus status = textMessage.getStatus();
		
		TextFormatter formatter = TextFormatter.getInstance(context);
		if (mine)
		{
			if (textMessage.isAnonymous())
				anonymousFlag.setVisibility(View.VISIBLE);
			else
				anonymousFlag.setVisibility(View.GONE);
			
			LogUtils.logDebug("ChatMessageText", "my text");
			contentText.setText(formatter.formatText(textMessage.getText()));
			if (status == MessageStatus.SENTED)
			{
				statusText.setText("已发送");
				statusIcon.setImageResource(R.drawable.conversation_icon_status_sent);
			}
			else if (status == MessageStatus.SENDING)
			{
				statusText.setText("发送中");
				statusIcon.setImageResource(R.drawable.conversation_icon_status_sent);
			}
			else if (status == MessageStatus.RECEIVED)
			{
				statusText.setText("已接收");
				statusIcon.setImageResource(R.drawable.conversation_icon_status_received);
			}
			else if (status == MessageStatus.SEEN) // separated from destroyed
			{
				// A receiver starting with "*" shows the number from getViewCount, so 3 viewers
				// give "3人查看"; any other receiver gets the single viewed label.
				if (textMessage.getReceiver(false).startsWith("*"))
					statusText.setText(String.format("%d人查看", textMessage.getViewCount()));
				else
					statusText.setText("已查看");
				statusIcon.setImageResource(R.drawable.conversation_icon_status_viewed);
			}
			else if (status == MessageStatus.SEEN_DESTROY)
			{
				if (textMessage.getReceiver(false).startsWith("*"))
					statusText.setText(String.format("%d人查看", textMessage.getViewCount()));
				else
					statusText.setText("已查看");
				statusIcon.setImageResource(R.drawable.conversation_icon_status_viewed);
				// The body is replaced by the counted length in brackets, so 12 counted characters
				// give "[12字]" followed by the destroyed label, and the bubble stops taking
				// clicks.
				int countChar = formatter.countChars(textMessage.getText());
				contentText.setText("[" + countChar + "字] 已销毁");
				bubble.setEnabled(false);
			}
			else if (status == MessageStatus.CAPTURED_DESTROY)
			{
				statusText.setText("已截屏");
				statusIcon.setImageResource(R.drawable.conversation_icon_status_screen_captured);
				int countChar = formatter.countChars(textMessage.getText());
				contentText.setText("[" + countChar + "字] 已销毁");
				bubble.setEnabled(false);
			}
			else if (status == MessageStatus.CAPTURED)
			{
				statusText.setText("已截屏");
				statusIcon.setImageResource(R.drawable.conversation_icon_status_screen_captured);
			}
			else if (status == MessageStatus.FAILED)
			{
				statusText.setText("发送失败");
				statusIcon.setImageResource(R.drawable.chat_icon_hint_send_failed);
			}
			else
			{
				statusText.setText("");
				statusIcon.setImageDrawable(null);
			}
		}
		else
		{
			LogUtils.logDebug("ChatMessageText", "status: " + status);
			// A received message shows its text only while READING; UN_READ shows the count with a
			// tap prompt, DESTROY shows the count with the destroyed label, and any other status
			// shows "Error".
			if (status == MessageStatus.UN_READ)
			{
				int countChar = formatter.countChars(textMessage.getText());
				contentText.setText("[" + countChar + "字] 点击查看");
			}
			else if (status == MessageStatus.DESTROY)
			{
				int countChar = formatter.countChars(textMessage.getText());
				contentText.setText("[" + countChar + "字] 已销毁");
				bubble.setEnabled(false);
			}
			else if (status == MessageStatus.READING)
				contentText.setText(formatter.formatText(textMessage.getText()));
			else
				contentText.setText("Error");
			
			// Received messages take this flag from isReplyAnonymous, while sent ones take it from
			// isAnonymous.
			if (textMessage.isReplyAnonymous())
				anonymousFlag.setVisibility(View.VISIBLE);
			else
				anonymousFlag.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared by all instances so that stopAllCountdowns can reach every running timer; an entry
	 * leaves the list in onFinish or when the list is cleared.
	 */
	private static ArrayList<CountdownTask> countdownTasks = new ArrayList<CountdownTask>();
	private class CountdownTask extends CountDownTimer
	{
		public long totalTime;
		private TextMessage textMessage;
		private ChatMessageText view;
		
		public CountdownTask(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		
		/**
		 * Marks the message READING and saves it with update before start, so a refresh while the
		 * timer runs shows the full text.
		 */
		public void begin(TextMessage textMessage, ChatMessageText txtView)
		{
			this.textMessage = textMessage;
			totalTime = textMessage.getId();
			this.view = txtView;
			textMessage.setStatus(MessageStatus.READING);
			textMessage.update();
			start();
		}
		
		/**
		 * cancel keeps onFinish from running, so a released task never marks its message DESTROY.
		 */
		public void release()
		{
			this.textMessage = null;
			this.view = null;
			cancel();
		}

		@Override
		public void onFinish()
		{
			textMessage.typeToClass(0);
			textMessage.setStatus(MessageStatus.DESTROY);
			countdownTasks.remove(this);
			textMessage.update();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}
	}
	
	/**
	 * A sent message is resent only in FAILED status, and a received one acts only in UN_READ
	 * status, so a second click while READING does nothing.
	 */
	public void handleClick()
	{
		if (mine)
		{
			if (textMessage.getStatus() == MessageStatus.FAILED)
			{
				CommManager.getInstance(context).sendText(textMessage, new MessageSentListener(this));
			}
		}
		else //是我接收的
		{
			if(textMessage.getStatus() == MessageStatus.UN_READ)
			{
				TextFormatter formatter = TextFormatter.getInstance(context);
				contentText.setText(formatter.formatText(textMessage.getText()));
				
				sendReadReceipt(3);
				
				// Both the length and the interval come from getValidTime times 1000, so a valid
				// time of 10 gives a 10000 ms timer.
				CountdownTask countdownTask = new CountdownTask(textMessage.getValidTime() * 1000, textMessage.getValidTime() * 1000);
				countdownTask.begin(textMessage, this);
				countdownTasks.add(countdownTask);
			}
		}
	}
	
	/**
	 * Builds the receipt in the reverse direction: the message's receiver becomes the sender, and
	 * its sender, after stripTempKid, becomes the target; the id ties the receipt to the original
	 * message.
	 */
	private void sendReadReceipt(int status)
	{
		CommManager commManager = CommManager.getInstance(context);
		ReceiptMessage receipt = new ReceiptMessage(context);
		receipt.setSender(textMessage.getReceiver(true));
		receipt.setTarget(ChatManager.stripTempKid(textMessage.getSender()));
		receipt.setStatus(status);
		receipt.setId(textMessage.getMessageId());
		commManager.sendReceipt(receipt);
	}

	/**
	 * First moves every READING message to DESTROY through BaseMessage.changeStatus. It then
	 * cancels each timer, so none of their onFinish calls edits the list later, and clears the
	 * list after the loop.
	 */
	public static void stopAllCountdowns()
	{
		BaseMessage.changeStatus(MessageStatus.READING, MessageStatus.DESTROY);
		for (CountdownTask countdownTask : countdownTasks)
        	countdownTask.release();
		countdownTasks.clear();
	}
}

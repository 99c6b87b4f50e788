/*
 * Handles smiley panel taps on the chat input. An item named -1 acts as backspace, and any other
 * name is formatted by the TextFormatter and inserted at the selection start. Backspace deletes a
 * bracketed smiley as one unit when the helper knows its name.
 */
package com.melvolix.poppy;

import android.text.Editable;
import android.text.SpannableString;
import android.view.View;

import com.melvolix.poppy.model.NameCount;
import com.melvolix.poppy.lib.TextFormatter;
import com.melvolix.poppy.widget.SmileyPanel;

/*
 * 插入表情
 */
class EmojiInsertListener implements SmileyPanel.OnSmileyItemClickListener {
	final ChatConversationActivity activity;
	final TextFormatter helper;
	
	EmojiInsertListener(ChatConversationActivity activity, TextFormatter helper) {
		this.activity = activity;
		this.helper = helper;
	}
	
	public void onSmileyClick(View view, NameCount nameCount) {
		Editable et = activity.inputText.getText();
		if (nameCount.name.equals("-1")) {
			int end = activity.inputText.getSelectionEnd();
			int delEnd = end - 1;
			// 当光标在最后一个字符之前的之间，有选中的字符
			int start = activity.inputText.getSelectionStart();
			// Only selections of two or more characters are deleted as a block; a one-character
			// selection falls through to the branch below.
			if (end - start > 1) {
				et.delete(start, end);
				// 当光标在最后一个字符之前的之间，没有选中的字符串
			} else if (end > 0) {
				// 删除表情规则：如果以]结尾，则先找到上一个[的位置，删除这两个之间的文字；
				// 否则直接删除光标前一个的字符
				int index = delEnd;
				CharSequence lastInput = et.subSequence(end - 1, end);
				if (lastInput.toString().equals("]")) {
					index = et.toString().substring(0, end)
							.lastIndexOf("[");
					// Example: with hi[smile] and the cursor at 9, index is 2 and emoji is smile.
					// A known name deletes 2 to 9 and leaves hi; an unknown one deletes only the
					// ]. With hi[] the gap is 2, so [] is deleted.
					if (end - index > 2) {
						String emoji = et.toString()
								.substring(index + 1, end - 1); // 获取到[到end-1的字符串，判断是否能够找到该表情
						if (!helper.isKnownSmiley(emoji)) {
							// 无法找到则直接删除]
							index = delEnd;
						}
					} 
					
					// 无法找到[ ,则删除]
					if (index == -1) {
						index = delEnd;
					}
				}

				try {
					et.delete(index, end);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			SpannableString sp = helper.formatText(nameCount.name);
			et.insert(activity.inputText.getSelectionStart(), sp);
		}
	}
}

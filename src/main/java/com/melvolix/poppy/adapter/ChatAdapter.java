/*
 * Renders a chat conversation as rows of messages, giving each message a view type from its type
 * and from whether the current user sent it. getItemViewType does that classification, createView
 * inflates the matching ChatMessageView and gives it the conversation and the right avatar, and
 * bindView attaches the message and sets the row padding. setConversation has to run before any
 * row is created, because createView reads the conversation for every row and for friend avatars.
 * updateMessage swaps in a newer copy of a message with the same id and redraws.
 */
package com.melvolix.poppy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.Chat;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.MessageType;
import com.melvolix.poppy.widget.ChatMessageView;

public class ChatAdapter extends ViewTypeListAdapter<BaseMessage> {

    private Chat conversation;
    private UserManager chatManager;

    public ChatAdapter(Context context) {
        super(context);
        chatManager = new UserManager(context);
    }

    /**
     * Each message type splits by sender: a sender equal to the current profile's kid gives a self
     * row, any other sender gives a friend row. For example, an AUDIO message sent by the user
     * gives 5 and one from the other side gives 6. Notifications give 8 whatever the sender, and
     * unrecognised types give 7. The profile is fetched again on every call.
     */
    @Override
    public int getItemViewType(int position) {
        BaseMessage message = getItem(position);

        UserInfo ci = chatManager.getProfile();
        if (message.getType() == MessageType.TEXT) {
            if (message.getSender().equals(ci.kid)) {
                return 3;
            } else {
                return 1;
            }
        } else if (message.getType() == MessageType.AUDIO) {
            if (message.getSender().equals(ci.kid)) {
                return 5;
            } else {
                return 6;
            }
        } else if (message.getType() == MessageType.IMAGE || message.getType() == MessageType.IMAGE_AUDIO) {
            if (message.getSender().equals(ci.kid)) {
                return 4;
            } else {
                return 2;
            }
        } else if (message.getType() == MessageType.VIDEO) {
            if (message.getSender().equals(ci.kid)) {
                return 9;
            } else {
                return 10;
            }
        } else if (message.getType() == MessageType.NOTIFICATION) {
            return 8;
        } else {
            return 7;
        }
    }

    /**
     * Must be set before rows are created: every row receives it through setChat, and friend rows
     * read its avatar in createView.
     */
    public void setConversation(final Chat conversation) {
        this.conversation = conversation;
    }

    @Override
    public int getViewTypeCount() {
        return 11;
    }

    /**
     * Repeats the classification from getItemViewType to choose a layout. Self rows take their
     * avatar from the user's profile and friend rows take it from the conversation.
     */
    @Override
    protected View createView(Context context, ViewGroup parent, int position) {
        String avatar = null;
        ChatMessageView chatMessageView;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                chatMessageView = (ChatMessageView) inflate2(R.layout.activity_chat_conversation_item_friend_text, parent, false);
                avatar = conversation.getAvatar();
                break;
            case 2:
                chatMessageView = (ChatMessageView) inflate2(R.layout.activity_chat_conversation_item_friend_image, parent, false);
                avatar = conversation.getAvatar();
                break;
            case 3:
                chatMessageView = (ChatMessageView) inflate2(R.layout.activity_chat_conversation_item_self_text, parent, false);
                avatar = chatManager.getProfile().avatar;
                break;
            case 4:
                chatMessageView = (ChatMessageView) inflate2(R.layout.activity_chat_conversation_item_self_image, parent, false);
                avatar = chatManager.getProfile().avatar;
                break;
            case 5:
                chatMessageView = (ChatMessageView) inflate2(R.layout.activity_chat_conversation_item_self_audio, parent, false);
                avatar = chatManager.getProfile().avatar;
                break;
            case 6:
                chatMessageView = (ChatMessageView) inflate2(R.layout.activity_chat_conversation_item_friend_audio, parent, false);
                avatar = conversation.getAvatar();
                break;
            case 7:
                chatMessageView = (ChatMessageView) inflate2(R.layout.activity_chat_conversation_item_unknown, parent, false);
                break;
            case 8:
                chatMessageView = (ChatMessageView) inflate2(R.layout.activity_chat_conversation_item_notification, parent, false);
                break;
            // Video rows reuse the image layouts.
            case 9:
                chatMessageView = (ChatMessageView) inflate2(R.layout.activity_chat_conversation_item_self_image, parent, false);
                avatar = chatManager.getProfile().avatar;
                break;
            case 10:
                chatMessageView = (ChatMessageView) inflate2(R.layout.activity_chat_conversation_item_friend_image, parent, false);
                avatar = conversation.getAvatar();
                break;
            default:
                chatMessageView = (ChatMessageView) inflate2(R.layout.activity_chat_conversation_item_unknown, parent, false);
                break;
        }

        chatMessageView.findViews();
        chatMessageView.setChat(conversation);
        // Unknown and notification rows get no avatar, which matches the cases above that leave it
        // null.
        if (viewType != 7 && viewType != 8) {
            chatMessageView.setAvatar(avatar);
        }
        return chatMessageView;
    }

    @Override
    protected void bindView(View view, Context context, BaseMessage object, int position) {
        LogUtils.logDebug("adapter" ,"chatId:" + object.getId() + ", pos:" + position);
        ChatMessageView chatMessageView = (ChatMessageView) view;
        chatMessageView.setMessage(object);

        // Every row gets 6dp of padding, except the first row, whose top padding is 48dp. The else
        // branch also resets the padding, because recycled views are reused: a view once shown at
        // position 0 would otherwise keep its larger top inset.
        int padding = ScreenUtils.dpToPx(getContext2().getResources(), 6);
        if (position == 0) {
            chatMessageView.setPadding(padding, ScreenUtils.dpToPx(getContext2().getResources(), 48), padding, padding);
        } else {
            chatMessageView.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Finds the stored message with the same id and replaces it, carrying over the old message's
     * time-visible flag so the replacement shows or hides its timestamp the same way. When
     * originalItems is set, the change goes there under lock; otherwise it goes to items. Only the
     * first match is replaced. If nothing matches, nothing changes, but the list still redraws.
     */
    public void updateMessage (final BaseMessage message) {
        if(originalItems != null) {
            synchronized(lock) {
                for(int i = 0; i < originalItems.size(); i++) {
                    BaseMessage item = originalItems.get(i);
                    if(item.getId() == message.getId()) {
                        message.setTimeVisible(item.isTimeVisible());
                        originalItems.set(i, message);
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        } else {
            for(int i = 0; i < items.size(); i++) {
                BaseMessage item = items.get(i);
                if(item.getId() == message.getId()) {
                    message.setTimeVisible(item.isTimeVisible());
                    items.set(i, message);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}

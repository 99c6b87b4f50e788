/*
 * Backs a conversation list whose rows are either Chat entries or a Badge notification entry, both
 * handled as Timestamp items. replaceAll and the two update methods sort with
 * MessageTimeComparator so that larger getValue() items come first; the two remove methods only
 * drop an entry and keep the existing order. The four single-item methods work on originalItems
 * under lock when that list is non-null, and on items otherwise, then call notifyDataSetChanged.
 * createView inflates one cell layout and caches its views in a ChatViewHolder. bindView fills
 * that holder, looking up the chat's latest stored message to build a status line colored by
 * applyBracketSpans.
 */
package com.melvolix.poppy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.R;
import com.melvolix.poppy.account.message.AudioMessage;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.ImageAudioMessage;
import com.melvolix.poppy.account.message.ImageMessage;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.MessageType;
import com.melvolix.poppy.account.message.TextMessage;
import com.melvolix.poppy.account.message.VideoMessage;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.TextFormatter;
import com.melvolix.poppy.lib.Timestamp;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.Badge;
import com.melvolix.poppy.model.Chat;
import com.melvolix.poppy.widget.RoundRectImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatListAdapter extends ViewTypeListAdapter<Timestamp> {

	/**
	 * Caches the TextFormatter instance that bindView uses to count the characters of text
	 * messages.
	 */
	public ChatListAdapter(Context context) {
		super(context);
		accountHelper = TextFormatter.getInstance(context);
	}
	
	@Override
	public void replaceAll(List<Timestamp> items) {
		// The list passed in is sorted in place before the base class takes it; a null or empty
		// list skips sorting and is passed on unchanged.
		sortItems(items);
		super.replaceAll(items);
	}

	/**
	 * The comparator is raw-typed, hence the unchecked suppression; it orders by getValue()
	 * descending, e.g. values 5, 9, 3 become 9, 5, 3.
	 */
	@SuppressWarnings("unchecked")
	private void sortItems(List<Timestamp> items) {
		if (items != null && items.size() > 0) {
			Collections.sort(items, new MessageTimeComparator());
		}
	}

    private TextFormatter accountHelper;
    private static final String[] statusTexts = { "\u53d1\u9001\u4e2d", "\u5df2\u53d1\u9001", "\u5df2\u67e5\u770b",
            "\u5df2\u63a5\u6536", "\u5df2\u622a\u5c4f", "\u53d1\u9001\u5931\u8d25", "\u53d1\u9001\u5931\u8d25",
            "\u65b0\u6d88\u606f", "\u9605\u8bfb\u4e2d", "\u5df2\u9500\u6bc1", "\u5df2\u4e0b\u8f7d",
            "\u6b63\u5728\u4e0b\u8f7d", "\u4e0b\u8f7d\u5931\u8d25" };
    /**
     * Color spans that statusSpans below picks from for each message status.
     */
    private static ForegroundColorSpan redSpan = new ForegroundColorSpan(
            0xffff0000);
    private static ForegroundColorSpan greenSpan = new ForegroundColorSpan(
            Color.rgb(0xbe, 0xe6, 0));
    private static ForegroundColorSpan graySpan = new ForegroundColorSpan(
            Color.rgb(204, 204, 204));
    private static ForegroundColorSpan orangeSpan = new ForegroundColorSpan(
            Color.rgb(0xff, 0x66, 0));
    private static ForegroundColorSpan amberSpan = new ForegroundColorSpan(
            Color.rgb(0xff, 0x66, 0));

    // 每条消息显示状息字颜色(根据每个消息状态的ordinal来取颜色)
    private static ForegroundColorSpan[] statusSpans = { graySpan, graySpan,
            graySpan, graySpan, redSpan, redSpan, redSpan, greenSpan, graySpan,
            graySpan, graySpan, graySpan, redSpan, graySpan, graySpan };

    /**
     * Inflates the same layout whatever the view type and stores the found views in a
     * ChatViewHolder tag, so bindView can reach them through getTag instead of repeated
     * findViewById calls.
     */
    @Override
    protected View createView(Context context, ViewGroup parent, int viewType) {
        View view = inflate2(R.layout.fragment_chat_cell,
                parent, false);
        ChatViewHolder viewHolder = new ChatViewHolder();
        viewHolder.contentView = (TextView) view
                .findViewById(R.id.chat_content_isme);
        viewHolder.nickname = (TextView) view.
                findViewById(R.id.chat_nickname_label);
        viewHolder.badge = (TextView) view.findViewById(R.id.chat_badge);

        viewHolder.avatar = (RoundRectImageView) view
                .findViewById(R.id.chat_avatar);
        viewHolder.flagImage = (ImageView) view.findViewById(R.id.chat_flag_image);
        viewHolder.timeLabel = (TextView) view.findViewById(R.id.chat_time);
        viewHolder.contentLabel = (TextView) view
                .findViewById(R.id.chat_content_label);
        viewHolder.relationIcon = (ImageView) view.findViewById(R.id.chat_relation);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    protected void bindView(View view, Context context, Timestamp data,
			int position) {
        ChatViewHolder viewHolder = (ChatViewHolder) view.getTag();
        // Every child is made visible first because cells are reused; the branches below then hide
        // only what they do not need, so a view hidden for an earlier row does not stay hidden.
        viewHolder.contentView.setVisibility(View.VISIBLE);
        viewHolder.nickname.setVisibility(View.VISIBLE);
        viewHolder.badge.setVisibility(View.VISIBLE);
        viewHolder.avatar.setVisibility(View.VISIBLE);
        viewHolder.flagImage.setVisibility(View.VISIBLE);
        viewHolder.timeLabel.setVisibility(View.VISIBLE);
        viewHolder.contentLabel.setVisibility(View.VISIBLE);
        viewHolder.relationIcon.setVisibility(View.VISIBLE);

        // 需要判断是通知，还是聊天
        if(data instanceof Chat) {
            Chat chat = (Chat)data;
            // 聊天
            viewHolder.nickname.setText(chat.getNickname());
            // Counts above 99 are capped, e.g. 150 shows "99+" and 7 shows "7", while 0 or less
            // hides the badge.
            if (chat.getBadge() > 0) {
                viewHolder.badge.setVisibility(View.VISIBLE);
                if (chat.getBadge() > 99) {
                    viewHolder.badge.setText("99+");
                } else {
                    viewHolder.badge.setText("" + chat.getBadge());
                }
            } else {
                viewHolder.badge.setVisibility(View.GONE);
            }

            // Kids starting with "*" map to fixed built-in avatars and hide the relation icon,
            // kids starting with "#" get the anonymous avatar, and any other kid loads its avatar
            // URL with the default avatar as placeholder.
            if (chat.getKid().startsWith("*")) {
                viewHolder.relationIcon.setVisibility(View.GONE);
                // 公共账号与外部平台头像
                if (chat.getKid().equals("*A00000000000")) {
                    viewHolder.avatar
                            .setImageResource(R.drawable.icon_public_user);
                } else if (chat.getKid().equals("*WEIXIN")) {
                    viewHolder.avatar
                            .setImageResource(R.drawable.outsite_weixin);
                } else if (chat.getKid().equals("*WEIXIN_TIMELINE")) {
                    viewHolder.avatar
                            .setImageResource(R.drawable.outsite_weixin_timeline);
                } else if (chat.getKid().equals("*QQ")) {
                    viewHolder.avatar.setImageResource(R.drawable.outsite_qq);
                } else if (chat.getKid().equals("*WEIBO")) {
                    viewHolder.avatar.setImageResource(R.drawable.outsite_weibo);
                }
            } else if(chat.getKid().startsWith("#")) {
                viewHolder.relationIcon.setVisibility(View.GONE);
                // 匿名用户头像
                viewHolder.avatar.setImageResource(R.drawable.general_icon_avatar_anonymous);
            } else {
                viewHolder.relationIcon.setVisibility(View.VISIBLE);
                String avatarUrl = ScreenUtils.getImageUrl(chat.getAvatar());
                ImageLoader
                        .getInstance()
                        .displayImageWithPlaceholder(context, avatarUrl,
                                viewHolder.avatar,
                                R.drawable.general_icon_avatar_default);
            }
            // When no stored message is found, the else branch clears the text, icon and
            // contentView so recycled values do not show.
            BaseMessage message = BaseMessage.findById(chat.getMid());
            if (message != null) {
                // 是否我发的消息
                UserManager mgr = new UserManager(context);
                boolean fromMe = message.getSender().equals(
                        mgr.getProfile().kid);

                // Own messages always show their status, received ones only when UN_READ or
                // DESTROY, e.g. a received SEEN message gets no bracketed status text.
                boolean showFlag = false;
                if (fromMe) {
                    showFlag = true;
                } else {
                    // 不是我发的消息只有未读和已销毁才显示状态
                    if (message.getStatus() == MessageStatus.UN_READ
                            || message.getStatus() == MessageStatus.DESTROY) {
                        showFlag = true;
                    } else {
                        showFlag = false;
                    }
                }

                // contentView is shown only for messages sent by the current user.
                if (fromMe) {
                    viewHolder.contentView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.contentView.setVisibility(View.GONE);
                }

                // typeName stays empty when no status is shown, so the content label then has no
                // bracketed part and applyBracketSpans adds no color.
                String typeName = "";
                if (showFlag) {
                    // A seen audio message uses its own fixed bracketed text instead of the status
                    // label.
                    if (message.getType() == MessageType.AUDIO
                            && message.getStatus() == MessageStatus.SEEN) {
                        typeName = "[\u5df2\u6536\u542c]";
                    } else {
                        typeName = "[" + message.getStatus().getLabel() + "]";
                    }
                }

                // 设置状态图标
                boolean stateImageSet = false;
                // SENDING and both failure statuses set a status icon that takes priority;
                // stateImageSet keeps the type branches below from replacing it.
                if (message.getStatus() == MessageStatus.SENDING) {
                    viewHolder.flagImage
                            .setImageResource(R.drawable.chat_icon_hint_sending);
                    stateImageSet = true;
                } else if (message.getStatus() == MessageStatus.FAILED
                        || message.getStatus() == MessageStatus.FAILED_UPLOAD) {
                    viewHolder.flagImage
                            .setImageResource(R.drawable.chat_icon_hint_send_failed);
                    stateImageSet = true;
                }

                // Each media branch casts the message to its subclass by getType, so type and
                // class must match, then formats a number, the escaped unit and typeName, e.g. a
                // valid time of 10 with typeName "[S]" gives "10<unit> [S]".
                if (message.getType() == MessageType.IMAGE) {
                    if (!stateImageSet) {
                        viewHolder.flagImage
                                .setImageResource(R.drawable.chat_icon_hint_pic);
                    }
                    ImageMessage imageMessage = (ImageMessage) message;
                    String info = String.format("%d\u79d2 %s",
                            imageMessage.getValidTime(), typeName);
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            info);
                    applyBracketSpans(builder, message.getStatus());
                    viewHolder.contentLabel.setText(builder);
                } else if (message.getType() == MessageType.VIDEO) {
                    if (!stateImageSet) {
                        viewHolder.flagImage
                                .setImageResource(R.drawable.icon_chat_hint_video);
                    }
                    VideoMessage videoMessage = (VideoMessage) message;
                    String info = String.format("%d\u79d2 %s",
                            videoMessage.getValidTime(), typeName);
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            info);
                    applyBracketSpans(builder, message.getStatus());
                    viewHolder.contentLabel.setText(builder);
                } else if (message.getType() == MessageType.IMAGE_AUDIO) {
                    if (!stateImageSet) {
                        viewHolder.flagImage
                                .setImageResource(R.drawable.chat_icon_hint_pic);
                    }
                    ImageAudioMessage imageAudioMessage = (ImageAudioMessage) message;
                    String info = String.format("%d\u79d2 %s",
                            imageAudioMessage.getValidTime(), typeName);
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            info);
                    applyBracketSpans(builder, message.getStatus());
                    viewHolder.contentLabel.setText(builder);
                } else if (message.getType() == MessageType.AUDIO) {
                    if (!stateImageSet) {
                        viewHolder.flagImage
                                .setImageResource(R.drawable.chat_icon_hint_voice);
                    }
                    AudioMessage audioMessage = (AudioMessage) message;
                    String info = String.format("%d\u79d2 %s", audioMessage.getDuration(),
                            typeName);
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            info);
                    applyBracketSpans(builder, message.getStatus());
                    viewHolder.contentLabel.setText(builder);
                } else if (message.getType() == MessageType.TEXT) {
                    if (!stateImageSet) {
                        viewHolder.flagImage
                                .setImageResource(R.drawable.chat_icon_hint_text);
                    }
                    TextMessage textMessage = (TextMessage) message;
                    String text = textMessage.getText();

                    // Text messages show a count from TextFormatter.countChars instead of seconds.
                    String info = String.format("%d\u5b57 %s",
                            accountHelper.countChars(text), typeName);
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            info);
                    applyBracketSpans(builder, message.getStatus());
                    viewHolder.contentLabel.setText(builder);
                } else {
                    if (!stateImageSet) {
                        viewHolder.flagImage
                                .setImageResource(R.drawable.chat_icon_hint_send_failed);
                    }
                    viewHolder.contentLabel.setText("\u672a\u77e5\u6d88\u606f");
                }

                // Relation codes 1 to 4 each pick their own relation icon; any other value also
                // gets the stranger icon used for 1.
                switch (chat.getRelation()) {
                    case 1:
                        viewHolder.relationIcon.setImageResource(R.drawable.general_icon_relation_stranger);
                        break;
                    case 2:
                        viewHolder.relationIcon.setImageResource(R.drawable.general_icon_relation_myfollowing);
                        break;
                    case 3:
                        viewHolder.relationIcon.setImageResource(R.drawable.general_icon_relation_myfans);
                        break;
                    case 4:
                        viewHolder.relationIcon.setImageResource(R.drawable.general_icon_relation_friend);
                        break;
                    default:
                        viewHolder.relationIcon.setImageResource(R.drawable.general_icon_relation_stranger);
                        break;
                }

                // The row time is formatted by ScreenUtils from the message's creation time.
                viewHolder.timeLabel.setText(ScreenUtils.formatTime(message.getCreateTime()));
            } else {
                viewHolder.contentLabel.setText("");
                viewHolder.timeLabel.setText("");
                viewHolder.flagImage.setImageBitmap(null);
                viewHolder.contentView.setVisibility(View.GONE);
            }
        } else if(data instanceof Badge) {
            Badge badge = (Badge)data;
            // 通知
            viewHolder.contentView.setVisibility(View.GONE);
            viewHolder.nickname.setText("\u6211\u7684\u901a\u77e5");
            if (badge.getCount() > 0) {
                viewHolder.badge.setVisibility(View.VISIBLE);
                if (badge.getCount() > 99) {
                    viewHolder.badge.setText("99+");
                } else {
                    viewHolder.badge.setText("" + badge.getCount());
                }
            } else {
                viewHolder.badge.setVisibility(View.GONE);
            }
            viewHolder.avatar.setImageResource(R.drawable.icon_mynotification);
            viewHolder.flagImage.setVisibility(View.GONE);
            viewHolder.timeLabel.setText(ScreenUtils.formatTime(badge.getValue()));
            viewHolder.contentLabel.setText(badge.getLabel());
            viewHolder.relationIcon.setVisibility(View.GONE);
        }
    }
    /**
     * Colors every bracketed segment, brackets included, with the span that statusSpans holds at
     * the status ordinal; the pattern matches text between [ and ] that contains no inner bracket,
     * so "10<unit> [S]" colors only "[S]" and text without brackets gets no span. statusSpans
     * needs an entry for every status ordinal that reaches here.
     */
    private void applyBracketSpans(SpannableStringBuilder builder,
            MessageStatus status) {
        Pattern pattern = Pattern.compile("\\[([^\\]\\[]*)\\]");
        Matcher matcher = pattern.matcher(builder.toString());
        while (matcher.find()) {
            builder.setSpan(statusSpans[status.ordinal()], matcher.start(),
                    matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Views found once in createView and kept as the cell's tag for reuse.
     */
    private static class ChatViewHolder {
        public TextView nickname;
        public TextView badge;
        public RoundRectImageView avatar;
        public ImageView relationIcon;
        public ImageView flagImage;
        public TextView timeLabel;
        public TextView contentLabel;
        public TextView contentView;
    }

    /**
     * 更新通知信息
     */
    public void updateNotification(Badge badge) {
        // When originalItems exists, it is changed under lock; otherwise items is changed without
        // locking.
        if(originalItems != null){
            synchronized(lock){
                // Drops only the first Badge found, then adds the new one and re-sorts, so at most
                // one existing badge is replaced per call.
                for(int i =0; i < originalItems.size(); i ++) {
                    Timestamp timestamp = originalItems.get(i);
                    if(timestamp instanceof Badge) {
                        Badge badge1 = (Badge)timestamp;
                        originalItems.remove(badge1);
                        break;
                    }
                }
                originalItems.add(badge);
                sortItems(originalItems);
                notifyDataSetChanged();
            }
        } else {
            // Same replace, add and sort steps as above, applied to items without the lock.
            for(int i =0; i < items.size(); i ++) {
                Timestamp timestamp = items.get(i);
                if(timestamp instanceof Badge) {
                    Badge badge1 = (Badge)timestamp;
                    items.remove(badge1);
                    break;
                }
            }
            items.add(badge);
            sortItems(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first Badge found, from originalItems under lock when that list is non-null and
     * from items otherwise; the adapter is notified only if a badge was actually removed.
     */
    public void removeNotification() {
        boolean found = false;
        if(originalItems != null) {
            synchronized (lock) {
                for (int i = 0; i < originalItems.size(); i++) {
                    Timestamp timestamp = originalItems.get(i);
                    if (timestamp instanceof Badge) {
                        Badge badge = (Badge) timestamp;
                        originalItems.remove(badge);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    notifyDataSetChanged();
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                Timestamp timestamp = items.get(i);
                if (timestamp instanceof Badge) {
                    Badge badge = (Badge) timestamp;
                    items.remove(badge);
                    found = true;
                    break;
                }
            }
            if (found) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the first Chat whose kid equals chat's kid, or just adds chat when none matches,
     * then re-sorts so the entry moves to its place by getValue; each stored Chat needs a non-null
     * kid for the equals call.
     */
    public void updateMessage(Chat chat) {
        if(originalItems != null){
            synchronized(lock){
                for(int i =0; i < originalItems.size(); i ++) {
                    Timestamp timestamp = originalItems.get(i);
                    if(timestamp instanceof Chat) {
                        Chat chat1 = (Chat)timestamp;
                        if(chat1.getKid().equals(chat.getKid())){
                            originalItems.remove(chat1);
                            break;
                        }
                    }
                }
                originalItems.add(chat);
                sortItems(originalItems);
                notifyDataSetChanged();
            }
        } else {
            for(int i =0; i < items.size(); i ++) {
                Timestamp timestamp = items.get(i);
                if(timestamp instanceof Chat) {
                    Chat chat1 = (Chat)timestamp;
                    if(chat1.getKid().equals(chat.getKid())){
                        items.remove(chat1);
                        break;
                    }
                }
            }
            items.add(chat);
            sortItems(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first Chat whose kid equals id and breaks right after, so the for-each iterator
     * never advances over the changed list; the adapter is notified even when nothing matched.
     */
    public void removeMessage(String id) {
        if(originalItems != null) {
            synchronized (lock) {
                for (Timestamp timestamp: originalItems) {
                    if (timestamp instanceof Chat) {
                        Chat chat = (Chat) timestamp;
                        if (chat.getKid().equals(id)) {
                            originalItems.remove(chat);
                            break;
                        }
                    }
                }
                notifyDataSetChanged();
            }
        } else {
            for (Timestamp timestamp: items) {
                if (timestamp instanceof Chat) {
                    Chat chat = (Chat) timestamp;
                    if (chat.getKid().equals(id)) {
                        items.remove(chat);
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Orders Timestamps by getValue descending: values 9 and 5 give -1, so 9 comes first, while
     * equal values or a null on either side give 0.
     */
    class MessageTimeComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Timestamp obj1 = (Timestamp) o1;
            Timestamp obj2 = (Timestamp) o2;
            return compareTime(obj1, obj2);
        }

        public int compareTime(Timestamp s1, Timestamp s2) {
            if (s1 == null || s2 == null)
                return 0;
            if (s1.getValue() - s2.getValue() > 0) {
                return -1;
            } else if (s1.getValue() - s2.getValue() < 0) {
                return 1;
            }
            return 0;
        }
    }
}

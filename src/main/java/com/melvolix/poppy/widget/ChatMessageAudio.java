/*
 * Renders one chat cell for a voice message and plays it. refresh picks the time, length text,
 * bubble width and status labels from the message's status and from whether the cell is the
 * sender's own. A tap on the bubble goes through AudioClickListener to playAudio, which resends,
 * starts or stops playback. The static currentTimer and isPlaying fields are shared by every cell,
 * so a single AudioPlayTimer plays at a time. That timer writes the audio to a file, plays it with
 * SpeexPlayer, animates the icon, counts the seconds down on the cell tagged with the message id,
 * and finally deletes the file and marks received messages destroyed.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.IntervalTimer;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.ChatManager;
import com.melvolix.poppy.manager.CommManager;
import com.melvolix.poppy.account.message.AudioMessage;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.ReceiptMessage;
import com.melvolix.speex.audio.SpeexPlayer;

import java.math.BigDecimal;

public class ChatMessageAudio extends ChatMessageView {
    public TextView lengthText;
    public ImageView anonymousFlag;
    public TextView statusText;
    public ImageView statusIcon;
    public ImageView voiceIcon;
    /**
     * Shared by every cell; null when nothing is playing.
     */
    private static AudioPlayTimer currentTimer;
    /**
     * Shared playback flag. startPlayback refuses to start while it is true, and stopPlayback
     * clears it.
     */
    private static boolean isPlaying = false;
    protected AudioMessage voiceMessage;
    /**
     * Both icon resources are picked per side in findViews and used in refresh and by the timer.
     */
    private int playIconRes;
    private int bubbleIconRes;

    public ChatMessageAudio(Context c) {
        super(c);
    }

    public ChatMessageAudio(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public void findViews() {
        super.findViews();
        lengthText = (TextView)findViewById(R.id.chat_message_audio_length);
        voiceIcon = (ImageView)findViewById(R.id.chat_message_voice_icon);
        anonymousFlag = (ImageView)findViewById(R.id.chat_message_anonymous_flag);
        if (mine) {
            // The status views are looked up only for the sender's own cells, and refresh touches
            // them only on that branch.
            statusText = (TextView)findViewById(R.id.chat_message_status_text);
            statusIcon = (ImageView)findViewById(R.id.chat_message_status_icon);
            playIconRes = R.drawable.voice_play_right;
            bubbleIconRes = R.drawable.bubble_icon_voice_right;
        } else {
            playIconRes = R.drawable.voice_play_left;
            bubbleIconRes = R.drawable.bubble_icon_voice_left;
        }

        bubble.setOnClickListener(new AudioClickListener(this));
    }

    @Override
    public BaseMessage getMessage() {
        return voiceMessage;
    }

    @Override
    public void setMessage(BaseMessage msg) {
        voiceMessage = (AudioMessage)msg;
        // The tag holds the message id as text; the timer compares it with its own message so it
        // only writes countdown text into a cell that still shows that message.
        this.setTag(String.valueOf(msg.getId()));
        refresh();

        // a recycled cell showing the message that is playing takes over the animation
        if (currentTimer != null && currentTimer.audioMessage.getId() == msg.getId()) {
            LogUtils.logDebug("ChatMessageAudio", "change cell");
            // setView moves the icon animation to this cell and makes later ticks update it.
            currentTimer.setView(this);
        }
    }

    @Override
    public void refresh() {
        // Visibility, icon and enabled state are reset at the start because a recycled cell may
        // still carry values from another message.
        if (voiceMessage.isTimeVisible()) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(ScreenUtils.formatTime(voiceMessage.getCreateTime()));
        } else {
            timeText.setVisibility(View.GONE);
        }

        voiceIcon.setVisibility(View.VISIBLE);
        voiceIcon.setBackgroundResource(bubbleIconRes);
        MessageStatus status = voiceMessage.getStatus();
        lengthText.setText(ScreenUtils.formatDuration(voiceMessage.getDuration()));
        // Bubble width in dp grows 10 per unit of length from 120 and is capped at 220. For
        // example, length 5 gives 170 dp, and length 10 or more gives 220 dp.
        int width = Math.min(120 + voiceMessage.getLength() * 10, 220);
        bubble.setLayoutParams(
            new LinearLayout.LayoutParams(ScreenUtils.dpToPx(getResources(), width),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        bubble.setEnabled(true);

        if (mine) {
            if (voiceMessage.isAnonymous()) {
                anonymousFlag.setVisibility(View.VISIBLE);
            } else {
                anonymousFlag.setVisibility(View.GONE);
            }

            LogUtils.logDebug("ChatMessageAudio", "my audio");
            if (status == MessageStatus.SENTED) {
                statusText.setText("已发送");
                statusIcon.setImageResource(R.drawable.conversation_icon_status_sent);
            } else if (status == MessageStatus.SENDING) {
                statusText.setText("发送中");
                statusIcon.setImageResource(R.drawable.conversation_icon_status_sent);
            } else if (status == MessageStatus.RECEIVED) {
                statusText.setText("已接收");
                statusIcon.setImageResource(R.drawable.conversation_icon_status_received);
            } else if (status == MessageStatus.SEEN || status == MessageStatus.SEEN_DESTROY) {
                // A receiver starting with "*" shows the number of listeners in place of the plain
                // label.
                if (voiceMessage.getReceiver(false).startsWith("*")) {
                    statusText.setText(String.format("%d人已收听", voiceMessage.getViewCount()));
                } else {
                    statusText.setText("已收听");
                }
                statusIcon.setImageResource(R.drawable.conversation_icon_status_viewed);
            } else if (status == MessageStatus.CAPTURED || status == MessageStatus.CAPTURED_DESTROY) {
                statusText.setText("已截屏");
                statusIcon.setImageResource(R.drawable.conversation_icon_status_screen_captured);
            } else if (status == MessageStatus.FAILED) {
                statusText.setText("发送失败");
                statusIcon.setImageResource(R.drawable.chat_icon_hint_send_failed);
            } else {
                statusText.setText("");
                statusIcon.setImageDrawable(null);
            }

            // Destroyed statuses replace the length with a bracketed length plus a destroyed
            // label, hide the icon and disable the bubble so taps do nothing.
            if (status == MessageStatus.SEEN_DESTROY || status == MessageStatus.CAPTURED_DESTROY) {
                lengthText
                    .setText("[" + ScreenUtils.formatDuration(voiceMessage.getLength()) + "] 已销毁");
                voiceIcon.setVisibility(View.GONE);
                bubble.setEnabled(false);
            }
        } else {
            LogUtils.logDebug("ChatMessageAudio", "status: " + status);
            if (status == MessageStatus.UN_READ) {
                // Unread messages show the full length; messages being read show the stored
                // duration, which the timer updates.
                lengthText.setText(ScreenUtils.formatDuration(voiceMessage.getLength()));
            } else if (status == MessageStatus.DESTROY) {
                bubble.setEnabled(false);
                lengthText
                    .setText("[" + ScreenUtils.formatDuration(voiceMessage.getLength()) + "] 已销毁");
                voiceIcon.setVisibility(View.GONE);
            } else if (status == MessageStatus.READING) {
                lengthText.setText(ScreenUtils.formatDuration(voiceMessage.getDuration()));
            }

            if (voiceMessage.isReplyAnonymous()) {
                anonymousFlag.setVisibility(View.VISIBLE);
            } else {
                anonymousFlag.setVisibility(View.GONE);
            }
        }
    }

    public void playAudio() {
        if (mine) {
            if (voiceMessage.getStatus() == MessageStatus.FAILED) {
                // A failed outgoing message is resent on tap instead of played.
                CommManager.getInstance(context).sendAudio(voiceMessage, new AudioSendCallback(this));
            } else if (voiceMessage.getStatus() == MessageStatus.SEEN_DESTROY
                || voiceMessage.getStatus() == MessageStatus.CAPTURED_DESTROY) {
            } else {
                startPlay(voiceMessage);
            }
        } else {
            if (voiceMessage.getStatus() == MessageStatus.UN_READ) {
                // receipt status code sent when an unread audio message is opened
                this.sendStatus(3);
                startPlay(voiceMessage);
            } else if (voiceMessage.getStatus() == MessageStatus.READING && currentTimer != null) {
                AudioMessage msg = currentTimer.getAudioMessage();
                // Stops only if the length minus the stored duration is over 2. For example,
                // length 10 with duration 7 gives 3, so playback stops, while duration 9 gives 1
                // and playback continues.
                if (msg.getLength() - msg.getDuration() > 2) {
                    stopPlaying();
                }
            }
        }
    }

    private void startPlay(AudioMessage msg) {
        boolean same = false;
        // Any current playback is stopped first, whether or not it is the same message.
        if (isPlaying && currentTimer != null) {
            same = currentTimer.isSameMessage(msg);
            stopPlaying();
        }

        // tapping the message that is playing only stops it
        if (!same) {
            // The countdown runs 1100 ms plus one second per unit of length, for example 6100 ms
            // for length 5, ticking every second.
            currentTimer = new AudioPlayTimer(1100 + msg.getLength() * 1000, 1000);
            currentTimer.play(this, msg);
        }
    }

    public static void stopPlaying() {
        // Static so it can be called without a cell; with no current timer only the status change
        // runs.
        BaseMessage.changeStatus(MessageStatus.READING, MessageStatus.DESTROY);
        if (currentTimer != null) {
            currentTimer.stopPlayback();
            currentTimer.stop2();
            // Clearing the reference lets the next tap start a new timer.
            currentTimer = null;
        }
    }

    private void sendStatus(int status) {
        CommManager commManager = CommManager.getInstance(context);
        ReceiptMessage receipt = new ReceiptMessage(context);
        // The receipt goes back from this message's receiver to its sender. It carries
        // getMessageId, not the getId used elsewhere in this class.
        receipt.setSender(voiceMessage.getReceiver(true));
        receipt.setTarget(ChatManager.stripTempKid(voiceMessage.getSender()));
        receipt.setStatus(status);
        receipt.setId(voiceMessage.getMessageId());
        commManager.sendReceipt(receipt);
    }

    private class AudioPlayTimer extends IntervalTimer {
        private AudioMessage audioMessage;
        private ChatMessageAudio audioView;
        private SpeexPlayer speexPlayer;

        public AudioPlayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void play(ChatMessageAudio v, AudioMessage msg) {
            this.audioMessage = msg;
            this.audioView = v;
            // The countdown starts, and a received message becomes READING, only when playback
            // actually started; a false result leaves both unchanged.
            if (this.startPlayback()) {
                this.start2();
                if (!mine) {
                    msg.setStatus(MessageStatus.READING);
                    msg.update();
                }
            }
        }

        public boolean isSameMessage(AudioMessage msg) {
            // Messages are matched by getId.
            return this.audioMessage.getId() == msg.getId();
        }

        public AudioMessage getAudioMessage() {
            return audioMessage;
        }

        public void setView(ChatMessageAudio v) {
            try {
                // Sets the play icon and then starts or stops its animation to match isPlaying,
                // restoring the bubble icon when stopped. Any exception, such as a background that
                // is not an AnimationDrawable, is printed and the cell is still adopted.
                v.voiceIcon.setBackgroundResource(playIconRes);
                AnimationDrawable ad = (AnimationDrawable)v.voiceIcon.getBackground();
                if (isPlaying) {
                    ad.start();
                } else {
                    ad.stop();
                    v.voiceIcon.setBackgroundResource(bubbleIconRes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.audioView = v;
        }

        public boolean startPlayback() {
            if (isPlaying) {
                return false;
            }

            // The flag is set before the file and player work so that a second start is refused,
            // and it is reset if any step throws.
            isPlaying = true;
            LogUtils.logDebug("ChatMessageAudio", "start play");
            LogUtils.logDebug("ChatMessageAudio", "data: " + audioMessage.getContent());
            try {
                // The audio content is saved to a file keyed by message id, and that path is
                // stored on the message before the player opens it.
                String audioPath = AppUtils.saveAudioFile(context,
                    audioMessage.getContent(), audioMessage.getId());
                audioMessage.setAudioUrl(audioPath);
                this.speexPlayer = new SpeexPlayer(audioMessage.getAudioUrl(), context);
                this.speexPlayer.play();
                // voiceIcon here belongs to the enclosing cell that created this timer, which play
                // also records as audioView.
                voiceIcon.setBackgroundResource(playIconRes);
                ((AnimationDrawable)voiceIcon.getBackground()).start();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                isPlaying = false;
            }
            return false;
        }

        public void stopPlayback() {
            // The flag clears first so a new playback can start even if the steps below throw.
            isPlaying = false;
            if (speexPlayer != null) {
                speexPlayer.stop();

                try {
                    ((AnimationDrawable)audioView.voiceIcon.getBackground()).stop();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The bubble icon is restored in finally, so the cell resets even when
                    // stopping the animation fails.
                    audioView.voiceIcon.setBackgroundResource(bubbleIconRes);
                }

                // The temporary file is deleted only when a player was created and the stored path
                // is non-empty.
                if (!TextUtils.isEmpty(audioMessage.getAudioUrl())) {
                    AppUtils.deleteFile(audioMessage.getAudioUrl());
                }
            }

            // Resets the shown duration to the full length. Received messages are marked DESTROY
            // in memory here and not saved through update.
            audioMessage.setDuration(audioMessage.getLength());
            if (!audioView.mine) {
                audioMessage.setStatus(MessageStatus.DESTROY);
            }

            audioView.refresh();
        }

        @Override
        public void onTick(long mm) {
            // mm is rounded half up to whole seconds, and one less is shown and stored as the
            // duration. For example, 6100 gives 6 and shows 5, and 3400 gives 3 and shows 2.
            BigDecimal bd = new BigDecimal(mm / 1000.0F).setScale(0, BigDecimal.ROUND_HALF_UP);
            int duration = audioMessage.getLength() - bd.intValue() + 1;
            // Text is written only when the cell's tag still holds this message's id, since the
            // cell may now show another message.
            if (audioMessage.getId() == Long.valueOf(this.audioView.getTag().toString())) {
                audioView.lengthText.setText(ScreenUtils.formatDuration(bd.intValue() - 1));
                audioMessage.setDuration(bd.intValue() - 1);
            }
        }

        @Override
        public void onFinish() {
            if (audioMessage.getId() == Long.valueOf(audioView.getTag().toString())) {
                audioView.lengthText.setText(ScreenUtils.formatDuration(audioMessage.getLength()));
                audioMessage.setDuration(audioMessage.getLength());
            }

            // Stopping playback clears isPlaying and restores the icon before the shared reference
            // is dropped.
            stopPlayback();
            currentTimer = null;

            // mine here is the enclosing cell's; a received message is destroyed and saved with
            // update.
            if (!mine) {
                audioMessage.setStatus(MessageStatus.DESTROY);
                audioMessage.update();
            }
        }
    }
}

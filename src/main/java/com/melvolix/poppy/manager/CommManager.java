/*
 * Keeps one shared XMPP session for the app and routes chat messages in both directions. connect()
 * registers LoginListener and starts ConnectThread; when Smack creates a connection, LoginListener
 * attaches a ConnectionEventListener and a ChatListener and calls loginXmpp, which resends stored
 * failed messages after it logs in. Outgoing messages pass through sendMessage to a send method
 * for their type, and each of these goes through sendMessageToReceiver, which opens a chat and
 * calls back an AuthCallback action only when the connection is authenticated. Incoming packets
 * reach handleIncomingMessage, which parses the JSON envelope with parseMessage, skips content
 * already stored, saves a typed message, sends a delivery receipt and may raise a notification.
 * The pending-sender list and message count are static and shared by all notifications, and each
 * notification is posted with a one-second delay that a newer one cancels.
 */
package com.melvolix.poppy.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;


import com.melvolix.poppy.ChatConversationActivity;
import com.melvolix.poppy.MainTabActivity;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.NotificationHelper;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.model.MessageDraft;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.account.message.AudioMessage;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.ImageAudioMessage;
import com.melvolix.poppy.account.message.ImageMessage;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.MessageType;
import com.melvolix.poppy.account.message.NotificationMessage;
import com.melvolix.poppy.account.message.ReceiptMessage;
import com.melvolix.poppy.account.message.TextMessage;
import com.melvolix.poppy.account.message.UnknownMessage;
import com.melvolix.poppy.account.message.VideoMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONException;
import org.json.JSONObject;

public class CommManager extends ContextHolder {

    static final String TAG = "CommManager";
    /**
     * The single instance built by getInstance. destroy() clears it, so the next getInstance call
     * builds a fresh manager.
     */
    private static CommManager instance;
    /**
     * Number of messages counted since the sender list was last empty. It is reset to 1 when a
     * notification arrives while pendingSenders is empty.
     */
    private static int notificationCount = 0;
    /**
     * Distinct sender nicknames in the current notification; its size is the sender count shown in
     * the text. It stays null until the first instance is built, and each construction replaces it
     * with an empty list.
     */
    private static ArrayList<String> pendingSenders = null;
    /**
     * Every use here checks it for null first, and isConnected and isAuthenticated report false
     * while it is null.
     */
    XMPPConnection connection;
    /**
     * The notification posted but not yet shown. showNotification cancels it before posting a new
     * one, so several messages within one second give a single notification.
     */
    private Runnable notificationTask;
    /**
     * Set by parseMessage from the delay stamp or the current time, then used by
     * handleIncomingMessage as the create and update time, so parseMessage must run first for each
     * packet.
     */
    private long lastTimestamp = 0;
    private ChatManager codec;
    private UserManager userStore;
    /**
     * Set by LoginListener; null means no listener is attached, and removeListeners sets it back
     * to null.
     */
    ConnectionEventListener connectionListener;
    private UserInfo currentUser;
    /**
     * releaseStorage disconnects it and sets it to null, so it is disconnected at most once per
     * instance.
     */
    XmppConnectionManager storage;
    /**
     * new Handler() binds to the Looper of the thread that builds the manager, so getInstance must
     * first be called on a thread that has one.
     */
    Handler handler;
    ChatListener chatListener = null;
    /**
     * Replaced on each successful sendMessageToReceiver call, so it holds the chat for the most
     * recent receiver.
     */
    Chat chat;
    Context context;

    /**
     * 是否允许连接
     */
    boolean connectionEnabled;

    /**
     * 登陆监听
     */
    private ConnectionCreationListener loginListener;

    private Map<String, Chat> connections;

    static {
        // Load PushConnection ahead of use, so it is registered for new connections
        try {
            Class.forName("com.melvolix.poppy.manager.PushConnection");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Set in the static block so the IPv4 preference is in place before any socket opens.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    /**
     * Private, so getInstance is the only way in. The profile read here is read again by loginXmpp
     * before each login.
     */
    private CommManager(Context context) {
        super(context);
        this.context = context;
        LogUtils.logDebug(TAG, "[connManager] init...");
        storage = XmppConnectionManager.getInstance(context);

        userStore = new UserManager(context);
        codec = new ChatManager(context);
        pendingSenders = new ArrayList<String>();
        currentUser = userStore.getProfile(); // current login user.
        this.handler = new Handler();
        connectionEnabled = true;
        connections = new HashMap<String, Chat>();
        loginListener = new LoginListener(this);
    }

    /**
     * The creation listener is registered with Smack globally, so each connection Smack creates
     * afterwards triggers LoginListener's login. delayTime goes straight to ConnectThread.
     */
    public void connect(long delayTime) {
        LogUtils.logDebug("CommManager", "[XmppConn] is logining ...    mUserManager=" + userStore.hashCode() + "  this=" + toString() + "  this.thread=" + Thread.currentThread());
        Connection.addConnectionCreationListener(loginListener);
        new ConnectThread(this, delayTime).start();
    }

    public void reconnect() {
        LogUtils.logDebug("CommManager", "[connectionFlag] " + connectionEnabled);
        // Nothing happens unless connecting is allowed, ScreenUtils.isNetworkAvailable holds, the profile
        // state is USER_OK and a connection object already exists.
        if (connectionEnabled) {
            if (ScreenUtils.isNetworkAvailable(context) && userStore.getProfile().userState == UserInfo.UserState.USER_OK) {
                if (connection != null) {
                    LogUtils.logDebug("CommManager", "[ xmpp reconnectstart ] ...  " + connection.isConnected() + "--" + connection.isAuthenticated());
                    // Passes 3000 as connect's delayTime and registers the login listener again
                    // before the new thread starts.
                    connect(3 * 1000);
                }
            }
        }
    }

    /**
     * Runs after each login and after reconnectionSuccessful. FAILED messages are resent through
     * sendMessage, and a success marks them SENTED. FAILED_UPLOAD messages are rebuilt into a
     * MessageDraft and uploaded again through SendHelper.
     */
    public void resendPendingMessages() {
        for (BaseMessage message : BaseMessage.loadByStatus(MessageStatus.FAILED)) {
            sendMessage(message, new MessageSendCallback(message));
        }

        for (BaseMessage message : BaseMessage.loadByStatus(MessageStatus.FAILED_UPLOAD)) {
            // The cast requires every FAILED_UPLOAD record to be an ImageMessage.
            ImageMessage imageMessage = (ImageMessage) message;
            imageMessage.setReceiver(message.getReceiver(false));
            // Reloads the stored body by id, so that getImageData and getValidTime below return
            // the saved values.
            imageMessage.loadBody(imageMessage.getId());

            MessageDraft draft = new MessageDraft(getContext());
            draft.imagePath = imageMessage.getImageData();
            draft.anonymous = imageMessage.isAnonymous();
            draft.validTime = imageMessage.getValidTime();

            if (message.getType() == MessageType.IMAGE_AUDIO) {
                // Only IMAGE_AUDIO records add an audio path; plain images send the draft with the
                // image alone.
                draft.audioPath = ((ImageAudioMessage) message).getAudioData();
            }

            // SENDING is stored before the upload starts, and OidResponseHandler receives the
            // upload result.
            imageMessage.setStatus(MessageStatus.SENDING);
            imageMessage.update();

            SendHelper.sendMessage(getContext(),
                    imageMessage.getReceiver(true),
                    draft,
                    new OidResponseHandler(this, imageMessage));
        }
    }

    /**
     * Only TEXT, IMAGE, VIDEO (as an image message), IMAGE_AUDIO and AUDIO are sent. Any other
     * type is dropped and the callback is never called.
     */
    public void sendMessage(BaseMessage message, SendCallback callback) {
        MessageType type = message.getType();
        if (type == MessageType.TEXT) {
            sendText((TextMessage) message, callback);
        } else if (type == MessageType.IMAGE || type == MessageType.VIDEO) {
            sendImage((ImageMessage) message, callback);
        } else if (type == MessageType.IMAGE_AUDIO) {
            sendImageAudio((ImageAudioMessage) message, callback);
        } else if (type == MessageType.AUDIO) {
            sendAudio((AudioMessage) message, callback);
        }
    }

    /**
     * The lock keeps two threads from building two managers. Only the first caller's context is
     * used, and later arguments are ignored.
     */
    public static synchronized CommManager getInstance(Context context) {
        if (instance == null) {
            instance = new CommManager(context);
        }
        return instance;
    }

    /**
     * Works before any instance exists, because it checks pendingSenders for null.
     */
    public static void clearNotificationSenders() {
        if (pendingSenders != null) pendingSenders.clear();
    }


    /**
     * Login happens only when the stored profile kid equals UserInfo's kid, conn is non-null,
     * conn.isConnected() is true and conn.isAuthenticated() is false. A repeat call after
     * isAuthenticated() turns true does nothing.
     */
    public void loginXmpp(Connection conn) throws XMPPException {
        // Reloads the profile, so the login uses the credentials stored at this moment rather than
        // those read at construction.
        currentUser = userStore.getProfile();
        String userId = currentUser.kid;
        String userToken = currentUser.token;
        String name = currentUser.nickname;
        UserInfo userInfo = UserInfo.getInstance(context);
        if (userInfo != null) {
            LogUtils.logDebug("CommManager", "loginXmpp===" + userId + "  " + userInfo.kid);
            if (userInfo.kid != null && userInfo.kid.equals(userId)) {
                LogUtils.logDebug("CommManager", "[XmppConn] is logining ... kid==" + userId + "   mUserManager=" + userStore.hashCode() + "  this=" + toString() + "  this.thread=" + Thread.currentThread());
                if (conn != null && conn.isConnected()) {

                    // The third argument of Smack's login is the resource, so an empty nickname
                    // becomes "default".
                    if (TextUtils.isEmpty(name)) name = "default";

                    if (!conn.isAuthenticated()) {
                        conn.login(userId, userToken, name);
                        // Announces available presence right after login, before resending.
                        conn.sendPacket(new Presence(Presence.Type.available));
                        LogUtils.logDebug("CommManager", "[XmppConn] login success..." + "kid==" + userId + "  " + conn.isAuthenticated());
                        resendPendingMessages();
                    }
                }
            }
        }
    }

    /**
     * Each listener is removed only while connection is non-null; with no connection the fields
     * stay set. Setting chatListener and connectionListener to null lets LoginListener attach a
     * new pair to the next connection.
     */
    final void removeListeners() {

        if (chatListener != null && connection != null) {
            connection.getChatManager().removeChatListener(chatListener);
            LogUtils.logDebug("CommManager", "[XmppConn] remove chatListener success...");
            chatListener = null;
        }
        if (connectionListener != null && connection != null) {
            connection.removeConnectionListener(connectionListener);
            LogUtils.logDebug("CommManager", "[XmppConn] remove ConnectionListener success...");
            connectionListener = null;
        }
        if (loginListener != null && connection != null) {
            Connection.removeConnectionCreationListener(loginListener);
            loginListener = null;
        }
    }

    /**
     * Removes the listeners, then disconnects storage and clears the singleton, but only while an
     * instance is registered.
     */
    public void destroy() {
        removeListeners();
        if (instance != null) {
            releaseStorage();
            instance = null;
        }
    }

    public boolean isConnected() {
        return connection != null ? connection.isConnected() : false;
    }

    public boolean isAuthenticated() {
        return connection != null ? connection.isAuthenticated() : false;
    }

    /**
     * false stops reconnect() from doing anything and makes LoginListener stop PushConnection when
     * the next connection is created.
     */
    public void setConnectionEnabled(boolean enabled) {
        connectionEnabled = enabled;
    }

    public void releaseStorage() {
        if (storage != null) {
            storage.disconnect();
            storage = null;
        }
    }

    /**
     * PushConnection.getInstance() may return null, in which case nothing is stopped.
     */
    public void stopService() {
        PushConnection pushConn = PushConnection.getInstance();
        if (pushConn != null) pushConn.stop();
    }

    /**
     * Each send method does nothing when the receiver is empty, and its callback is never called.
     * Otherwise it wraps the message in an action for its type and passes it to
     * sendMessageToReceiver.
     */
    public void sendAudio(AudioMessage audioMessage, SendCallback callback) {
        String receiver = audioMessage.getReceiver(true);

        if (!TextUtils.isEmpty(receiver)) {
            sendMessageToReceiver(receiver, new AudioSendAction(this, audioMessage, callback));
        }
    }

    public void sendImage(ImageMessage message, SendCallback callback) {
        String receiver = message.getReceiver(true);

        if (!TextUtils.isEmpty(receiver)) {
            sendMessageToReceiver(receiver, new SendAction(this, message, callback));
        }
    }

    public void sendImageAudio(ImageAudioMessage message, SendCallback callback) {
        String receiver = message.getReceiver(true);

        if (!TextUtils.isEmpty(receiver)) {
            // This action alone is also given the receiver string itself.
            sendMessageToReceiver(receiver, new TextSendAction(this, message, receiver, callback));
        }
    }

    public void sendText(TextMessage tMessage, SendCallback callback) {
        String tReceiver = tMessage.getReceiver(true);
        LogUtils.logDebug(TAG, "[sendtextmsg]-----" + tMessage.getSender() + "--To--" + tReceiver);
        if (!TextUtils.isEmpty(tReceiver)) {
            LogUtils.logDebug(TAG, "conn === " + connection);
            LogUtils.logDebug(TAG, "tMessage.toJson()-----" + tMessage.toJson());
            sendMessageToReceiver(tReceiver, new ChatSendAction(this, tMessage, callback));
        }
    }

    /**
     * Receipts are addressed by getTarget, not by a receiver, and carry no SendCallback.
     */
    public void sendReceipt(ReceiptMessage message) {
        String receiver = message.getTarget();
        if (!TextUtils.isEmpty(receiver)) {
            sendMessageToReceiver(receiver, new StatusSendAction(this, message));
        }
    }

    public void notifySender(final String senderKid) {
        LogUtils.logDebug(TAG, "notification-----senderKid: " + senderKid);
        // The stripped kid is used for the friend lookup, but the original kid is passed to
        // NicknameCallback so NotificationRunnable can test it for a leading "#".
        final String kid = ChatManager.stripTempKid(senderKid);
        FriendManager friendManager = new FriendManager(context);
        friendManager.loadFriendInfo(
                kid, false, new NicknameCallback(this, senderKid));
    }

    /**
     * Updates the shared sender list and count, builds the ticker and content text, and posts the
     * notification after 1000 ms. Example: a message from A gives [A] and count 1; another from A
     * gives count 2; one from B gives [A, B] and count 3, so the text reports 2 senders and 3
     * messages.
     */
    public void showNotification(String senderNickname, String senderKid) {
        LogUtils.logDebug(TAG, " [notification] --- show notification");

        if (pendingSenders.size() == 0) {
            LogUtils.logDebug(TAG, " [notification] --- 0 notification");
            pendingSenders.add(senderNickname);
            notificationCount = 1;
        } else {
            if (pendingSenders.contains(senderNickname)) {
                notificationCount++;
            } else {
                pendingSenders.add(senderNickname);
                notificationCount++;
            }
        }

        // An empty nickname falls back to the generic ticker string, which has no name.
        String ticker = TextUtils.isEmpty(senderNickname) ?
                context.getString(R.string.notification_ticker_new_letter) :
                context.getString(R.string.notification_ticker_new_missing_letter, senderNickname);

        LogUtils.logDebug(TAG, " [notification] --- ticker = " + ticker);

        String content = context.getString(R.string.notification_content_new_missing_letter_count,
                pendingSenders.size(),
                notificationCount);
        LogUtils.logDebug(TAG, content);
        Intent intent = new Intent(context, MainTabActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("info", "delSendList");
        bundle.putString("tag", "ChatFragment");

        // The extras carry only the latest sender, because each call replaces the pending
        // notification.
        bundle.putString("kid", senderKid);
        bundle.putString("nickname", senderNickname);
        intent.putExtras(bundle);
        NotificationHelper helper = new NotificationHelper(context, ticker, content, intent, 8886);

        // Cancels the notification not yet shown, so a burst of messages produces only the last
        // one.
        if (notificationTask != null) {
            handler.removeCallbacks(notificationTask);
        }

        notificationTask = new DelayedRunnable(this, helper);
        handler.postDelayed(notificationTask, 1000);
    }

    /**
     * 检测聊天页面是否打开
     */
    public boolean isChatOpen(String senderKid) {
        boolean flag = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ComponentName comp = am.getRunningTasks(1).get(0).topActivity;
        LogUtils.logDebug("notification", comp.getClassName());
        if (comp.getClassName().equals("com.melvolix.poppy.ChatConversationActivity")) {
            if (senderKid.equals(ChatConversationActivity.currentKid)) {
                LogUtils.logDebug("CommManager", "[Core] [MA] Home 已打开...");
                // flag is still true here, so this sets it to ChatConversationActivity.isPaused.
                flag = flag == true ? ChatConversationActivity.isPaused : false;
            }
        } else if (comp.getClassName().equals("com.melvolix.poppy.MainTabActivity")) {
            flag = true;
        } else {

            LogUtils.logDebug("CommManager", "[Core] [MA] Home 未打开");
            flag = true;
        }
        return flag;

    }


    /**
     * synchronized, so lastTimestamp, which parseMessage sets, cannot be overwritten by another
     * packet before this one is saved.
     */
    public synchronized void handleIncomingMessage(Message packet) {
        String fromKid = "";
        String toKid = "";

        String messageBody = packet.getBody();
        // getUsername cuts each JID at its last "@".
        fromKid = getUsername(packet.getFrom());
        toKid = getUsername(packet.getTo());
        // The legacy delay extension holds the original send time of messages delivered late;
        // parseMessage uses it instead of the current time.
        DelayInformation delayInformation = (DelayInformation) packet.getExtension("x",
                "jabber:x:delay");

        LogUtils.logDebug(TAG, "-----" + messageBody);
        String messageType = "";

        // Returns null when the body is not JSON, has no "body" object, or has an envelope type
        // other than message, receipt or notification.
        String[] messageInfo = parseMessage(messageBody, delayInformation);
        if (messageInfo == null) {
            LogUtils.logDebug(TAG, "unrecognized message from " + fromKid);
            return;
        }

        // The envelope type is read again because only "message" envelopes may raise a
        // notification.
        try {
            JSONObject json = new JSONObject(messageBody);
            messageType = json.optString("type");     // message, receipt or notification
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // messageInfo holds [inner type, body JSON text, envelope id]; for receipts the first item
        // is the envelope type "receipt".
        String type = messageInfo[0];
        String body = messageInfo[1];
        String messageId = messageInfo[2];

        LogUtils.logDebug(TAG, "-----" + fromKid + "----" + toKid + "---" + body + "----" + type);

        // 判断该消息是否已被保存过,如果已保存过,则直接跳过,不再重新创建.
        if (("text".equals(type) ||
                "audio".equals(type) ||
                "image".equals(type) ||
                "image_audio".equals(type) ||
                    "video".equals(type)) &&
                BaseMessage.findByMessageId(messageId) != null) {
            LogUtils.logDebug(TAG, "消息已创建，无需重新创建");
            return;
        }

        // Each content branch saves the message as UN_READ with lastTimestamp, opens its chat,
        // sends a delivery receipt and, for anonymous messages, replaces fromKid with the
        // temporary kid, which the notification check below then uses.
        if ("text".equals(type)) {
            TextMessage incomingMessage = new TextMessage(context);
            incomingMessage.setSender(fromKid);
            incomingMessage.setReceiver(toKid);
            incomingMessage.restore(body, messageId);
            incomingMessage.setStatus(MessageStatus.UN_READ);
            incomingMessage.setCreateTime(lastTimestamp);
            incomingMessage.setUpdateTime(lastTimestamp);


            LogUtils.logDebug("[TextManager = ]", incomingMessage.getText());
            incomingMessage.save();
            codec.openChat(incomingMessage.getSender(), incomingMessage.getId());
            sendDeliveryReceipt(incomingMessage);
            fromKid = incomingMessage.isAnonymous() ? ChatManager.createTempKid(fromKid) : fromKid;

        } else if ("image".equals(type)) {

            ImageMessage incomingMessage = new ImageMessage(context);
            incomingMessage.setSender(fromKid);
            incomingMessage.setReceiver(toKid);
            incomingMessage.setStatus(MessageStatus.UN_READ);
            incomingMessage.restore(body, messageId);
            incomingMessage.setCreateTime(lastTimestamp);
            incomingMessage.setUpdateTime(lastTimestamp);
            incomingMessage.save();

            codec.openChat(incomingMessage.getSender(), incomingMessage.getId());
            sendDeliveryReceipt(incomingMessage);

            fromKid = incomingMessage.isAnonymous() ?
                    ChatManager.createTempKid(fromKid) : fromKid;

        } else if ("video".equals(type)) {
            VideoMessage incomingMessage = new VideoMessage(context);
            incomingMessage.setSender(fromKid);
            incomingMessage.setReceiver(toKid);
            incomingMessage.setStatus(MessageStatus.UN_READ);
            incomingMessage.restore(body, messageId);
            incomingMessage.setCreateTime(lastTimestamp);
            incomingMessage.setUpdateTime(lastTimestamp);
            incomingMessage.save();

            codec.openChat(incomingMessage.getSender(), incomingMessage.getId());
            sendDeliveryReceipt(incomingMessage);

            fromKid = incomingMessage.isAnonymous() ?
                    ChatManager.createTempKid(fromKid) : fromKid;

        } else if ("audio".equals(type)) {
            AudioMessage incomingMessage = new AudioMessage(context);
            incomingMessage.setSender(fromKid);
            incomingMessage.setReceiver(toKid);
            // Audio bodies are read with parseJsonWithMessageId instead of restore.
            incomingMessage.parseJsonWithMessageId(body, messageId);
            incomingMessage.setStatus(MessageStatus.UN_READ);
            incomingMessage.setCreateTime(lastTimestamp);
            incomingMessage.setUpdateTime(lastTimestamp);
            incomingMessage.save();

            codec.openChat(incomingMessage.getSender(), incomingMessage.getId());
            sendDeliveryReceipt(incomingMessage);

            fromKid = incomingMessage.isAnonymous() ?
                    ChatManager.createTempKid(fromKid) : fromKid;
        } else if ("image_audio".equals(type)) {
            ImageAudioMessage incomingMessage = new ImageAudioMessage(context);
            incomingMessage.setSender(fromKid);
            incomingMessage.setReceiver(toKid);
            incomingMessage.restore(body, messageId);
            incomingMessage.setStatus(MessageStatus.UN_READ);
            incomingMessage.setCreateTime(lastTimestamp);
            incomingMessage.setUpdateTime(lastTimestamp);
            incomingMessage.save();

            codec.openChat(incomingMessage.getSender(), incomingMessage.getId());
            sendDeliveryReceipt(incomingMessage);

            fromKid = incomingMessage.isAnonymous() ?
                    ChatManager.createTempKid(fromKid) : fromKid;
        } else if ("receipt".equals(type)) {
            ReceiptMessage incomingMessage = new ReceiptMessage(context);
            LogUtils.logDebug(TAG, "receipt message:" + body);
            incomingMessage.fromJson(body);
            incomingMessage.setSender(fromKid);
            incomingMessage.setTarget(toKid);
            incomingMessage.applyReceipt();
        } else if ("sys_notice".equals(type)) {
            // System notices are saved with no status set, no chat opened and no receipt sent.
            NotificationMessage incomingMessage = new NotificationMessage(context);

            incomingMessage.setSender(fromKid);
            incomingMessage.setReceiver(toKid);
            incomingMessage.restore(body, messageId);
            incomingMessage.setCreateTime(lastTimestamp);
            incomingMessage.setUpdateTime(lastTimestamp);
            incomingMessage.save();
        } else {
            // Any unlisted inner type is saved as a DESTROY placeholder, but its chat is still
            // opened and a receipt is still sent.
            UnknownMessage incomingMessage = new UnknownMessage(context);
            incomingMessage.setSender(fromKid);
            incomingMessage.setReceiver(toKid);
            incomingMessage.setCreateTime(lastTimestamp);
            incomingMessage.setUpdateTime(lastTimestamp);
            incomingMessage.setStatus(MessageStatus.DESTROY);
            incomingMessage.save();

            codec.openChat(incomingMessage.getSender(), incomingMessage.getId());
            sendDeliveryReceipt(incomingMessage);
        }

        // Receipts and notification envelopes never raise a notification. Messages do only when
        // both settings are on and isChatOpen allows it.
        if ("message".equals(messageType)) {
            if (AppSettings.getInstance(context).openNotification
                    && AppSettings.getInstance(context).newMessageNotification) {
                if (isChatOpen(fromKid)) {
                    notifySender(fromKid);
                }
            }
        }

    }

    /**
     * onAuthenticated runs only when connection is non-null and both isAuthenticated() and
     * isConnected() are true. Otherwise onAuthFailed runs.
     */
    public void sendMessageToReceiver(String userId, AuthCallback callback) {
        if (connection != null) {
            LogUtils.logDebug("CommManager", "[conn] [isAuthenticated]=" + connection.isAuthenticated() + "[isConnected]=" + connection.isConnected());
            if (connection.isAuthenticated() && connection.isConnected()) {
                // Builds the receiver's JID from userId and a fixed domain, with no message
                // listener, and replaces chat before the action runs.
                chat = this.connection.getChatManager().createChat(String.format("%s@%s", userId, "xmpp.example"), null);
                callback.onAuthenticated();
            } else {
                callback.onAuthFailed();
            }
        }else{
            callback.onAuthFailed();
        }
    }

    // xmpp会在用户名末尾增加域名
    public static String getUsername(String fullUsername) {
        // Example: "bob@host/res" gives "bob". A value with no "@" makes substring throw.
        return fullUsername.substring(0, fullUsername.lastIndexOf("@"));
    }

    /**
     * Example: {"type":"message","id":"m1","body":{"type":"text"}} gives ["text", the body JSON,
     * "m1"]. A missing "id" gives "".
     */
    public String[] parseMessage(String messageBody, DelayInformation delayInformation) {
        String[] result = null;
        Long dt = Long.valueOf(0l);

        if (delayInformation != null) {
            // When delay information is present, its stamp is used instead of now.
            dt = delayInformation.getStamp().getTime();
        } else {
            dt = (new Date()).getTime();
        }
        LogUtils.logDebug("CommManager", " [body] -- " + dt);

        try {
            JSONObject json = new JSONObject(messageBody);

            // Set only after the envelope parses, so an unparsable packet leaves the previous
            // time. A packet without a body still updates it before null is returned.
            lastTimestamp = dt;
            JSONObject body = null;

            String type = json.optString("type");     // message, receipt or notification
            body = json.optJSONObject("body");
            String messageId = json.optString("id");
            if (body == null) {
                return null;
            }

            if ("message".equals(type)) {
                result = parseMessageBody(messageId, body);
            } else if ("receipt".equals(type)) {
                result = parseReceiptBody(messageId, type, body);
            } else if ("notification".equals(type)) {
                // Notifications take their type from the inner body, such as "sys_notice".
                result = new String[]{body.optString("type"), body.toString(), messageId};
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    public String[] parseMessageBody(String messageId, JSONObject body) throws JSONException {
        // handle message
        String type = body.optString("type");
        // A body without "type" yields "", which handleIncomingMessage saves as an unknown
        // message.
        return new String[]{type, body.toString(), messageId};
    }

    public String[] parseReceiptBody(String messageId, String type, JSONObject body) throws JSONException {
        // handle receipt
        return new String[]{type, body.toString(), messageId};
    }

    /**
     * The receipt travels back from this user to the original sender, with any temporary kid
     * stripped. It reuses the message's id, so the sender can match it to the message.
     */
    private void sendDeliveryReceipt(BaseMessage message) {
        ReceiptMessage receipt = new ReceiptMessage(context);
        receipt.setSender(message.getReceiver(true));
        receipt.setTarget(ChatManager.stripTempKid(message.getSender()));
        receipt.setStatus(2);
        receipt.setId(message.getMessageId());
        this.sendReceipt(receipt);
    }

    public interface SendCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Implemented by the send actions. onAuthenticated runs only after chat has been set for the
     * receiver.
     */
    interface AuthCallback {
        void onAuthenticated();

        void onAuthFailed();
    }


    /**
     * Attaches a MessageReceiver to each chat that chatCreated reports.
     */
    class ChatListener implements ChatManagerListener {
        final CommManager manager = CommManager.this;

        @Override
        public void chatCreated(Chat tChat, boolean b) {
            // 设置聊天message消息监听
            tChat.addMessageListener(new MessageReceiver(this));
        }
    }

    class MessageSendCallback implements SendCallback {
        private BaseMessage message;

        public MessageSendCallback(BaseMessage message) {
            this.message = message;
        }

        @Override
        public void onSuccess() {
            // Only a success changes the status; onFailure leaves the stored record as it is.
            message.setStatus(MessageStatus.SENTED);
            message.update();
        }

        @Override
        public void onFailure() {
        }
    }


    /**
     * connectionClosed() reconnects and reconnectionSuccessful() resends pending messages. The other
     * callbacks log or do nothing.
     */
    public class ConnectionEventListener implements ConnectionListener {
        @Override
        public void reconnectingIn(int i) {
        }

        @Override
        public void connectionClosed() {
            LogUtils.logDebug("CommManager", "[XmppConn] is close...");
            // Calls reconnect(), which connects again only under the conditions it checks.
            reconnect();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
        }

        @Override
        public void reconnectionFailed(Exception e) {
            LogUtils.logDebug("CommManager", "[XmppConn] is reconnect failed...");
        }

        @Override
        public void reconnectionSuccessful() {
            resendPendingMessages();
        }

    }

}

/*
 * Shows the main chat list screen: one row per stored chat, with an optional notice badge row at
 * the top, and keeps that list and the tab badge current from app broadcasts. Setup runs in order:
 * registerReceivers loads the stores and builds the adapter and handler, initViews fills the list,
 * and initDrawer wires the menu. Group sending is a chain of activity results: a friend picker
 * fills selectedFriends, a capture or edit screen returns a MessageDraft, and sendMessage sends it
 * either to an outside share target or through an upload followed by ImageSendThread. Callbacks
 * then save each message and create or update its chat row.
 */
package com.melvolix.poppy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melvolix.poppy.adapter.ChatListAdapter;
import com.melvolix.poppy.lib.BaseFragment;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.NotificationHelper;
import com.melvolix.poppy.lib.Timestamp;
import com.melvolix.poppy.manager.ChatManager;
import com.melvolix.poppy.manager.CommManager;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.manager.NotificationManager2;
import com.melvolix.poppy.manager.SendHelper;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.Badge;
import com.melvolix.poppy.model.Chat;
import com.melvolix.poppy.model.ChatModel;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.MessageDraft;
import com.melvolix.poppy.model.NotificationModel;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.ImageAudioMessage;
import com.melvolix.poppy.account.message.ImageMessage;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.MessageType;
import com.melvolix.poppy.widget.ActionSheet;
import com.melvolix.poppy.widget.ChatMessageAudio;
import com.melvolix.poppy.widget.ChatMessageText;
import com.melvolix.poppy.widget.DropDownPopup;
import com.melvolix.poppy.widget.guide.LeftHandGuide;
import com.melvolix.poppy.widget.guide.UserGuideManager;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Reaches the activity, stores and adapter through shared fields, so most methods assume
 * registerReceivers has already run.
 */
public class ChatFragment extends BaseFragment {
	
    private ViewGroup rootView;
	private ListView listView;
	/**
	 * Created in registerReceivers before initViews attaches it to the list; every receiver writes
	 * rows through it.
	 */
	ChatListAdapter adapter;
	MainTabActivity activity;
	ChatManager chatStore;
	private UserManager accountStore;
    private CommManager messageSender;
	private FriendManager messageSync;
	private DropDownPopup drawerMenu;
	/**
	 * The friends chosen in the picker step, read later by sendMessage, ImageSendThread,
	 * OutsideSendListener and findOrCreateConversation; it is saved in the instance state so the
	 * choice outlives a recreated fragment between the picker and the draft result.
	 */
	ArrayList<FriendInfo> selectedFriends = new ArrayList<FriendInfo>();
	/**
	 * Initial rows built in initViews: the notice badge, if any, followed by the chats.
	 */
	private ArrayList<Timestamp> items;
	
	/**
	 * Built by the no-argument Handler constructor in registerReceivers, so it posts to the thread
	 * that ran onCreateView.
	 */
	private Handler handler;
	
	private ImageButton moreButton;
	private NewChatReceiver newChatReceiver;
	private UpdateChatReceiver updateChatReceiver;
	private DeleteChatReceiver deleteChatReceiver;
	private NewMessageReceiver newMessageReceiver;
	private UpdateMessageReceiver updateMessageReceiver;
	private NotificationReceiver notificationReceiver;
	private View navigationBar;
	/**
	 * Profile whose kid is the sender of every outgoing image message.
	 */
	UserInfo userInfo;
	
	/**
	 * The call order matters: registerReceivers creates the adapter and handler that initViews and
	 * postDelayed rely on, so it must run first. A restored state replaces selectedFriends with
	 * the saved list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			selectedFriends = (ArrayList<FriendInfo>) savedInstanceState.getSerializable("selectedFriends");	
		}
		
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_chat, null);
        LogUtils.logDebug(TAG, TAG + " ChatFragment onCreateView");
        registerReceivers();
        initViews();
        initDrawer();
        
		// Runs ConditionalRunnable with this fragment about one second after the view is built.
		handler.postDelayed(new ConditionalRunnable(this), 1000);
        
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putSerializable("selectedFriends", selectedFriends);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Sets the same activity field that registerReceivers already filled from getActivity.
	    activity = (MainTabActivity) getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Checks for the core service by its class name and restarts it through the activity when
		// it is not running.
		if( !ChatConversationActivity.isServiceRunning(getActivity() , "com.melvolix.poppy.CoreService") ) {
			LogUtils.logDebug(TAG, TAG + "[onResume] ...  coreServie is stop...!" );
			activity.startCoreService();
			LogUtils.logDebug(TAG, TAG + "[onResume] ...  coreServie is restart...!" );
		}
		else {
			LogUtils.logDebug(TAG, TAG + "[onResume] ...  coreServie is running...!" );
		}
		
		// Halts any text countdowns and audio playback that are still active when the list comes
		// back to the front.
		ChatMessageText.stopAllCountdowns();
		ChatMessageAudio.stopPlaying();
	}
	
	final void showMoreMenu() {
		// Builds a guide overlay around the more button only; the left-hand guide is drawn with
		// zero padding.
		UserGuideManager manager = new UserGuideManager(activity, new View[]{moreButton});
		manager.showOverlayWithPadding(new LeftHandGuide(activity), 0);
	}
	
	@Override
	public void onPause() {
		LogUtils.logDebug(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Unregisters all six receivers on the activity, which is the context they were registered
		// with in registerReceivers.
		activity.unregisterReceiver(newChatReceiver);
		activity.unregisterReceiver(updateChatReceiver);
		activity.unregisterReceiver(newMessageReceiver);
		activity.unregisterReceiver(deleteChatReceiver);
		activity.unregisterReceiver(updateMessageReceiver);
		activity.unregisterReceiver(notificationReceiver);
		super.onDestroy();
	}
	
	/**
	 * Besides registering receivers, loads the profile, creates the stores and the handler, and
	 * creates the adapter last. Every filter uses its own action string, except
	 * notificationReceiver, whose filter holds three actions.
	 */
	private void registerReceivers() {
		activity = (MainTabActivity) getActivity();
		accountStore = new UserManager(activity);
		handler = new Handler();
		userInfo = accountStore.getProfile();
		chatStore = new ChatManager(activity);
		messageSender = CommManager.getInstance(activity);
		messageSync = new FriendManager(activity);
		
		newChatReceiver = new NewChatReceiver();
		updateChatReceiver = new UpdateChatReceiver();
		deleteChatReceiver = new DeleteChatReceiver();
		newMessageReceiver = new NewMessageReceiver();
		updateMessageReceiver = new UpdateMessageReceiver();
		notificationReceiver = new NotificationReceiver();

		activity.registerReceiver(newMessageReceiver, new IntentFilter("com.melvolix.poppy.NEW_MESSAGE_ACTION"));
		activity.registerReceiver(updateMessageReceiver, new IntentFilter("com.melvolix.poppy.UPDATE_MESSAGE_ACTION"));
		activity.registerReceiver(newChatReceiver, new IntentFilter("com.melvolix.poppy.NEW_CHAT_ACTION"));
		activity.registerReceiver(updateChatReceiver, new IntentFilter("com.melvolix.poppy.UPDATE_CHAT_ACTION"));
		activity.registerReceiver(deleteChatReceiver, new IntentFilter("com.melvolix.poppy.DELETE_CHAT_ACTION"));
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melvolix.poppy.NEW_NOTIFICATION_ACTION");
		filter.addAction("com.melvolix.poppy.UPDATE_NOTIFICATION_ACTION");
		filter.addAction("com.melvolix.poppy.DELETE_NOTIFICATION_ACTION");
		activity.registerReceiver(notificationReceiver, filter);

		adapter= new ChatListAdapter(activity);
	}
	
	/**
	 * Keeps the notice badge row in step with notification broadcasts. A new notification builds a
	 * Badge from the "data" bundle, using the current time when "time" is absent and the unread
	 * count from NotificationModel. An update or delete re-reads the notice info and removes the
	 * row when there is none. All three actions then refresh the tab badge. A missing bundle
	 * throws inside the try, and the exception is printed.
	 */
	private class NotificationReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	try {
		    	String action = intent.getAction();
		    	if ("com.melvolix.poppy.NEW_NOTIFICATION_ACTION".equals(action)) {
			    	Bundle bundle = intent.getBundleExtra("data");
			    	String title = bundle.getString("title");
			    	long time = bundle.getLong("time", System.currentTimeMillis());
			    	Badge badge = new Badge();
			    	badge.setValue(time);
			    	badge.setCount(NotificationModel.countUnread());
			    	badge.setLabel(title);
			    	adapter.updateNotification(badge);
		    	}
		    	
		    	if ("com.melvolix.poppy.UPDATE_NOTIFICATION_ACTION".equals(action) || "com.melvolix.poppy.DELETE_NOTIFICATION_ACTION".equals(action)) {
		    		Badge badge = NotificationManager2.getInstance(getActivity()).getDeleteInfo(getActivity());
		    		if (badge == null) {
		    			adapter.removeNotification();
		    		} else {
		    			adapter.updateNotification(badge);
		    		}
		    	}
		    	
		    	int unreadCount = ((MainTabActivity)getActivity()).getUnreadCount();
		    	((MainTabActivity)getActivity()).updateBadge(unreadCount);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	}
	
	/**
	 * Removes the chat row whose kid arrives in the intent; an empty or missing kid changes
	 * nothing.
	 */
	private class DeleteChatReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	try {
		    	String chatKid = intent.getStringExtra("kid");
		    	if (!TextUtils.isEmpty(chatKid)) {
		    		adapter.removeMessage(chatKid);
		    	}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	}
	
	/**
	 * Reloads the chat from the store and replaces its row. The tab badge is recounted only when
	 * the intent carries a kid, even if the chat is no longer stored.
	 */
	private class UpdateChatReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	try {
		    	String chatKid = intent.getStringExtra("kid");
		    	if (!TextUtils.isEmpty(chatKid)) {
		      		Chat chat = chatStore.getChat(chatKid);
		    		if (chat != null) {
		    			adapter.updateMessage(chat);
		    		}
		    		int unreadCount = ((MainTabActivity)getActivity()).getUnreadCount();
		    		((MainTabActivity)getActivity()).updateBadge(unreadCount);
		    	}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	}
	
	/**
	 * Puts a newly created chat at index 0 of the adapter. Unlike the other receivers it has no
	 * try block, so an exception here is not caught.
	 */
	private class NewChatReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String chatKid = intent.getStringExtra("kid");
	    	if (!TextUtils.isEmpty(chatKid)) {
	      		Chat chat = chatStore.getChat(chatKid);
	    		if (chat != null) {
	    			adapter.insert(chat, 0);
	    		}
	    	}
	    }
	}
	
	/**
	 * Refreshes the rows, then recounts unread messages for the sender's chat when the message is
	 * DESTROY or READING. A missing "id" extra becomes 0, and the count changes only when findById
	 * finds a message with one of those two statuses.
	 */
	private class UpdateMessageReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	LogUtils.logDebug(TAG, "create new message");
	    	if (adapter != null) {
				adapter.notifyDataSetChanged();
	    	}
	    	
	    	String sender = intent.getStringExtra("kid");
	    	if (!TextUtils.isEmpty(sender)) {
		    	long id = intent.getLongExtra("id", 0L);
		    	BaseMessage newMessage = BaseMessage.findById(id);
		    	if (newMessage != null && (newMessage.getStatus() == MessageStatus.DESTROY || newMessage.getStatus() == MessageStatus.READING)) {
			    	Chat chat = chatStore.getChat(sender);
			    	if (chat != null) {
						chat.setBadge(BaseMessage.countUnread(sender));
						chatStore.updateChat(chat);
			    	}
		    	}
	    	}
	    }
	}

	private class NewMessageReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	LogUtils.logDebug(TAG, "create new message");
			// Only redraws; it rebuilds no rows and touches no unread counts.
			adapter.notifyDataSetChanged();
	    }
	}
	
	/**
	 * Row order is the delete-notice Badge first, then READY chats in the order ChatModel returns
	 * them.
	 */
	private void initViews() {
		// The empty view is attached after replaceAll, so it shows only when there are no READY
		// chats and no notice badge.
		navigationBar = rootView.findViewById(R.id.navigation_bar);
		listView = (ListView)rootView.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new ItemLongClickListener());
		listView.setOnItemClickListener(new ItemClickListener());
        
		moreButton = (ImageButton)rootView.findViewById(R.id.nav_more_btn);
		moreButton.setOnClickListener(new ChatActionClickListener(this));
		items = new ArrayList<Timestamp>();
		Badge deleteAlert = NotificationManager2.getInstance(getActivity()).getDeleteInfo(getActivity());
		
		// add notification on top
		if (deleteAlert != null) {
			items.add(deleteAlert);
		}
		
		// add other item
		ArrayList<Chat> chatList = ChatModel.listByStatus(Chat.ChatStatus.READY);
		items.addAll(chatList);
		adapter.replaceAll(items);
		View emptyView = this.rootView.findViewById(R.id.chat_list_empty);
		listView.setEmptyView(emptyView);

		// re-sync all new conversations
		for (Chat r : ChatModel.listByStatus(Chat.ChatStatus.NEW)) {
			syncConversation(r);
		}
	}
	
	private void syncConversation(Chat chat) {
		// The true flag and the callback go to FriendManager.loadFriendInfo together with the
		// chat's kid.
		messageSync.loadFriendInfo(chat.getKid(), true, new ChatManagerCallback(this));
	}
	
	/**
	 * The three menu items share one MenuClickListener, which closes the drawer after every click.
	 */
	private void initDrawer() {
		drawerMenu = new DropDownPopup(activity, R.layout.drawer_chat_fragment);
		drawerMenu.setCallback(new NavDrawerNoOpListener(this));
		MenuClickListener listener = new MenuClickListener();
		drawerMenu.setOnItemClickListener(R.id.chat_menu_new_conversation, listener);
		drawerMenu.setOnItemClickListener(R.id.chat_menu_group_send, listener);
		drawerMenu.setOnItemClickListener(R.id.chat_menu_clean, listener);
	}

	/**
	 * Reads the popup's showing flag, so a second call closes the drawer that the first one opened
	 * below the navigation bar.
	 */
	final void toggleDrawer() {
		if (drawerMenu.showing) {
			drawerMenu.dismiss();
		} else {
			drawerMenu.show(navigationBar);
		}
	}
	/**
	 * Offers four ways to start a group send (video, camera, album, board), each handled by its
	 * own listener that gets this fragment.
	 */
	public void onClickAvatar() {
		ActionSheet as = new ActionSheet(activity, listView);
		as.setTitle(getString(R.string.menu_button_alert_title));
		as.addItem(getString(R.string.hall_camera_button_alert_video), new GroupSendRecordVideoClickListener(this));
		as.addItem(getString(R.string.menu_button_alert_camera), new GroupSendCameraClickListener(this));
		as.addItem(getString(R.string.menu_button_alert_album), new PsModeTwoClickListener(this));
		as.addItem(getString(R.string.menu_button_alert_newboard), new PsModeThreeClickListener(this));
		as.show();
	}
	@Override
	public boolean onBackPressed() {
		// Returns false after closing an open drawer, and true otherwise.
		boolean result = true;
		if (drawerMenu.showing) {
			drawerMenu.dismiss();
			result = false;
		}
		return result;

	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled or empty result brings no data and is ignored before any extras are read.
		if (null == data) {
			return;
		}
		Bundle bd = data.getExtras();
		Intent intent;
		MessageDraft psmsg;
		// The switch is on resultCode. Results 101, 102 and 103 carry the friends chosen in the
		// picker and open the next screen for a draft. 104 opens a conversation with one friend.
		// 200 returns the finished draft to send.
		switch (resultCode) {
		case 103:
			selectedFriends = (ArrayList<FriendInfo>) bd
					.getSerializable("selectFriends");
			intent = new Intent();
			intent.putExtra("mode", 2);
			intent.setClass(activity, PsActivity.class);
			startActivityForResult(intent, 1);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			// A lone friend whose kid starts with "*" is an outside share target, and
			// PsActivity.sendType records this for the screen just opened; any other selection,
			// including several friends, is a general message.
			if (selectedFriends.size() == 1
					&& selectedFriends.get(0).kid.startsWith("*")) {
				PsActivity.sendType = PsActivity.SendType.SEND_TYPE_OUTSITE;
			} else {
				PsActivity.sendType = PsActivity.SendType.SEND_TYPE_GENERAL_MESSAGE;
			}
			break;

		case 102:
			selectedFriends = (ArrayList<FriendInfo>) bd
					.getSerializable("selectFriends");
			intent = new Intent();
			intent.setClass(activity, CameraActivity.class);
			startActivityForResult(intent, 1);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			if (selectedFriends.size() == 1
					&& selectedFriends.get(0).kid.startsWith("*")) {
				PsActivity.sendType = PsActivity.SendType.SEND_TYPE_OUTSITE;
			} else {
				PsActivity.sendType = PsActivity.SendType.SEND_TYPE_GENERAL_MESSAGE;
			}
			break;
		case 101:
			selectedFriends = (ArrayList<FriendInfo>) bd
					.getSerializable("selectFriends");
			intent = new Intent();
			intent.putExtra("mode", 3);
			intent.setClass(activity, PsActivity.class);
			startActivityForResult(intent, 1);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			if (selectedFriends.size() == 1
					&& selectedFriends.get(0).kid.startsWith("*")) {
				PsActivity.sendType = PsActivity.SendType.SEND_TYPE_OUTSITE;
			} else {
				PsActivity.sendType = PsActivity.SendType.SEND_TYPE_GENERAL_MESSAGE;
			}
			break;
			
		case 104:
			// The "friend" extra is read with get and cast, so it must be a FriendInfo.
			FriendInfo friend = (FriendInfo) bd.get("friend");
			intent = new Intent();
			intent.setClass(activity, ChatConversationActivity.class);
			intent.putExtra("kid", friend.kid);
			intent.putExtra("nickname", friend.nickname);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
			
		case 200:
			// Sends to whatever selectedFriends holds from the earlier picker result, which is why
			// that list is kept in the saved state.
			psmsg = (MessageDraft) bd.getSerializable("sendMessage");
			LogUtils.logDebug(TAG, "message:" + psmsg.toString());
			sendMessage(psmsg);
			break;
		default:
			break;
		}
	}
	/**
	 * A single "*" kid goes to the matching share target, and "*A00000000000" goes through
	 * sendMessage. Any other "*" kid sends nothing. Otherwise the kids are joined with commas, so
	 * ["a","b","c"] becomes "a,b,c".
	 */
	private void sendMessage(MessageDraft message) {
		// Outside targets report through OutsideSendListener, and everything else uploads through
		// UploadListener. With no selected friends the else branch passes an empty kid string.
		if (selectedFriends.size() == 1
				&& selectedFriends.get(0).kid.startsWith("*")) {
			String kid = selectedFriends.get(0).kid;
			LogUtils.logDebug(TAG, "send to outsite kid:" + kid);
			if (kid.equals("*WEIXIN")) {
				
				SendHelper.sendToSession(activity, message, new OutsideSendListener(message));
			} else if (kid.equals("*WEIXIN_TIMELINE")) {
				SendHelper.sendToTimeline(activity, message, new OutsideSendListener(message));
			} else if (kid.equals("*QQ")) {
				SendHelper.sendToQq(activity, message, new OutsideSendListener(message));
			} else if (kid.equals("*WEIBO")) {
				SendHelper.sendToWeibo(activity, message, new OutsideSendListener(message));
			} else if (kid.equals("*A00000000000")) {
				SendHelper.sendMessage(activity, kid, message, new UploadListener(message));
			}
		} else {
			StringBuffer kids = new StringBuffer();
			int size = selectedFriends.size();
			for (int i = 0; i < size; i++) {
				kids.append(selectedFriends.get(i).kid);
				if (i < size - 1) {
					kids.append(",");
				}
			}
			SendHelper.sendMessage(activity, kids.toString(), message, new UploadListener(message));
		}
		
	}
	/**
	 * Receives the upload result for a general send; on success the oid from the response drives
	 * the per-friend saving and sending.
	 */
	class UploadListener implements SendHelper.PublishListener {
		final ChatFragment fragment = ChatFragment.this;
		MessageDraft message;
		public UploadListener(MessageDraft message) {
			this.message = message;
		}
		@Override
		public void onSuccess(JSONObject json) {
			// optString yields "" when the response has no oid, and that empty value then goes
			// into every message.
			String oid = json.optString("oid");
			ImageSendThread sendImageTask = new ImageSendThread(oid, message, new SendProgressHandler(this));
			sendImageTask.start();
		}
		
		@Override
		public void onStart() {
			// The progress shown here is closed in onError; onFinish does nothing.
			showProgress("上传图片中…");
		}
		
		@Override
		public void onFinish() {
		}

		@Override
		public void onError(String msg) {
			showToast(msg);
			dismissProgress();
		}
	}
	/**
	 * Saves and sends an image message to each selected friend, reporting progress to the handler.
	 */
	private class ImageSendThread extends Thread {
		/**
		 * Holds the oid passed in by UploadListener, even though the field is named kid.
		 */
		private String kid;
		private MessageDraft message;
		private Handler handler;
		public ImageSendThread(String kid, MessageDraft message, Handler handler) {
			this.kid = kid;
			this.message = message;
			this.handler = handler;
		}
		@Override
		public void run() {
			// Runs off the main thread, reading selectedFriends and userInfo while it works, so
			// neither should be replaced during a send.
			for (int i = 0; i < selectedFriends.size(); i++) {
				FriendInfo friend = selectedFriends.get(i);
				ImageMessage image = null;
				LogUtils.logDebug(TAG, "psMessage.audioData=" +message.audioPath);
				// A draft with an audio path becomes an IMAGE_AUDIO message, and any other draft a
				// plain IMAGE message.
				if (!TextUtils.isEmpty(message.audioPath)) {
					image = new ImageAudioMessage(activity);
					((ImageAudioMessage)image).setAudioData(message.audioPath);
					image.setType(MessageType.IMAGE_AUDIO);
				}
				else {
					image = new ImageMessage(activity);
					image.setType(MessageType.IMAGE);
				}
				image.setOid(kid);
				// Each message id joins the oid and the friend's kid, so oid "x9" sent to friend
				// "a" gets the id "x9_a", one per recipient.
				image.setMessageId(kid + "_" + friend.kid);
				image.setAnonymous(message.anonymous);
				image.setImageData(message.imagePath);
				image.setSender(userInfo.kid);
				image.setReceiver(friend.kid);
				image.setCreateTime((new Date()).getTime());
				image.typeToClass(message.validTime);
				image.setUpdateTime((new Date()).getTime());
				image.setStatus(MessageStatus.SENDING);
				image.setSource(message.priority);
				// The message is stored as SENDING and its chat row is updated before the send
				// starts, so MessageSendCallback can later change that stored status.
				image.save();
				updateConversation(image, friend.kid);

				MessageSendCallback callback = new MessageSendCallback(image);
				if (image.getType() == MessageType.IMAGE) {
					messageSender.sendImage(image, callback);
				} else if (image.getType() == MessageType.IMAGE_AUDIO) {
					messageSender.sendImageAudio((ImageAudioMessage) image, callback);
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("index", i + 1);
				msg.setData(bundle);
				// One message per friend, with a 1-based index: three friends post indexes 1, 2
				// and 3 to the progress handler.
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * Persists the send outcome of a single message: success marks it SENTED and failure marks it
	 * FAILED, each written back with update.
	 */
	private class MessageSendCallback implements CommManager.SendCallback {
		private BaseMessage message;
		public MessageSendCallback(BaseMessage message) {
			this.message = message;
			// The context is set in the constructor, before the send starts, so update can run in
			// either callback.
			message.setContext(activity);
		}
		@Override
		public void onSuccess() {
			message.setStatus(MessageStatus.SENTED);
			message.update();
		}

		@Override
		public void onFailure() {
			message.setStatus(MessageStatus.FAILED);
			message.update();
		}
	}
	private void clearMessages() {
		
		// The count includes the notice badge row, so a list holding only that row still opens the
		// confirm dialog.
		if (adapter.getCount() == 0) {
			showToast("没有消息可清空");
		} else {
			DialogHelper dh = new DialogHelper(activity);
			dh.showOkCancelDialog("提醒", "你确定要清空所有消息吗？", new UpdateChatDialogClickListener(this), null);
			com.umeng.a.f.a(activity, "V4_Chat_More", "clear");
		}
	}
	private void openNewConversation() {
		Intent intent = new Intent();
		intent.setClass(activity, ChatNewConversationActivity.class);
		startActivityForResult(intent, 1);
		activity.overridePendingTransition(R.anim.push_up_in, R.anim.none);
		com.umeng.a.f.a(activity, "V4_Chat_More", "new");
	}
	/**
	 * Returns the stored chat for this kid, or a new READY chat with badge 0 built from the
	 * matching selected friend. When neither the store nor selectedFriends has the kid, the new
	 * Chat is returned with none of these fields set.
	 */
	private Chat findOrCreateConversation(String sender) {
		Chat chat = chatStore.getChat(sender);
		if (chat == null) {
			chat = new Chat();
			FriendInfo friend = null;
			for (int i = 0; i < selectedFriends.size(); i++) {
				FriendInfo item = selectedFriends.get(i);
				if (item.kid.equals(sender)) {
					friend = item;
					break;
				}
			}
			if (friend != null) {
				chat.setAvatar(friend.avatar);
				chat.setBadge(0);
				chat.setKid(sender);
				chat.setNickname(friend.nickname);
				chat.setStatus(Chat.ChatStatus.READY);
			}
		}
		return chat;
	}
	/**
	 * Creates or updates the chat of the message's receiver.
	 * @param message
	 * @param sender
	 */
	private void updateConversation(BaseMessage message, String sender) {
		// The chat is looked up by the message's receiver, so the sender parameter plays no part.
		// A chat id of 0 is treated as not yet stored, which leads to createChat instead of
		// updateChat.
		if (message != null) {
			String from = message.getReceiver(false);
			Chat chat = findOrCreateConversation(from);
			if (chat != null) {
				long id = chat.getId();
				chat.setMid(message.getId());
				chat.setUpdateTime(new Date().getTime());
				if (id == 0) {
					chatStore.createChat(chat);
				} else {
					chatStore.updateChat(chat);
				}
			}
		}
	}
	/**
	 * Handles sends to an outside share target, which always reads the first selected friend.
	 */
	private class OutsideSendListener implements SendHelper.PublishListener {
		private MessageDraft message;
		public OutsideSendListener(MessageDraft message) {
			this.message = message;
		}
		@Override
		public void onSuccess(JSONObject json) {
			LogUtils.logDebug(TAG, "json=" + json);
			FriendInfo friend = selectedFriends.get(0);
			String oid = json.optString("oid");
			ImageMessage image = null;
			if (!TextUtils.isEmpty(message.audioPath)) {
				image = new ImageAudioMessage(activity);
				((ImageAudioMessage)image).setAudioData(message.audioPath);
				image.setType(MessageType.IMAGE_AUDIO);
			}
			else {
				image = new ImageMessage(activity);
				image.setType(MessageType.IMAGE);
			}
			image.setOid(oid);
			// The outside send already happened, so the message is stored as SENTED at once, with
			// the returned oid used as both its oid and its message id.
			image.setMessageId(oid);
			image.setAnonymous(message.anonymous);
			image.setImageData(message.imagePath);
			image.setSender(userInfo.kid);
			image.setReceiver(friend.kid);
			image.setCreateTime((new Date()).getTime());
			image.typeToClass(message.validTime);
			image.setUpdateTime((new Date()).getTime());
			image.setStatus(MessageStatus.SENTED);
			image.setSource(message.priority);
			image.save();
			updateConversation(image, friend.kid);
		}
		
		@Override
		public void onStart() {
			showProgress("正在发送请稍候…");
		}
		
		@Override
		public void onFinish() {
			dismissProgress();
			// Clears the draft after the progress closes; a later onSuccess or onError on this
			// listener would need it again.
			message = null;
		}

		@Override
		public void onError(String msg) {
			showToast(msg);
			FriendInfo friend = selectedFriends.get(0);
			// A failure is saved locally only for a receiver whose kid does not start with "*".
			// The record gets the FAILED_UPLOAD status and, unlike the success path, no oid or
			// message id.
			if (!friend.kid.startsWith("*")) {
				ImageMessage image = null;
				if (!TextUtils.isEmpty(message.audioPath)) {
					image = new ImageAudioMessage(activity);
					((ImageAudioMessage)image).setAudioData(message.audioPath);
					image.setType(MessageType.IMAGE_AUDIO);
				}
				else {
					image = new ImageMessage(activity);
					image.setType(MessageType.IMAGE);
				}
				image.setAnonymous(message.anonymous);
				image.setImageData(message.imagePath);
				image.setSender(userInfo.kid);
				image.setReceiver(friend.kid);
				image.setCreateTime((new Date()).getTime());
				image.typeToClass(message.validTime);
				image.setUpdateTime((new Date()).getTime());
				image.setStatus(MessageStatus.FAILED_UPLOAD);
				image.setSource(message.priority);
				image.save();
				updateConversation(image, friend.kid);
			}
		}
	}
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtils.logDebug(TAG, "on item click:" + position);

			// Cancels the shown notification on every row click, before the row type is checked.
			NotificationHelper.cancelNotification();

			Timestamp item = adapter.getItem(position);
			// Chat rows open their conversation by kid and nickname, and the notice badge row
			// opens the notifications screen.
			if (item instanceof Chat) {
				Chat chat = (Chat)item;	
				String kid = chat.getKid();
				String nickname = chat.getNickname();
				Intent intent = new Intent(activity, ChatConversationActivity.class);
				intent.putExtra("kid", kid);
				intent.putExtra("nickname", nickname);
				ChatFragment.this.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,  R.anim.push_right_out);
			}
			if (item instanceof Badge) {
				IntentLauncher.openNotifications(getActivity());
			}
		}
	}
	public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		final ChatFragment fragment = ChatFragment.this;
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			DialogHelper dialogHelper = new DialogHelper(activity);
			Timestamp item = adapter.getItem(position);
			
			// Each row type gets its own confirm dialog: a chat passes its id, kid and object to
			// the delete listener, and the badge row passes itself.
			if (item instanceof Chat) {
				Chat chat = (Chat)item;
				Long conversationId = chat.getId();
				String kid = chat.getKid();
				chat.getNickname();
				dialogHelper.showOkCancelDialog("提醒", "是否删除该条会话记录？", new ConfirmDeleteDialogListener(this, conversationId, kid, chat), null);
			}			
			if (item instanceof Badge) {
				Badge badge = (Badge)item;
				dialogHelper.showOkCancelDialog("提醒", "是否删除该条记录？", new ConfirmTimeoutDialogListener(this, item, badge), null);
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}
	private class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Ids other than the three menu items do nothing, but the drawer is still dismissed
			// below.
			switch (v.getId()) {
			case R.id.chat_menu_new_conversation:
				openNewConversation();
				break;
			case R.id.chat_menu_group_send:
				onClickAvatar();
				com.umeng.a.f.a(activity, "V4_Chat_More", "groupsend");
				break;
			case R.id.chat_menu_clean:
				clearMessages();
				break;
			}
			drawerMenu.dismiss();
		}
	}
}

/*
 * Runs a one-to-one chat screen. It reads the partner kid and nickname from the launching intent
 * and loads the partner profile, building it locally for kids starting with "*" and fetching it
 * through FriendManager otherwise; only after that does it load the first page of stored messages
 * into ChatAdapter. Outgoing text, voice, image and video messages are saved locally as SENDING,
 * handed to CommManager or SendHelper, and have their status rewritten by callbacks. Two broadcast
 * receivers, registered in initFields and unregistered in onDestroy, append new messages and
 * refresh changed ones. The draft text, input mode and anonymous flag persist through ChatDraft,
 * and the Chat summary row is refreshed on load, on the user's own new messages and on destroy.
 */
package com.melvolix.poppy;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.ChatAdapter;
import com.melvolix.poppy.lib.BaseListActivity;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.StoragePaths;
import com.melvolix.poppy.lib.TextFormatter;
import com.melvolix.poppy.manager.ChatManager;
import com.melvolix.poppy.manager.CommManager;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.manager.SendHelper;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.Chat;
import com.melvolix.poppy.model.ChatDraft;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.FriendCache;
import com.melvolix.poppy.model.MessageDraft;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.account.message.AudioMessage;
import com.melvolix.poppy.account.message.BaseMessage;
import com.melvolix.poppy.account.message.ImageAudioMessage;
import com.melvolix.poppy.account.message.ImageMessage;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.MessageType;
import com.melvolix.poppy.account.message.TextMessage;
import com.melvolix.poppy.account.message.VideoMessage;
import com.melvolix.poppy.widget.ActionSheet;
import com.melvolix.poppy.widget.BubblePopup;
import com.melvolix.poppy.widget.ChatListView;
import com.melvolix.poppy.widget.ChatMessageAudio;
import com.melvolix.poppy.widget.DropDownPopup;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.poppy.widget.NLPullRefreshView;
import com.melvolix.poppy.widget.RecordButton;
import com.melvolix.poppy.widget.RecordStatusView;
import com.melvolix.poppy.widget.ResizeLayout;
import com.melvolix.poppy.widget.SmileyBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is both the list's scroll listener and the pull view's refresh listener. Scrolling
 * to the top row and stopping starts a refresh, and onRefresh then pages older messages in above
 * the current ones.
 */
public class ChatConversationActivity extends BaseListActivity
        implements OnScrollListener, NLPullRefreshView.RefreshListener {
    /** 界面是否处于暂停状态 */
    public static boolean isPaused;

    /**
     * 当前所处在的聊天会话
     */
    public static String currentKid = null;

    EditText inputText;
    ImageButton switchButton;
    ImageButton switchVoiceButton;
    TextView chatTipsLabel;
    Button sendButton;
    BubblePopup toolsBox;
    SmileyBox smileyBox;
    NLPullRefreshView pullRefreshView;

    private Handler handler;
    private ResizeLayout rootView;
    private ChatListView listView;
    private ChatAdapter adapter;
    private ImageView spaceCoverImage;
    private TextView titleNickname;
    private LinearLayout titleLayout;
    private ViewGroup navigationBar;
    private ImageButton smileyIcon;
    private RecordButton recordButton;
    private RecordStatusView recordStatusView;
    private ViewGroup bottomLayout;
    private ViewGroup voiceBottomLayout;
    private ViewGroup outBottomLayout;
    private Button cameraOutShotButton;
    private ImageButton cameraShotButton;
    private ImageButton moreButton;
    private ImageView genderImage;
    private LetterStageView letterStage;

    private UserManager chatSession;
    private CommManager messageSender;
    private ChatManager conversationDb;
    private MessageNewReceiver newMessageReceiver;
    private MessageUpdateReceiver updateMessageReceiver;
    /**
     * Draft store keyed by friendKid. It holds the input text, the input type and the anonymous
     * flag, and is saved in toggleAnonymous and onDestroy.
     */
    private ChatDraft chatState;
    /**
     * Chat summary row for this partner. It is null until prepareConversation finds or builds one,
     * and BlacklistCallback sets it back to null.
     */
    private Chat conversation;
    FriendManager friendApi;
    FriendInfo friend;
    private UserInfo userInfo;
    /**
     * Raw kid from the intent. A leading "#" marks an anonymous chat; a leading "*" marks a
     * special page with no profile lookup, no drawer menu and no gender icon. Many branches below
     * test these two prefixes.
     */
    String friendKid;
    private DropDownPopup drawerMenu;

    /** 消息分页加载 **/
    private int messageOffset = 0;
    /**
     * Cached by onScroll so that onScrollStateChanged can tell whether row 0 is at the top.
     */
    private int firstVisibleItem = 0;
    /**
     * Becomes true once a page load returns zero rows. From then on pull-to-refresh loads nothing.
     */
    private boolean noMoreHistory = false;
    /**
     * Decides how MessageNewReceiver places incoming rows. 0 buffers them in pendingMessages until
     * refreshMessages runs; 1 or 3 appends them at once. Any other value keeps them out of the
     * list, while the Chat row is still updated.
     */
    public int listMode = 1;
    private ArrayList<BaseMessage> pendingMessages;

    boolean smileyShowing = false;

    /** 匿名对话 **/
    boolean anonymous = false;
    /**
     * True when the partner kid starts with "#". Every outgoing message built in this class copies
     * it as the reply-anonymous flag.
     */
    private boolean anonymousKid = false;
    /**
     * Starts as the intent extra and is replaced by the loaded profile's nickname in
     * FriendLoadCallback.
     */
    private String nickname;
    TextView relationsText;
    ImageView relationsIcon;
    TextView anonymousText;
    ImageView anonymousIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversation_layout);

        // initFields must run before initViews, because initViews reads adapter, chatState and
        // userInfo. loadFriend runs last because both of its paths end in loadMessages, which
        // touches views that initViews has bound.
        Intent intent = this.getIntent();
        this.friendKid = intent.getStringExtra("kid");
        this.nickname = intent.getStringExtra("nickname");
        String info = intent.getStringExtra("info");
        // Only the exact extra value "delSendList" clears the notification senders; any other
        // value, or none, leaves them alone.
        if ("delSendList".equals(info)) {
            CommManager.clearNotificationSenders();
        }

        LogUtils.logDebug(className, "friend kid:" + friendKid
                + ", nickname:" + nickname);

        ScreenUtils.initWindow(this);
        initFields();
        initViews();
        loadFriend();
    }

    private void initFields() {
        // friendKid must be non-null here. Every later prefix test also depends on the "kid" extra
        // being present.
        this.anonymousKid = friendKid.startsWith("#");
        this.handler = new Handler();
        this.chatSession = new UserManager(this);
        this.friendApi = new FriendManager(this);
        this.userInfo = chatSession.getProfile();
        this.messageSender = CommManager.getInstance(this);
        this.conversationDb = new ChatManager(this);
        this.newMessageReceiver = new MessageNewReceiver();
        // Both receivers are registered here and unregistered in onDestroy. The two must stay
        // paired, because unregisterReceiver throws for a receiver that was never registered.
        this.registerReceiver(newMessageReceiver,
                new IntentFilter("com.melvolix.poppy.NEW_MESSAGE_ACTION"));
        this.updateMessageReceiver = new MessageUpdateReceiver();
        this.registerReceiver(updateMessageReceiver,
                new IntentFilter("com.melvolix.poppy.UPDATE_MESSAGE_ACTION"));
        this.adapter = new ChatAdapter(this);
        this.chatState = new ChatDraft(this, friendKid);
        this.pendingMessages = new ArrayList<BaseMessage>();
    }

    /**
     * Call this only after friend is set: by loadFriend for "*" kids, or by FriendLoadCallback
     * otherwise. It reads friend.gender, and prepareConversation needs friend before it will build
     * a Chat. Gender 1 and 0 each pick an icon; any other value, such as the -1 given to "*"
     * chats, hides it.
     */
    private void loadMessages() {
        if (friend.gender == 1) {
            genderImage.setVisibility(View.VISIBLE);
            genderImage.setImageResource(R.drawable.general_icon_male_white);
        } else if (friend.gender == 0) {
            genderImage.setVisibility(View.VISIBLE);
            genderImage.setImageResource(R.drawable.general_icon_female_white);
        } else {
            genderImage.setVisibility(View.GONE);
        }
        // Runs after the gender switch and overrides it, so "#" and "*" chats never show a gender
        // icon.
        if (friendKid.startsWith("#") || friendKid.startsWith("*")) {
            genderImage.setVisibility(View.GONE);
        }
        // Overdue messages are purged before the page load, so the load cannot return them. If any
        // were removed, the tip label shows and a runnable is posted 6 seconds later.
        int deleted = BaseMessage.deleteOverdue(friendKid);
        if (deleted > 0) {
            chatTipsLabel.setVisibility(View.VISIBLE);
            handler.postDelayed(new ChatAnimationRunnable(this), 6 * 1000);
        } else {
            chatTipsLabel.setVisibility(View.GONE);
        }
        // 列表显示
        ArrayList<BaseMessage> messages =
                BaseMessage.loadMessages(friendKid, this.messageOffset);
        // The first page starts at offset 0, and the offset then advances by the rows returned.
        // For example, if 20 rows come back the offset becomes 20, and onRefresh starts the next
        // older page there.
        this.messageOffset += messages.size();
        adapter.replaceAll(messages);
        // prepareConversation also stores the Chat in the conversation field, and the updateChat
        // call below writes that field.
        adapter.setConversation(this.prepareConversation());
        // 更新会话
        conversationDb.updateChat(this.conversation);
        scrollToBottom();
        // 判断是否还有聊天数据
        if (messages.size() == 0) {
            this.noMoreHistory = true;
        }
    }

    /**
     * Finds the stored Chat for friendKid, or builds a NEW one from the profile with badge 0. An
     * existing Chat gets its relation and unread badge refreshed. With no friend or an empty kid,
     * it returns whatever the field already holds, which may be null.
     */
    private Chat prepareConversation() {
        if (this.friend != null
                && !"".equals(this.friendKid)) {
            conversation = conversationDb.getChat(this.friendKid);
            if (conversation == null) {
                conversation = new Chat();
                conversation.setAvatar(friend.avatar);
                conversation.setBadge(0);
                conversation.setKid(this.friendKid);
                conversation.setNickname(this.friend.nickname);
                conversation.setRelation(this.friend.relation);
                conversation.setStatus(Chat.ChatStatus.NEW);
            } else {
                conversation.setRelation(this.friend.relation);
                int unreadCount = BaseMessage.countUnread(friendKid);
                conversation.setBadge(unreadCount);
            }
        }
        return conversation;
    }

    private void initViews() {
        navigationBar = (ViewGroup) findViewById(R.id.navigation_bar);
        rootView = (ResizeLayout) findViewById(R.id.root_view);
        titleNickname = (TextView) findViewById(R.id.chat_title_nickname);
        titleLayout = (LinearLayout) findViewById(R.id.chat_title_ll);
        genderImage = (ImageView) findViewById(R.id.gender_image);
        titleNickname.setText(nickname);
        // Only ordinary kids get a clickable title. "#" and "*" chats hide the gender icon
        // instead.
        if (!friendKid.startsWith("#") && !friendKid.startsWith("*")) {
            titleLayout.setOnClickListener(new ChatViewClickListener(this));
        } else {
            genderImage.setVisibility(View.GONE);
        }
        listView = (ChatListView) this.getListView();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // Below API 11 the list also gets TouchScrollListener, which reports FLING and then IDLE
        // whenever a touch ends. That drives the same top-of-list check as real scroll events.
        if (Build.VERSION.SDK_INT < 11) {
            listView.setOnTouchListener(new TouchScrollListener(this));
        }
        pullRefreshView = (NLPullRefreshView) findViewById(R.id.pull_refresh);
        pullRefreshView.setRefreshListener(this);
        // The adapter is still empty here, so the selected index is -1. The list is scrolled again
        // once loadMessages fills it.
        scrollToBottom();
        letterStage = new LetterStageView(this, LetterStageView.StageStyle.NORMAL);
        rootView.addView(letterStage);
        chatTipsLabel = (TextView) findViewById(R.id.chat_tips_label);
        spaceCoverImage = (ImageView) findViewById(R.id.space_cover_image);
        moreButton = (ImageButton) findViewById(R.id.nav_more_btn);
        outBottomLayout = (ViewGroup) findViewById(R.id.chat_out_bottom_ll);
        bottomLayout = (ViewGroup) findViewById(R.id.chat_bottom_ll);
        voiceBottomLayout = (ViewGroup) findViewById(R.id.chat_bottom_voice);
        // "*" chats lose the more button and never build a drawer menu. Only the single kid
        // compared below keeps the normal input bar; every other "*" kid gets the single
        // outside-send button.
        if (friendKid.startsWith("*")) {
            moreButton.setVisibility(View.GONE);
            if (friendKid.equals("*A00000000000")) {
                bottomLayout.setVisibility(View.VISIBLE);
                outBottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                outBottomLayout.setVisibility(View.VISIBLE);
            }
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            outBottomLayout.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            initMenu();
        }
        cameraShotButton = (ImageButton) findViewById(R.id.chat_camera_shot);
        switchButton = (ImageButton) findViewById(R.id.chat_switch_btn);
        switchVoiceButton = (ImageButton) findViewById(R.id.chat_switch_voice_btn);
        ToolsClickListener toolsClickListener = new ToolsClickListener();
        switchButton.setOnClickListener(toolsClickListener);
        switchVoiceButton.setOnClickListener(toolsClickListener);
        toolsBox = new BubblePopup(this, R.layout.activity_chat_conversation_toolsbox);
        toolsBox.setListener(new ExpandArrowListener(this));
        smileyIcon = (ImageButton) findViewById(R.id.chat_smiley_icon);
        recordButton = (RecordButton) findViewById(R.id.chat_record_audio_btn);
        recordStatusView = (RecordStatusView) findViewById(R.id.chat_recored_status_view);
        recordButton.setStatusView(recordStatusView);
        recordButton.setOnRecordListener(new AudioRecordListener());
        cameraOutShotButton = (Button) findViewById(R.id.chat_cameraout_shot);
        // The outside-send label uses the nickname from the intent, because the profile has not
        // loaded yet.
        cameraOutShotButton.setText(String.format(getString(R.string.message_send_to), nickname));
        inputText = (EditText) findViewById(R.id.chat_inputtext);
        ImageButton keyboardButton = (ImageButton) findViewById(R.id.chat_keyboard_btn);
        sendButton = (Button) findViewById(R.id.chat_send_btn);
        // 按钮事件监听
        ActionClickListener clickListener = new ActionClickListener();
        moreButton.setOnClickListener(clickListener);
        cameraShotButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        cameraOutShotButton.setOnClickListener(clickListener);
        smileyIcon.setOnClickListener(clickListener);
        keyboardButton.setOnClickListener(clickListener);
        toolsBox.setChildClickListener(R.id.chat_tools_voice, clickListener);
        toolsBox.setChildClickListener(R.id.chat_tools_camera, clickListener);
        // 输入框
        inputText.addTextChangedListener(new InputTextWatcher(this));
        // Typed text is capped at 100 characters.
        inputText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(100)
        });
        // emoji 表情
        final TextFormatter textFormatter = TextFormatter.getInstance(this);
        smileyBox = (SmileyBox) findViewById(R.id.smileyView);
        smileyBox.setVisibility(View.GONE);
        smileyBox.setOnSmileyItemClickListener(new EmojiInsertListener(this, textFormatter));
        // 键盘监听
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        // ChatHandler handles only message 2, which hides the keyboard and closes the smiley and
        // tools panels.
        listView.setInputHandler(new ChatHandler());
        rootView.setSizeChangeListener(new KeyboardResizeListener(this));
        // 显示草稿
        if (chatState.getInputType() == ChatDraft.InputType.AUDIO) {
            // Draft restore: an AUDIO draft reopens in voice mode with the text box left empty.
            // Otherwise the saved text goes back through TextFormatter so its emoji render.
            bottomLayout.setVisibility(View.GONE);
            voiceBottomLayout.setVisibility(View.VISIBLE);
        } else {
            inputText.setText(textFormatter.formatText(chatState.getText()));
        }
        // The anonymous flag is restored only for ordinary kids; "#" and "*" chats keep the
        // default false.
        if (!friendKid.startsWith("#") && !friendKid.startsWith("*")) {
            anonymous = chatState.isAnonymous();
            updateTitle();
        }
        // 个人封面
        ImageLoader.getInstance().displayImageWithPlaceholder(
                this, userInfo.spaceCoverUrl,
                spaceCoverImage, R.drawable.space_bg_cover_default);
    }

    /**
     * Writes the mode into the window's attribute object and reapplies it with setAttributes so
     * that it takes effect. The screen switches between ADJUST_RESIZE while the keyboard is shown
     * and ADJUST_NOTHING while the smiley panel is open.
     */
    void setSoftInputMode(int mode) {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        getWindow().getAttributes().softInputMode = mode;
        this.getWindow().setAttributes(params);
    }

    /**
     * Closes the input panels: it hides the smiley box, unselects its icon and dismisses the tools
     * popup. Back press, voice mode and ChatHandler all call it.
     */
    public void cancelNotificationIfNeeded() {
        smileyBox.setVisibility(View.GONE);
        smileyIcon.setSelected(false);
        toolsBox.dismiss();
    }

    /**
     * The keyboard and the smiley panel are never shown together. Showing the keyboard hides the
     * panel and restores resize mode, so the layout shrinks above the keyboard.
     */
    final void onKeyboardShow() {
        LogUtils.logDebug(className, "on keyboard show");
        smileyIcon.setSelected(false);
        smileyBox.setVisibility(View.GONE);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        toolsBox.dismiss();
    }

    final void onKeyboardHide() {
        LogUtils.logDebug(className, "on keyboard hide");
        toolsBox.dismiss();
    }

    /**
     * "*" kids get a local FriendInfo with gender -1 and load messages at once. Other kids go
     * through FriendManager and reach loadMessages only from FriendLoadCallback.onSuccess, so a
     * failed lookup leaves the list empty.
     */
    private void loadFriend() {
        if (this.friendKid.startsWith("*")) {
            this.friend = new FriendInfo();
            this.friend.kid = friendKid;
            this.friend.nickname = nickname;
            this.friend.gender = -1;
            loadMessages();
        } else if (this.friendKid.startsWith("#")) {
            // "#" kids are resolved with ChatManager.stripTempKid before the lookup. The field
            // friendKid keeps the "#" form used for messages and drafts.
            String friendKid = ChatManager.stripTempKid(this.friendKid);
            friendApi.getFriendInfo(friendKid, new FriendLoadCallback());
        } else {
            friendApi.getFriendInfo(friendKid, new FriendLoadCallback());
        }
    }

    public LetterStageView getLoadingView() {
        return letterStage;
    }

    /**
     * Selects the last row. With an empty adapter the index is -1.
     */
    final void scrollToBottom() {
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * "#" chats get a menu with two items, clear and report. Ordinary chats get six items and keep
     * references to the relation and anonymous item views for NavDrawerListener. "*" chats never
     * reach this method, so their drawerMenu stays null.
     */
    private void initMenu() {
        if (friendKid.startsWith("#")) { // 匿名聊天显示菜单
            drawerMenu = new DropDownPopup(this, R.layout.drawer_chat_conversation_anonymous);
            MenuClickListener clickListener = new MenuClickListener();
            drawerMenu.setOnItemClickListener(R.id.chat_menu_clean_all, clickListener);
            drawerMenu.setOnItemClickListener(R.id.chat_menu_accusation, clickListener);
        } else { // 普通聊天显示菜单
            drawerMenu = new DropDownPopup(this, R.layout.drawer_chat_conversation);
            relationsText = (TextView) drawerMenu.findItemView(R.id.chat_menu_relations_text);
            relationsIcon = (ImageView) drawerMenu.findItemView(R.id.chat_menu_relations_icon);
            anonymousText = (TextView) drawerMenu.findItemView(R.id.chat_menu_anonymous_text);
            anonymousIcon = (ImageView) drawerMenu.findItemView(R.id.chat_menu_anonymous_icon);
            drawerMenu.setCallback(new NavDrawerListener(this));
            MenuClickListener clickListener = new MenuClickListener();
            drawerMenu.setOnItemClickListener(R.id.chat_menu_space, clickListener);
            drawerMenu.setOnItemClickListener(R.id.chat_menu_relations, clickListener);
            drawerMenu.setOnItemClickListener(R.id.chat_menu_anonymous, clickListener);
            drawerMenu.setOnItemClickListener(R.id.chat_menu_clean_all, clickListener);
            drawerMenu.setOnItemClickListener(R.id.chat_menu_blacklist, clickListener);
            drawerMenu.setOnItemClickListener(R.id.chat_menu_accusation, clickListener);
        }
    }

    /**
     * drawerMenu is null for "*" chats, so both callers avoid them: onKeyUp checks the prefix, and
     * the more button is hidden for "*" kids.
     */
    private void toggleDrawer() {
        if (drawerMenu.showing) {
            drawerMenu.dismiss();
        } else {
            drawerMenu.show(findViewById(R.id.navigation_bar));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(className, "onDestroy.....");
        // 保存草稿
        chatState.setText(inputText.getText().toString());
        chatState.save();
        currentKid = null;
        // 更新会话
        prepareConversation();
        if (conversation != null) {
            if (conversation.getStatus() != Chat.ChatStatus.NEW) {
                if (friend != null) {
                    conversation.setRelation(friend.relation);
                }
                conversationDb.updateChat(conversation);
            }
        }
        // Removes the two receivers registered in initFields before the adapter is emptied.
        unregisterReceiver(newMessageReceiver);
        unregisterReceiver(updateMessageReceiver);
        adapter.clear();
        ChatMessageAudio.stopPlaying();
    }

    /**
     * Closing the panel toggles the keyboard back, refocuses the input and posts a runnable 100 ms
     * later. Opening it switches to ADJUST_NOTHING so the keyboard leaving does not resize the
     * layout, fades the panel in from alpha 0 on API 11 and later, and posts runnables at 100 ms
     * and 500 ms.
     */
    private void toggleSmiley() {
        toolsBox.dismiss();
        if (smileyIcon.isSelected()) {
            smileyShowing = false;
            smileyIcon.setSelected(false);
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            inputText.requestFocus();
            handler.postDelayed(new ChatHideRunnable(this), 100);
        } else {
            smileyShowing = true;
            smileyIcon.setSelected(true);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            smileyBox.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 11) {
                smileyBox.setAlpha(0.0f);
            }
            handler.postDelayed(new ChatAlphaResetRunnable(this), 100);
            handler.postDelayed(new ChatDelayedResetRunnable(this), 500);
        }
    }

    /**
     * true shows the text bar, focuses it and toggles the keyboard; false hides the keyboard and
     * panels and shows the voice bar. Either way the choice is recorded in chatState, so the next
     * visit opens in the same mode.
     */
    private void switchInputMode(boolean isText) {
        if (isText) {
            bottomLayout.setVisibility(View.VISIBLE);
            voiceBottomLayout.setVisibility(View.GONE);
            toolsBox.dismiss();
            inputText.requestFocus();
            showKeyboard();
            chatState.setInputType(ChatDraft.InputType.TEXT);
        } else {
            hideKeyboard();
            cancelNotificationIfNeeded();
            bottomLayout.setVisibility(View.GONE);
            voiceBottomLayout.setVisibility(View.VISIBLE);
            chatState.setInputType(ChatDraft.InputType.AUDIO);
        }
    }

    /**
     * The keyboard is hidden first so the action sheet is not covered. Each of the four items has
     * its own listener.
     */
    private void showCameraMenu() {
        hideKeyboard();
        ActionSheet actionSheet = new ActionSheet(this, rootView);
        actionSheet.setTitle(getString(R.string.message_send_imagemes));
        actionSheet.addItem(getString(R.string.hall_camera_button_alert_video),
                new RecordVideoClickListener(this));
        actionSheet.addItem(getString(R.string.menu_button_alert_camera),
                new CameraClickListener(this));
        actionSheet.addItem(getString(R.string.menu_button_alert_album),
                new AlbumClickListener(this));
        actionSheet.addItem(getString(R.string.menu_button_alert_newboard),
                new DrawClickListener(this));
        actionSheet.show();
    }

    /**
     * Flips the flag, retitles the screen and saves the draft immediately instead of waiting for
     * onDestroy.
     */
    public void toggleAnonymous() {
        anonymous = !anonymous;
        updateTitle();
        chatState.setAnonymous(anonymous);
        chatState.save();
    }

    /**
     * Anonymous mode appends a marker to the title and swaps the navigation bar background;
     * turning it off restores both.
     */
    private void updateTitle() {
        if (anonymous) {
            titleNickname.setText(nickname + "(匿名)");
            navigationBar.setBackgroundResource(
                    R.drawable.general_img_bg_navigationbar_anonymous);
        } else {
            titleNickname.setText(nickname);
            navigationBar.setBackgroundResource(R.drawable.top_bg);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        // The menu key toggles the drawer, except in "*" chats, where no drawer exists. Any key
        // not consumed here falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!friendKid.startsWith("*")) {
                toggleDrawer();
                isConsumed = true;
            }
        }
        if (!isConsumed) {
            isConsumed = super.onKeyUp(keyCode, event);
        }
        return isConsumed;
    }

    @Override
    public void onBackPressed() {
        // The chat temp directory is deleted on every back press, even when the press only closes
        // the drawer or the smiley panel. Back then closes the drawer first, then the smiley
        // panel, and only after that leaves the screen.
        StoragePaths.deleteRecursively(StoragePaths.chatDir);
        if (drawerMenu != null && drawerMenu.showing) {
            drawerMenu.dismiss();
        } else if (smileyIcon != null && smileyIcon.isSelected()) {
            cancelNotificationIfNeeded();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored. Result code 800 carries a "videoPath" string and 200 a
        // serialized MessageDraft under "sendMessage"; any other code does nothing.
        if (data != null) {
            Bundle bundle = data.getExtras();
            switch (resultCode) {
            case 800:
                sendVideo(bundle.getString("videoPath"));
                break;
            case 200:
                sendMedia((MessageDraft) bundle.getSerializable("sendMessage"));
                break;
            }
        }
    }

    private void sendMedia(MessageDraft sendMsg) {
        // The draft's own anonymous flag is kept and OR-ed with the screen's, so either one makes
        // the message anonymous.
        sendMsg.anonymous = sendMsg.anonymous || anonymous;
        // "*" kids are routed by exact kid to one of five targets. The first four use
        // ImageSendDoneCallback, which stores the message only after the upload succeeds. The last
        // target and all ordinary kids use ImageSendCallback, which stores the message before
        // upload and then delivers it through CommManager. A "*" kid matching none of these sends
        // nothing.
        if (friendKid.startsWith("*")) {
            String pageName = friend.kid;
            if (pageName.equals("*WEIXIN")) {
                SendHelper.sendToSession(this, sendMsg,
                        new ImageSendDoneCallback(sendMsg));
            } else if (pageName.equals("*WEIXIN_TIMELINE")) {
                SendHelper.sendToTimeline(this, sendMsg,
                        new ImageSendDoneCallback(sendMsg));
            } else if (pageName.equals("*QQ")) {
                SendHelper.sendToQq(this, sendMsg,
                        new ImageSendDoneCallback(sendMsg));
            } else if (pageName.equals("*WEIBO")) {
                SendHelper.sendToWeibo(this, sendMsg,
                        new ImageSendDoneCallback(sendMsg));
            } else if (pageName.equals("*A00000000000")) {
                SendHelper.sendMessage(this, pageName,
                       sendMsg, new ImageSendCallback(sendMsg));
            }
        } else {
            SendHelper.sendMessage(this, friend.kid,
                    sendMsg, new ImageSendCallback(sendMsg));
        }
    }

    private void sendVideo(String videoPath) {
        // "*" chats send video through sendVideoOutsite with no recipient kid. Other chats send it
        // to the friend.
        if (friendKid.startsWith("*")) {
            SendHelper.sendVideoOutsite(this, videoPath,
                    new VideoSendCallback(videoPath), null);
        } else {
            SendHelper.sendVideo(this, friend.kid,
                    videoPath, new VideoSendCallback(videoPath));
        }
    }

    private void sendText() {
        LogUtils.logDebug(className, "onClickChatSendButton");
        String text = this.inputText.getText().toString();
        // Whitespace-only input is ignored and stays in the box.
        if (text.trim().length() != 0) {
            TextMessage textMessage = new TextMessage(this);
            textMessage.setSender(userInfo.kid);
            textMessage.setReceiver(this.friendKid);
            textMessage.setText(text);
            textMessage.setType(MessageType.TEXT);
            // The id is generated from the sender kid. The message is saved as SENDING before the
            // network send, so a local row exists before SendMessageCallback reports the result.
            textMessage.setMessageId(BaseMessage.generateMessageId(userInfo.kid));
            textMessage.setStatus(MessageStatus.SENDING);
            textMessage.setCreateTime(new Date().getTime());
            textMessage.setUpdateTime(new Date().getTime());
            textMessage.setAnonymous(anonymous);
            textMessage.setReplyAnonymous(anonymousKid);
            textMessage.save();
            LogUtils.logDebug(className, "textMessage:" + textMessage.toString());
            com.umeng.a.f.a(this.getApplicationContext(), "V4_Chat_Conversation_Text");
            // The box is cleared before sending, so the draft saved in onDestroy does not still
            // hold this text. A runnable is posted on the input view 200 ms later.
            this.inputText.setText("");
            messageSender.sendMessage(textMessage, new SendMessageCallback(this, textMessage));
            this.inputText.postDelayed(new ChatRefreshRunnable(this), 200);
        }
    }

    /**
     * Needs a focused view with a window token; without one it does nothing.
     */
    final void hideKeyboard() {
        if (this.getCurrentFocus() != null
                && this.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * toggleSoftInput flips the current keyboard state, so if the keyboard is already up this call
     * hides it.
     */
    private void showKeyboard() {
        LogUtils.logDebug(className, "show keyboard");
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * When the profile has not loaded, a minimal FriendInfo is built from the kid and nickname so
     * the space can still open. It is kept in the friend field afterwards.
     */
    final void openSpace() {
        if (friend == null) {
            friend = new FriendInfo();
            friend.kid = friendKid;
            friend.nickname = nickname;
        }
        IntentLauncher.openFriendSpace(this, friend);
    }

    /**
     * Relation 2 or 4 leads to an unfollow call; 1, 3 or any other value leads to a follow call.
     * FollowCallback then replaces friend with the returned profile.
     */
    private void toggleFollow() {
        if (this.friend != null) {
            LogUtils.logDebug(className, "mFriend:" + friend.toString());
            if (friend.relation == 1 || friend.relation == 3) {
                friendApi.follow(friend.kid, new FollowCallback());
                com.umeng.a.f.a(getApplicationContext(), "V4_Chat_Conversation_More", "follow");
            } else if (friend.relation == 2 || friend.relation == 4) {
                friendApi.unfollow(friend.kid, new FollowCallback());
                com.umeng.a.f.a(getApplicationContext(), "V4_Chat_Conversation_More", "unfollow");
            } else {
                friendApi.follow(friend.kid, new FollowCallback());
                com.umeng.a.f.a(getApplicationContext(), "V4_Chat_Conversation_More", "follow");
            }
        }
    }

    /**
     * Deletes the stored messages, empties the list and resets messageOffset to 0, so the next
     * page load starts again from the newest message.
     */
    private void clearConversation() {
        if (this.friend != null) {
            BaseMessage.deleteConversation(friend.kid, userInfo.kid);
            adapter.clear();
            messageOffset = 0;
        }
    }

    /**
     * Only asks for confirmation here. The OK action is taken by AddBlackDialogListener.
     */
    private void blacklistFriend() {
        if (this.friend != null) {
            LogUtils.logDebug(className, "mFriend:" + friend.toString());
            new DialogHelper(this).showOkCancelDialog(
                    getString(R.string.dialog_title_notify),
                    getString(R.string.friends_alert_addblack_friend),
                    new AddBlackDialogListener(this), null);
        }
    }

    private void accuseFriend() {
        if (this.friend != null) {
            LogUtils.logDebug(className, "mFriend:" + friend.toString());
            new DialogHelper(this).showOkCancelDialog(
                    getString(R.string.dialog_title_notify),
                    getString(R.string.friends_alert_accusation),
                    new AccusationDialogListener(this), null);
        }
    }

    /**
     * Flushes the messages buffered while listMode was 0. It appends them and advances
     * messageOffset by their count, so older-page loads skip them, then scrolls down and empties
     * the buffer so none is added twice.
     */
    public void refreshMessages() {
        adapter.addAll(pendingMessages);
        messageOffset += pendingMessages.size();
        scrollToBottom();
        pendingMessages.clear();
    }

    /* _________________________ Lifecycle Override __________________________ */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        ChatMessageAudio.stopPlaying();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Starts CoreService whenever isServiceRunning does not find it among the running
        // services.
        if (!isServiceRunning(this, "com.melvolix.poppy.CoreService")) {
            LogUtils.logDebug(className, className + "[onResume] ...  coreServie is stop...!");
            Intent intent = new Intent(this, CoreService.class);
            startService(intent);
            LogUtils.logDebug(className, className + "[onResume] ...  coreServie is restart...!");
        } else {
            LogUtils.logDebug(className, className + "[onResume] ...  coreServie is running...!");
        }
    }

    /**
     * Matches the given class name against at most 30 running services reported by
     * ActivityManager. A service beyond that count is reported as not running.
     */
    static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList =
                activityManager.getRunningServices(30);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceName.equals(serviceList.get(i).service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    /* ___________________ NLPullRefreshView.RefreshListener __________________ */
    @Override
    public void onRefresh(NLPullRefreshView view) {
        // The older page is loaded from messageOffset and inserted at the top. For example, with
        // 20 rows shown and 15 older ones found, the offset becomes 35, and selecting row 15 keeps
        // the previous top row in view. An empty page marks history as exhausted and disables the
        // pull view.
        if (!noMoreHistory) {
            ArrayList<BaseMessage> messages =
                    BaseMessage.loadMessages(friendKid, messageOffset);
            messageOffset += messages.size();
            adapter.addAllAt(0, messages);
            if (messages.size() == 0) {
                noMoreHistory = true;
                pullRefreshView.setEnable(false);
            } else {
                listView.setSelection(messages.size());
            }
            pullRefreshView.finishRefresh();
        } else {
            // Once history is exhausted nothing is loaded; a runnable is posted on the pull view
            // 100 ms later instead.
            view.postDelayed(new ChatTaskRunnable(this), 100);
        }
    }

    /* __________________ Views.OnTouchListener & OnScrollListener _____________________ */
    private class TouchScrollListener implements View.OnTouchListener {

        /**
         * Receives the synthetic scroll-state changes; the activity passes itself.
         */
        private OnScrollListener scrollListener;

        public TouchScrollListener(OnScrollListener scrollListener) {
            this.scrollListener = scrollListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogUtils.logDebug(className, "FingerTracker onTouch");
            int action = event.getAction();
            boolean fingerUp = false;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                fingerUp = true;
            }
            if (fingerUp) {
                LogUtils.logDebug(className, "FingerTracker action up");
                // FLING and then IDLE are reported on finger up or cancel, so the IDLE branch of
                // onScrollStateChanged runs after every touch ends.
                scrollListener.onScrollStateChanged((AbsListView) v, OnScrollListener.SCROLL_STATE_FLING);
                scrollListener.onScrollStateChanged((AbsListView) v, OnScrollListener.SCROLL_STATE_IDLE);
            }
            // Returning false leaves the touch to the list's own scrolling.
            return false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto-refresh: when scrolling stops with row 0 first visible and history remaining, the
        // pull view starts a refresh.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (firstVisibleItem == 0 && !noMoreHistory) {
                LogUtils.logDebug(className, "FingerTracker start refresh");
                pullRefreshView.startRefresh();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    /* ___________________ ImageSendCallback __________________ */
    private class ImageSendCallback implements SendHelper.PublishListener {

        /**
         * Created in onStart and null until then, so onSuccess and onError depend on onStart
         * having run first.
         */
        private ImageMessage message;
        private MessageDraft sendMessage;

        public ImageSendCallback(MessageDraft sendMessage) {
            this.sendMessage = sendMessage;
        }
        /**
         * A draft with an audio path becomes an image-with-audio message; otherwise it becomes a
         * plain image. The message is saved as SENDING before the upload. The draft reference is
         * then dropped, so a second onStart call would find it null.
         */
        @Override
        public void onStart() {
            if (!TextUtils.isEmpty(sendMessage.audioPath)) {
                message = new ImageAudioMessage(ChatConversationActivity.this);
                ((ImageAudioMessage)message).setAudioData(sendMessage.audioPath);
                message.setType(MessageType.IMAGE_AUDIO);
            } else {
                message = new ImageMessage(ChatConversationActivity.this);
                message.setType(MessageType.IMAGE);
            }
            message.setAnonymous(sendMessage.anonymous);
            message.setReplyAnonymous(anonymousKid);
            message.setImageData(sendMessage.imagePath);
            message.setSender(userInfo.kid);
            message.setReceiver(friendKid);
            message.setCreateTime(new Date().getTime());
            message.typeToClass(sendMessage.validTime);
            message.setUpdateTime(new Date().getTime());
            message.setStatus(MessageStatus.SENDING);
            message.setSource(sendMessage.priority);
            message.save();
            sendMessage = null;
        }

        /**
         * The upload result supplies the oid, and the message id becomes oid + "_" + friendKid;
         * for example, oid "a1" with kid "k9" gives "a1_k9". The message is then delivered through
         * CommManager, and SendStatusCallback records the outcome.
         */
        @Override
        public void onSuccess(JSONObject imageResult) {
            String oid = imageResult.optString("oid");
            message.setOid(oid);
            message.setMessageId(oid + "_" + friendKid);
            message.update();
            SendStatusCallback callback = new SendStatusCallback(message);
            // The IMAGE_AUDIO branch casts so the call is typed with ImageAudioMessage. A message
            // of any other type is updated but not sent.
            if (message.getType() == MessageType.IMAGE) {
                messageSender.sendMessage(message, callback);
            } else if (message.getType() == MessageType.IMAGE_AUDIO) {
                messageSender.sendMessage((ImageAudioMessage)message, callback);
            }
        }

        /**
         * An upload failure is stored as FAILED_UPLOAD, which is distinct from the FAILED status
         * SendStatusCallback sets when delivery fails.
         */
        @Override
        public void onError(String errorInfo) {
            showToast(errorInfo);
            message.setStatus(MessageStatus.FAILED_UPLOAD);
            message.update();
        }

        @Override
        public void onFinish() {
        }
    }

    /* ___________________ VideoSendCallback __________________ */
   private class VideoSendCallback implements SendHelper.PublishListener {

        private ImageMessage message;
        private String videoPath;

        public VideoSendCallback(String videoPath) {
            this.videoPath = videoPath;
        }
        /**
         * Video messages are always created with anonymous false, source 2 and typeToClass(10),
         * whatever the screen's anonymous mode. The local path is attached before the save.
         */
        @Override
        public void onStart() {
            message = new VideoMessage(ChatConversationActivity.this);
            message.setType(MessageType.VIDEO);
            message.setAnonymous(false);
            message.setReplyAnonymous(anonymousKid);
            message.setSender(userInfo.kid);
            message.setReceiver(friendKid);
            message.setCreateTime(new Date().getTime());
            message.typeToClass(10);
            message.setUpdateTime(new Date().getTime());
            message.setStatus(MessageStatus.SENDING);
            message.setSource(2);
            ((VideoMessage)message).setVideoPath(videoPath);
            message.save();
        }

        /**
         * Uses the same id scheme as ImageSendCallback, oid + "_" + friendKid, and then delivers
         * through CommManager.
         */
        @Override
        public void onSuccess(JSONObject imageResult) {
            String oid = imageResult.optString("oid");
            message.setOid(oid);
            message.setMessageId(oid + "_" + friendKid);
            message.update();
            SendStatusCallback callback = new SendStatusCallback(message);
            messageSender.sendMessage(message, callback);
        }

        @Override
        public void onError(String errorInfo) {
            showToast(errorInfo);
            message.setStatus(MessageStatus.FAILED_UPLOAD);
            message.update();
        }

        @Override
        public void onFinish() {
        }
    }

    /* ___________________ ImageSendDoneCallback __________________ */
    private class ImageSendDoneCallback implements SendHelper.PublishListener {

        private MessageDraft sendMessage;

        public ImageSendDoneCallback(MessageDraft sendMessage) {
            this.sendMessage = sendMessage;
        }
        /**
         * Used for the outside targets. A loading dialog shows during the upload, and a local
         * message is created only after success, already marked SENTED, with the bare oid as its
         * message id.
         */
        @Override
        public void onStart() {
            showLoading(getString(R.string.friends_alert_sending));
        }

        @Override
        public void onSuccess(JSONObject imageResult) {
            String oid = imageResult.optString("oid");
            ImageMessage imageMessage;
            if (!TextUtils.isEmpty(sendMessage.audioPath)) {
                imageMessage = new ImageAudioMessage(ChatConversationActivity.this);
                ((ImageAudioMessage)imageMessage).setAudioData(sendMessage.audioPath);
                imageMessage.setType(MessageType.IMAGE_AUDIO);
            } else {
                imageMessage = new ImageMessage(ChatConversationActivity.this);
                imageMessage.setType(MessageType.IMAGE);
            }
            imageMessage.setOid(oid);
            imageMessage.setMessageId(oid);
            imageMessage.setAnonymous(sendMessage.anonymous);
            imageMessage.setReplyAnonymous(anonymousKid);
            imageMessage.setImageData(sendMessage.imagePath);
            imageMessage.setSender(userInfo.kid);
            imageMessage.setReceiver(friendKid);
            imageMessage.setCreateTime(new Date().getTime());
            imageMessage.typeToClass(sendMessage.validTime);
            imageMessage.setUpdateTime(new Date().getTime());
            imageMessage.setStatus(MessageStatus.SENTED);
            imageMessage.setSource(sendMessage.priority);
            imageMessage.save();
        }

        @Override
        public void onError(String errorInfo) {
            showToast(errorInfo);
        }

        /**
         * Closes the loading dialog and drops the draft. Because onSuccess reads the draft, this
         * must not run before onSuccess.
         */
        @Override
        public void onFinish() {
            dismissLoading();
            sendMessage = null;
        }
    }

    /* ___________________ FriendLoadCallback __________________ */
    private class FriendLoadCallback implements ResultCallback {

        @Override
        public void onSuccess(Object object) {
            // The loaded profile replaces friend and nickname, and currentKid is set only now. "#"
            // chats keep their title unchanged and are not written to FriendCache.
            friend = (FriendInfo) object;
            currentKid = friendKid;
            nickname = friend.nickname;
            if (!friendKid.startsWith("#")) {
                titleNickname.setText(nickname);
                new FriendCache(ChatConversationActivity.this).save(friend);
            }
            // Messages load only on success. On error the screen keeps an empty list with only a
            // toast.
            loadMessages();
        }

        @Override
        public void onError(String errorInfo) {
            showToast(errorInfo);
        }
    }

    /* ___________________ ActionClickListener __________________ */
    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One listener serves the bottom, navigation and tools-popup buttons. Both camera
            // buttons and the tools camera item open the same action sheet.
            switch (v.getId()) {
            case R.id.chat_camera_shot:
                showCameraMenu();
                break;
            case R.id.chat_smiley_icon:
                toggleSmiley();
                break;
            case R.id.chat_send_btn:
                sendText();
                break;
            case R.id.chat_keyboard_btn:
                switchInputMode(true);
                break;
            case R.id.chat_cameraout_shot:
                showCameraMenu();
                break;
            case R.id.nav_more_btn:
                toggleDrawer();
                break;
            case R.id.chat_tools_voice:
                switchInputMode(false);
                toolsBox.dismiss();
                break;
            case R.id.chat_tools_camera:
                showCameraMenu();
                toolsBox.dismiss();
                break;
            }
        }
    }

    private class ChatHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 2 is handled; any other code does nothing here.
            switch (msg.what) {
            case 2:
                hideKeyboard();
                cancelNotificationIfNeeded();
                break;
            }
        }
    }

    private class ToolsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Toggles the tools popup, anchored at whichever switch button was clicked.
            if (toolsBox.shown) {
                toolsBox.dismiss();
            } else {
                toolsBox.show(v);
            }
        }
    }

    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The drawer is toggled closed before every item action, so the screens and dialogs
            // opened below appear over a closed menu.
            toggleDrawer();
            LogUtils.logDebug(className, "onclick " + v.getId());
            switch (v.getId()) {
            case R.id.chat_menu_space: // 空间
                openSpace();
                com.umeng.a.f.a(getApplicationContext(), "V4_Chat_Conversation_More", "space");
                break;
            case R.id.chat_menu_relations: // 关注
                toggleFollow();
                break;
            case R.id.chat_menu_anonymous: // 匿名
                toggleAnonymous();
                break;
            case R.id.chat_menu_clean_all: // 清空对话
                clearConversation();
                com.umeng.a.f.a(getApplicationContext(), "V4_Chat_Conversation_More", "clear");
                break;
            case R.id.chat_menu_blacklist: // 拉入黑名单
                blacklistFriend();
                com.umeng.a.f.a(getApplicationContext(), "V4_Chat_Conversation_More", "blacklist");
                break;
            case R.id.chat_menu_accusation:
                accuseFriend();
                com.umeng.a.f.a(getApplicationContext(), "V4_Chat_Conversation_More", "accuse");
                break;
            }
        }
    }

    /* ________________________ 关注回调 __________________________ */
    public class FollowCallback implements ResultCallback {

        @Override
        public void onSuccess(Object object) {
            dismissLoading();
            friend = (FriendInfo) object;
            // The relation returned by the server decides the toast: 1 or 3 is reported as a
            // successful unfollow, 2 or 4 as a successful follow, and any other value shows the
            // failure text.
            if (friend.relation == 1 || friend.relation == 3) {
                showToast(getString(R.string.friends_alert_unfollow_success));
            } else if (friend.relation == 2 || friend.relation == 4) {
                showToast(getString(R.string.friends_alert_follow_success));
            } else {
                showToast(getString(R.string.friends_alert_follow_fail_info));
            }
        }

        @Override
        public void onError(String errorInfo) {
            dismissLoading();
            showToast(errorInfo);
        }
    }

    /* ________________________ 添加黑名单回调 __________________________ */
    public class BlacklistCallback implements ResultCallback {

        @Override
        public void onSuccess(Object object) {
            dismissLoading();
            // On success, the local messages and the Chat row are deleted and conversation is set
            // to null. In onDestroy, prepareConversation then builds a NEW Chat, which is not
            // written back.
            if (friend != null) {
                BaseMessage.deleteConversation(friend.kid, userInfo.kid);
                conversationDb.deleteChat(conversation);
                conversation = null;
                activityTracker.pushActivity(ChatConversationActivity.this);
            }
        }

        @Override
        public void onError(String errorInfo) {
            dismissLoading();
            showToast(errorInfo);
        }
    }

    /* ________________________ 投诉回调 __________________________ */
    public class AccusationCallback implements ResultCallback {

        @Override
        public void onSuccess(Object object) {
            dismissLoading();
            showToast(getString(R.string.friends_alert_accusation_success));
        }

        @Override
        public void onError(String errorInfo) {
            dismissLoading();
            showToast(errorInfo);
        }
    }

    /* ________________________ 消息接收广播 __________________________ */
    private class MessageNewReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LogUtils.logDebug(className, "onReceive==MessageNewReceiver");
                if (intent != null && friendKid != null) {
                    String kid = intent.getStringExtra("kid");
                    long messageId = intent.getLongExtra("id", 0);
                    // Accepts messages whose kid is either the user or the partner. The long id
                    // locates the stored message.
                    if (userInfo.kid.equals(kid) || friendKid.equals(kid)) {
                        BaseMessage baseMessage = BaseMessage.findById(messageId);
                        // The timestamp shows when the new message is more than 60 s after the
                        // last row, earlier than it, or the first row. For example, a gap of 45
                        // 000 ms hides the time and 90 000 ms shows it.
                        if (adapter.getCount() > 0) {
                            BaseMessage topMessage = 
                                    adapter.getItem(adapter.getCount() - 1);
                            long topInterval = baseMessage.getCreateTime()
                                    - topMessage.getCreateTime();
                            if (topInterval > 60*1000 || topInterval < 0) {
                                baseMessage.setTimeVisible(true);
                            } else {
                                baseMessage.setTimeVisible(false);
                            }
                        } else {
                            baseMessage.setTimeVisible(true);
                        }
                        // Appending also increments messageOffset, so a later older-page load does
                        // not fetch this message again.
                        if (listMode == 0) {
                            pendingMessages.add(baseMessage);
                        } else if (listMode == 1 || listMode == 3) {
                            adapter.add(baseMessage);
                            messageOffset++;
                            scrollToBottom();
                        }
                        prepareConversation();
                        // Only messages whose kid is the user's own update the Chat row. Its mid
                        // becomes the new id and its status READY; a Chat whose previous mid was 0
                        // is inserted, and any other is updated.
                        if (userInfo.kid.equals(kid)) {
                            if (conversation == null) {
                                conversation = conversationDb.getChat(friendKid);
                            }
                            if (conversation == null) {
                                conversation = new Chat();
                                conversation.setBadge(0);
                                conversation.setKid(friendKid);
                                conversation.setNickname(nickname);
                                conversation.setStatus(Chat.ChatStatus.NEW);
                            }
                            long lastId = conversation.getMid();
                            conversation.setMid(messageId);
                            conversation.setUpdateTime(new Date().getTime());
                            conversation.setStatus(Chat.ChatStatus.READY);
                            if (lastId == 0) {
                                conversationDb.createChat(conversation);
                            } else {
                                conversationDb.updateChat(conversation);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is printed and the broadcast is dropped without touching the list
                // further.
                e.printStackTrace();
            }
        }
    }

    /* ________________________ 消息更新广播 __________________________ */
    class MessageUpdateReceiver extends BroadcastReceiver{
        final ChatConversationActivity activity = ChatConversationActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LogUtils.logDebug(className, "onReceive==MessageUpdateReceiver");
                String kid = intent.getStringExtra("kid");
                long messageId = intent.getLongExtra("id", 0);
                // Uses the same kid filter as MessageNewReceiver. The updated message replaces its
                // existing row in the adapter.
                if (userInfo.kid.equals(kid) || friendKid.equals(kid)) {
                    BaseMessage message = BaseMessage.findById(messageId);
                    // The updated message replaces its row. An UN_READ status also schedules a
                    // refresh after 200 ms.
                    adapter.updateMessage(message);
                    if (message.getStatus() == MessageStatus.UN_READ) {
                        inputText.postDelayed(new OuterRefreshRunnable(this), 200);
                    }
                    // 视频处理
                    if (message.getType() == MessageType.VIDEO && message instanceof VideoMessage) {
                        ((VideoMessage) message).loadBody(message.getId());
                        // After the body is loaded to fill in the local video path, that path is
                        // deleted recursively.
                        StoragePaths.deleteRecursively(((VideoMessage) message).getVideoPath());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* ___________________ SendStatusCallback __________________ */
    private class SendStatusCallback implements CommManager.SendCallback {

        private BaseMessage message;

        public SendStatusCallback(BaseMessage message) {
            this.message = message;
            // Gives the message this activity as its context before update() is called from either
            // result method.
            this.message.setContext(ChatConversationActivity.this);
        }

        @Override
        public void onSuccess() {
            // The delivery result is written back as SENTED or FAILED and persisted through
            // update().
            message.setStatus(MessageStatus.SENTED);
            message.update();
        }

        @Override
        public void onFailure() {
            message.setStatus(MessageStatus.FAILED);
            message.update();
        }
    }

    /* ___________________ AudioRecordListener __________________ */
    class AudioRecordListener implements RecordButton.RecordListener {
        final ChatConversationActivity activity = ChatConversationActivity.this;

        @Override
        public void onRecordStarted() {
        }

        @Override
        public void onRecordFinished(String audioPath, int audioLength) {
            // A finished recording becomes an AUDIO message whose content is the file path and
            // whose length is the recorded length. Its id is a generated id with "_audio"
            // appended, and it is saved as SENDING before the send.
            AudioMessage message = new AudioMessage(ChatConversationActivity.this);
            message.setSender(userInfo.kid);
            message.setReceiver(friendKid);
            message.setContent(audioPath);
            // The id is "100" followed by a random integer from 0 to 999; for example,
            // Math.random() returning 0.42 gives 420 and so "100420".
            message.setAudioId("100" + (int)(Math.random()*1000)); //fake audio id
            message.setLength(audioLength);
            message.setType(MessageType.AUDIO);
            message.setMessageId(BaseMessage.generateMessageId(userInfo.kid) + "_audio");
            message.setStatus(MessageStatus.SENDING);
            message.setCreateTime(new Date().getTime());
            message.setUpdateTime(new Date().getTime());
            message.setAnonymous(anonymous);
            message.setReplyAnonymous(anonymousKid);
            message.save();
            com.umeng.a.f.a(getApplicationContext(), "V4_Chat_Conversation_Audio");
            // The text box is cleared here as well, so any typed text is discarded when a voice
            // message is sent. A runnable follows 200 ms later.
            inputText.setText("");
            messageSender.sendMessage(message, new SendMessageOuterCallback(this, message));
            inputText.postDelayed(new ChatInnerRefreshRunnable(this), 200);
        }

        @Override
        public void onRecordCancelled() {
        }
    }
}

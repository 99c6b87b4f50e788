/*
 * Shows the private-message list. onCreate inflates the layout and runs initViews, which builds
 * the loader, dialog helper, message store and header and registers a receiver for the
 * PRIVATE_LETTER_REFRESH broadcast. It then runs loadMessages, which shows the stored messages at
 * once and starts a fetch based on the store's last-update value. Refresh, clear and load results
 * go through helper objects that each receive this activity. The receiver registered in initViews
 * is released in onDestroy, and onResume resets the unread count and clears notifications.
 */
package com.melvolix.poppy;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvolix.poppy.core.DialogHelper;
import com.melvolix.poppy.core.MessageLoader;
import com.melvolix.poppy.data.Message;
import com.melvolix.poppy.data.MessageStore;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.Prefs;
import com.melvolix.poppy.widget.BarStyle;
import com.melvolix.poppy.widget.HeaderView;
import com.melvolix.poppy.widget.MessageItemView;
import com.umeng.a.a_2;

import java.util.ArrayList;

/**
 * 私信
 * 
 */
public class MyMessageActivity extends BaseActivity {

	/**
	 * Set to this activity in initViews and later passed to the analytics call in
	 * onOptionsItemSelected.
	 */
	private Context context;
	private RelativeLayout container;
	private HeaderView header;
	
	private ScrollView scrollView;
	LinearLayout messageList;
	private LinearLayout footer;
	
	/**
	 * Stays null until initViews runs, which is why onDestroy checks it before unregistering.
	 */
	private RefreshReceiver refreshReceiver;
	TextView emptyView;
	
	MessageLoader loader;
	private DialogHelper dialog;
	
	MessageStore messageStore;

	/**
	 * Must run after setContentView, because every findViewById here needs the inflated layout.
	 */
	private void initViews() {
		
		context = this;
		
		loader = new MessageLoader( context );
		dialog = new DialogHelper( context );

		messageStore = new MessageStore( context );
		
		container = (RelativeLayout)this.findViewById( R.id.container );
		footer = (LinearLayout)this.findViewById( R.id.footer );
		
		scrollView = (ScrollView)this.findViewById( R.id.scroller );
		messageList = (LinearLayout)this.findViewById( R.id.message_list );
		emptyView = (TextView)this.findViewById( R.id.empty_notice );

		header = new HeaderView( this, BarStyle.NORMAL );
		
		refreshReceiver = new RefreshReceiver(this);
		// Paired with the unregisterReceiver call in onDestroy, so the receiver lives exactly as
		// long as the activity.
		registerReceiver( refreshReceiver, new IntentFilter("PRIVATE_LETTER_REFRESH") );

		footer.setOnClickListener( new ClearListener( this ) );
		
		container.addView(header);

	}

	// newer messages are inserted at the top of the list
	final void addMessages(ArrayList<Message> messages) {
		
		// An empty batch leaves the notice as it is, and nothing here ever makes it visible again.
		if ( messages.size() > 0)
			emptyView.setVisibility(View.GONE);

		for (int i =0 ; i < messages.size(); i++) {
			Message msg = messages.get(i);
			MessageItemView itemView = new MessageItemView( this, msg,
					header, scrollView );
			// Index 0 reverses the batch order: for a batch [A, B, C], the list ends up showing C,
			// B, A above any older items.
			messageList.addView(itemView, 0);
		}
	}
	
	private void loadMessages() {
		
		// Shows the first stored page synchronously, before the network fetch is started.
		addMessages( messageStore.getMessages(0) );
		
		MessageLoadCallback callback = new MessageLoadCallback(this);
		// Passing the store's last-update value lets the fetch build on what page 0 already
		// showed.
		loader.fetch( callback , messageStore.getLastUpdate() ).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed so that the closing activity uses these
		// animations.
		this.overridePendingTransition(R.anim.animation_from_anchor,
				R.anim.animation_to_bottom);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_message);

		// initViews has to come first, because loadMessages uses the loader, the store and the
		// list views it creates.
		initViews();
		loadMessages();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_my_message, menu);
		return true;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if ( refreshReceiver!=null)
			unregisterReceiver( refreshReceiver );
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		switch(item.getItemId()) {
		case R.id.action_clear:
			// The confirm dialog only appears when the list has items, but the analytics event
			// below is sent on every press of the clear action.
			if ( messageList.getChildCount() > 0 ) {
				dialog.showConfirm( "确定要清空么?", new ClearConfirmListener(this), new ClearCancelListener(this) );
			}
			a_2.a(this.context, "MyMessage_ClearAll");
			break;
		default:
			break;
		}
		
		// Returns true for every item, including ones not handled by the switch.
		return true;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Resets the stored unread counter each time the screen comes back to the front.
		Prefs.putInt( this, "NEW_PRIVATE_LETTER_COUNT", 0 );
		
		// cancel all notifications
		NotificationManager notiManager = (NotificationManager)this.getSystemService( 
				Context.NOTIFICATION_SERVICE );
		// cancelAll removes every notification this app has posted, not only message
		// notifications.
		notiManager.cancelAll();
	}
}

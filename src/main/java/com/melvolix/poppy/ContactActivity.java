/*
 * Lists contacts from ContactManager under a search header and turns taps on controls inside each
 * row into actions. These actions start a message in CameraActivity, send an invite, or offer a
 * per-contact options dialog. ContactManager reports sync and search results through
 * ContactHandler, which is built with this activity. onCreate syncs when the shared sync status is
 * unsynced and otherwise just loads. Contacts without an account are addressed by "*P" plus their
 * phone number, while registered users use the key shown in their row.
 */
package com.melvolix.poppy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolix.poppy.core.Analytics;
import com.melvolix.poppy.core.ContactManager;
import com.melvolix.poppy.core.DialogHelper;
import com.melvolix.poppy.core.SessionInitializer;
import com.melvolix.poppy.lib.BaseListActivity;
import com.melvolix.poppy.lib.Log;
import com.melvolix.poppy.lib.Prefs;

import java.util.List;

public class ContactActivity extends BaseListActivity {

    ContactAdapter contactAdapter;
    List contacts;

    /**
     * True between onResume and onPause; it starts true because the first onResume follows
     * onCreate.
     */
    boolean resumed = true;
    private Handler handler;
    EditText searchEdit;
    ImageView syncIcon;
    TextView syncStatusText;
    ContactManager contactManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_contact_header);

        ListView contactList = getListView();
        View view = LayoutInflater.from(this).inflate(R.layout.main_header, null);

        // The header holding the search box is added before any adapter is set, which older
        // ListView versions require; the search field is therefore looked up in the header view.
        contactList.addHeaderView(view);

        syncIcon = (ImageView) findViewById(R.id.syncIcon);
        syncStatusText = (TextView) findViewById(R.id.syncStatusText);

        searchEdit = (EditText) view.findViewById(R.id.searchEdit);

        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        this.handler = new ContactHandler(this, this);
        contactManager = new ContactManager(this);
        loadContacts();
        // ContactManager.syncStatus is static, so a sync already done earlier in the process leads
        // to a plain load here instead of another sync.
        if (ContactManager.syncStatus == ContactManager.STATUS_UNSYNCED) {
            syncContact(null);
        } else {
            contactManager.load();
        }
    }

    private void loadContacts() {

        contacts = contactManager.getContacts(0);
        // The adapter is given the activity itself rather than the list, and is attached right
        // after contacts is filled from index 0.
        contactAdapter = new ContactAdapter(this, this);
        setListAdapter(contactAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Opening the screen resets the stored new-friend count to 0.
        Prefs.putInt(ContactActivity.this, "NEW_FRIEND_COUNT", 0);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * The view argument is unused, which lets onCreate call this with null as well as from a
     * layout click.
     */
    public void syncContact(View view) {

        Log.d("ContactActivity", "begin sync contacts");
        // Spins the sync icon about its centre at 800 ms per turn, repeated up to 10 000 times,
        // which comes to roughly 8 000 seconds of turning.
        Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(10000);
        LinearInterpolator i = new LinearInterpolator();
        rotate.setInterpolator(i);
        // Any earlier spin is cancelled first so that repeated taps start one fresh animation.
        if (syncIcon.getAnimation() != null) {
            syncIcon.getAnimation().cancel();
        }
        syncIcon.startAnimation(rotate);
        syncStatusText.setText(getResources().getString(R.string.sync_contacts));
        this.contactManager.sync(this.handler, false);
        
        com.umeng.a.a_2.a(this, "Contact_Update");
    }

    public void search(View view) {

        // Reads the search box from the header by id; the search uses index 0, as loadContacts
        // does, and results come back through the same handler.
        String query = ((EditText) findViewById(R.id.searchEdit)).getText().toString();
        Log.d("search query: " + query);

        this.contactManager.search(query, 0, this.handler);

        com.umeng.a.a_2.a(this, "Contact_Search");
    }

    public void onBackClick(View view) {
        this.onBackPressed();
    }

    public void sendMessage(View view) {

        // The key text is a sibling of the tapped view, so it is found through the parent row.
        ViewGroup parentView = (ViewGroup) view.getParent();
        TextView textViewKey = (TextView) parentView.findViewById(R.id.usrKey);
        Log.d("ContactActivity", "usrKey: " + textViewKey.getText().toString());
        
        Bundle bundle = new Bundle();
        bundle.putString("receiver", textViewKey.getText().toString());
        
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        
        Analytics.getInstance().track("Contact");
    }

    public void sendMessageForInvite(View view) {

        TextView textViewKey = (TextView) view.findViewById(R.id.contactPhone);
        TextView textViewName = (TextView) view.findViewById(R.id.userNname);
        // Contacts without an account are addressed by their phone number
        String userPk = "*P" + textViewKey.getText().toString();
        
        Log.d("ContactActivity", "usrKey: " + userPk);

        // A static field, so the invite type is set before CameraActivity starts and stays set
        // after this call.
        PsActivity.sendType = SendType.SEND_TYPE_INVITE_MESSAGE;
        
        Bundle bundle = new Bundle();
        // A row showing 12345 gives the receiver *P12345, which is sent together with the row's
        // display name.
        bundle.putString("receiver", userPk);
        bundle.putString("receiverName", textViewName.getText().toString());
        
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        
        Analytics.getInstance().track("Contact");
    }

    public void invite(View view) {

        TextView textViewKey = (TextView) view.findViewById(R.id.contactPhone);
        TextView textViewName = (TextView) view.findViewById(R.id.userNname);

        DialogHelper dialogHelper = new DialogHelper(this);
        
        // The invite text is the invite_content format filled with the contact name; the confirm
        // listener receives the phone TextView to read the number from.
        dialogHelper.showConfirm("提示", String.format(getString(R.string.invite_content), textViewName.getText()),
        
                new InviteConfirmListener(this, textViewKey), new InviteCancelListener(this));
    }

    public void sendToWeixin(View view) {
        sendWeixinMessage(getString(R.string.weixin_user_name));
    }

    public void sendToWeixinTimeline(View view) {
        sendWeixinMessage(getString(R.string.weixin_pengyouquan_cn));
    }

    public void sendWeixinMessage(String weixinName) {

        // Nothing happens unless SessionInitializer.check(true) returns true; the receiver is the
        // name string from resources, not a contact key.
        if (new SessionInitializer(this).check(true)) {
            Log.d("contact", "send to weixin");
            
            Bundle bundle = new Bundle();
            bundle.putString("receiver", weixinName);
            
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            
            Analytics.getInstance().track("Contact");
            
            com.umeng.a.a_2.a(this, "Contact_ToWeixin");
        }
    }

    /**
     * Builds the same *P key as the invite path and opens the options with the contact's name and
     * fromCommonUsr set to true.
     */
    private void showUserDialog(View view) {

        TextView textViewKey = (TextView) view.findViewById(R.id.contactPhone);
        TextView textViewName = (TextView) view.findViewById(R.id.userNname);

        String pk = "*P" + textViewKey.getText().toString();
        String name = textViewName.getText().toString();

        showOptionsDialog(pk, name, true);
    }
    
    /**
     * Registered rows pass their usrKey unchanged, with no name and fromCommonUsr set to false.
     */
    public void longClickUsr(View view) {

        TextView textViewKey = (TextView) view.findViewById(R.id.usrKey);
        
        showOptionsDialog(textViewKey.getText().toString(), null, false);
    }

    public void showWeixinOptions(String pk) {
        
        if (new SessionInitializer(this).check(true)) {
            showOptionsDialog(pk, null, false);
            com.umeng.a.a_2.a(this, "Contact_ToWeixin");
        }
    }

    public void showOptionsDialog(final String pk, final String displayName, final boolean fromCommonUsr) {

        // Item 0 sends a message and item 1 views the space; ContactOptionListener receives pk,
        // the name and the flag to act on the chosen index.
        final String[] items = new String[] { getString(R.string.send_message), getString(R.string.view_space) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.options));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        DialogInterface.OnClickListener listener = new ContactOptionListener(this, fromCommonUsr, pk, displayName);

        builder.setItems(items, listener);

        DialogInterface.OnClickListener cancelListener = new ContactOptionsCancelListener(this);
        builder.setNegativeButton(getString(R.string.button_cancel), cancelListener);

        DialogInterface.OnKeyListener onKeyListener = new ContactOptionsKeyListener(this);
        builder.setOnKeyListener(onKeyListener);

        builder.show();
    }
}

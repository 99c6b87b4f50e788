/*
 * Lists the phone's contacts along with each contact's relation to the user and a follow or
 * unfollow button. onCreate sets the layout, creates the FriendManager, attaches an empty
 * ContactAdapter, and then starts syncContacts behind a progress dialog. ContactsCallback stores
 * the returned list in contacts and gives it to the adapter. FollowCallback later finds the
 * changed contact by kid in that same list, updates its relation and refreshes the adapter.
 * createView builds each row once and keeps a ContactViewHolder in the view tag, and bindView
 * fills the row through that holder.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.adapter.ViewTypeListAdapter;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.model.ContactInfo;
import com.melvolix.poppy.model.FriendInfo;

import java.util.ArrayList;

public class FriendContactAddActivity extends BaseActivity {

    private ListView listView;
    private ContactAdapter adapter;

    FriendManager contactLoader;
    /**
     * This is null until the contact sync succeeds. FollowCallback loops over it, so it must be
     * set before any follow result arrives.
     */
    public ArrayList<ContactInfo> contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_contactadd_layout);
        // initLoader and initListView must run before loadContacts, because the sync callback uses
        // adapter.
        initLoader();
        initListView();
        loadContacts();
    }

    private void loadContacts() {
        showProgress(getString(R.string.dialog_loading));
        contactLoader.syncContacts(new ContactsCallback());
    }

    private void initLoader() {
        contactLoader = new FriendManager(this);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.friend_contactadd_listview);
        adapter = new ContactAdapter(this);
        listView.setAdapter(adapter);
    }

    public class ContactAdapter extends ViewTypeListAdapter<ContactInfo> {
        final FriendContactAddActivity activity = FriendContactAddActivity.this;

        public ContactAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(Context context, ViewGroup parent, int position) {
            // The holder is stored in the view's tag, so bindView reads the four views from it
            // without calling findViewById.
            View view = inflate2(R.layout.activity_friend_contactadd_layout_item, parent, false);
            ContactViewHolder holder = new ContactViewHolder();
            holder.nicknameView = (TextView) view.findViewById(R.id.contact_nickname_textview);
            holder.numberView = (TextView) view.findViewById(R.id.contact_number_textview);
            holder.usernameView = (TextView) view.findViewById(R.id.contact_username_textview);
            holder.relationButton = (Button) view.findViewById(R.id.contact_relation_btn);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, ContactInfo data, int position) {
            ContactViewHolder holder = (ContactViewHolder) view.getTag();
            LogUtils.logDebug("FriendContactAddActivity", "bindView" + data.getNickname());
            holder.nicknameView.setText(data.getNickname());
            holder.numberView.setText(data.getPhone());
            holder.usernameView.setText(data.getName());
            // Relations 1 and 3 show the follow text, and 2 and 4 show the unfollow text. Any
            // other value changes nothing, so a reused row keeps the text from its previous
            // binding.
            switch (data.getRelation()) {
                case 1:
                    holder.relationButton.setText(FriendContactAddActivity.this.getString(R.string.friends_button_alert_follow));
                    break;
                case 2:
                    holder.relationButton.setText(FriendContactAddActivity.this.getString(R.string.friends_button_alert_unfollow));
                    break;

                case 3:
                    holder.relationButton.setText(FriendContactAddActivity.this.getString(R.string.friends_button_alert_follow));
                    break;
                case 4:
                    holder.relationButton.setText(FriendContactAddActivity.this.getString(R.string.friends_button_alert_unfollow));
                    break;
            }
            // A new listener is made on every bind and holds this row's holder and data. The click
            // therefore acts on the contact now shown, even when the row view is reused.
            holder.relationButton.setOnClickListener(new FriendContactFollowClickListener(this, holder, data));
        }

        class FollowCallback implements ResultCallback {
            @Override
            public void onSuccess(Object data) {
                FriendInfo fi = (FriendInfo) data;
                // The kid is turned into a string to compare with the contact's kid. Only
                // the first match is updated.
                String id = "" + fi.kid;
                // For example, kid 42 becomes "42" and is compared case-insensitively with each
                // getKid(). If no contact matches, no relation changes, but the list is still
                // refreshed.
                for (int i = 0; i < contacts.size(); i++) {
                    if (id.equalsIgnoreCase(contacts.get(i).getKid())) {
                        contacts.get(i).setRelation(fi.relation);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onError(String errMsg) {}
        }

    }

    private class ContactsCallback implements ResultCallback {
        @Override
        public void onSuccess(Object data) {
            dismissProgress();
            // The result must be an ArrayList of ContactInfo; any other type fails this unchecked
            // cast when it is used.
            contacts = (ArrayList<ContactInfo>) data;
            adapter.replaceAll(contacts);
        }

        @Override
        public void onError(String errrorMsg) {
            dismissProgress();
            // On failure the progress dialog is dismissed and the list stays empty.
            showToast(errrorMsg);
        }

    }

    /**
     * The private constructor means only this file can create holders; createView makes one for
     * each inflated row.
     */
    static class ContactViewHolder {
        TextView nicknameView;
        TextView usernameView;
        TextView numberView;
        Button relationButton;

        private ContactViewHolder() {}
    }

}

/*
 * Handles the reply to FriendManager.syncContacts. The server answers with a "list" of entries for
 * the phone numbers it was sent. Those entries are parsed into ContactInfo objects, each one gets
 * the display name of the local contact with the same phone number, and the list goes to the
 * listener. Codes other than 100 and transport errors go to onError.
 */
package com.melvolix.poppy.manager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.ContactInfo;
import com.melvolix.poppy.lib.LogUtils;

class ContactSyncCallback implements ApiRequest.ApiCallback {
    final FriendManager manager;
    /**
     * The ContactInfo list read from the phone before the request was sent. It is the only source
     * of names, because parseContacts leaves the name unset.
     */
    final ArrayList contacts;
    final com.melvolix.image.ResultCallback listener;

    ContactSyncCallback(FriendManager friendManager, ArrayList arraylist, ResultCallback resultCallback) {
        manager = friendManager;
        contacts = arraylist;
        listener = resultCallback;
    }

    @Override
    public void onSuccess(int error_code, String error_desc, JSONObject jsonObject) {
        LogUtils.logDebug("FriendManager", "json: " + jsonObject);
        if (error_code == 100) {
            try {
                JSONArray contactlist = jsonObject.getJSONArray("list");
                List clist = manager.parseContacts(contactlist);

                // copy the local contact name onto each server entry with the same number
                for (int i = 0; i < contacts.size(); i++) {
                    // The scan compares every local contact with every server entry. When one
                    // number appears under several local contacts, the last match wins: contacts
                    // "A" and "B" sharing a number leave the server entry named "B".
                    for (int k = 0; k < clist.size(); k++) {
                        if (((ContactInfo) contacts.get(i)).getPhone().equals(((ContactInfo) clist.get(k)).getPhone())) {
                            ((ContactInfo) clist.get(k)).setName(((ContactInfo) contacts.get(i)).getName());
                        }
                    }
                }
                listener.onSuccess(clist);
            } catch (JSONException e) {
                // getJSONArray throws when "list" is missing or is not an array. The trace is
                // printed here, and then neither listener method is called.
                e.printStackTrace();
            }
        } else {
            listener.onError(error_desc);
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("FriendManager", "error: " + error);

        listener.onError(error);
    }
}

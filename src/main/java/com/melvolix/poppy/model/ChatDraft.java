/*
 * Keeps the unsent input for one chat (text, input mode, anonymous flag) as a JSON string under a
 * caller-chosen key in the private "chat_holder" preferences. The constructor sets defaults and
 * then loads any saved draft over them. save writes the current fields back under the same key, so
 * drafts for different keys do not overwrite each other.
 */
package com.melvolix.poppy.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDraft {

  public enum InputType {
    TEXT, AUDIO
  }

  private String text;
  private InputType inputType;
  private boolean anonymous;

  private Context context;
  private String key;

  public ChatDraft(Context context, String key) {
    this.text = "";
    this.inputType = InputType.TEXT;
    this.anonymous = false;
    this.context = context;
    this.key = key;
    // With nothing saved, the key reads as "{}", so text becomes "", the type index 0 gives TEXT
    // and anonymous stays false.
    load();
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public InputType getInputType() {
    return inputType;
  }

  public void setInputType(InputType inputType) {
    this.inputType = inputType;
  }

  public boolean isAnonymous() {
    return anonymous;
  }

  public void setAnonymous(boolean anonymous) {
    this.anonymous = anonymous;
  }

  private void load() {
    SharedPreferences preference = context.getSharedPreferences("chat_holder", Context.MODE_PRIVATE);
    String json = preference.getString(key, "{}");

    try {
      JSONObject jsonObject = new JSONObject(json);
      this.text = jsonObject.optString("text");
      int typeIndex = jsonObject.optInt("input_type");
      InputType[] inputArray = InputType.values();
      // The index is the ordinal written by save, so the order of InputType constants must stay
      // the same between saving and loading.
      this.inputType = inputArray[typeIndex];
      this.anonymous = jsonObject.optBoolean("is_anonymous", false);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  public void save() {
    SharedPreferences preference = context.getSharedPreferences("chat_holder", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preference.edit();

    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("text", text);
      // Stored by ordinal to match the index lookup in load.
      jsonObject.put("input_type", inputType.ordinal());
      jsonObject.put("is_anonymous", anonymous);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    editor.putString(key, jsonObject.toString());
    // commit writes to disk synchronously before returning, so a draft saved here can be read back
    // at once.
    editor.commit();
  }


}

// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.IUiListener), implemented by the app.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

    void onComplete(JSONObject response);

    void onError(UiError error);

    void onCancel();
}

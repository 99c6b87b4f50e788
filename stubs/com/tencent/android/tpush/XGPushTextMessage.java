// Stand-in for XG push (com.tencent.android.tpush.XGPushTextMessage): the app only names the type;
// this stand-in hands on notification pushes only.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}

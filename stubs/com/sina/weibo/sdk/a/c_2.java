// Stand-in for the Sina Weibo SDK's WeiboException, under the obfuscated name the app calls
// (com.sina.weibo.sdk.a.c_2).
package com.sina.weibo.sdk.a;

public class c_2 extends RuntimeException {
}

// Stand-in for Umeng auto-update (com.umeng.update.UpdateResponse): the app only passes it on.
package com.umeng.update;

public class UpdateResponse {
}

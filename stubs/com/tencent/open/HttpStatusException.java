// Stand-in for the Tencent QQ Open SDK (com.tencent.open.HttpStatusException), named by the app's listeners.
package com.tencent.open;

public class HttpStatusException extends Exception {
}

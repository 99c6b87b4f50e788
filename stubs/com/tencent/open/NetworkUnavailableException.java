// Stand-in for the Tencent QQ Open SDK (com.tencent.open.NetworkUnavailableException), named by the app's listeners.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
}

/*
 * Posted to the handler by onError so that the request's callback receives the code and message on
 * that handler's thread.
 */
package com.melvolix.image;

class ErrorNotifier implements Runnable {
    final HttpRequest owner;
    final int code;
    final String message;

    ErrorNotifier(HttpRequest owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        owner.callback.onError(code, message);
    }
}

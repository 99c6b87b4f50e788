/*
 * Runs fetchString on a pool thread and posts the result to the shared handler, unless an error
 * was already posted for this request.
 */
package com.melvolix.image;

class StringFetchTask implements Runnable {
    final HttpRequest request;

    StringFetchTask(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        String data = request.fetchString();
        if (HttpRequest.handler != null && !request.errorReported) {
            HttpRequest.handler.post(new StringResultTask(this, data));
        }
    }
}

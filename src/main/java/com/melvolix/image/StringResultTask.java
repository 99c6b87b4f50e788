/*
 * Runs on the handler's thread and passes the fetched string, which is null when nothing was
 * fetched, and the fromCache flag to the request's callback.
 */
package com.melvolix.image;

class StringResultTask implements Runnable {
    final StringFetchTask task;
    final String data;

    StringResultTask(StringFetchTask task, String data) {
        this.task = task;
        this.data = data;
    }

    @Override
    public void run() {
        if (task.request.callback != null) {
            ((HttpRequest.ResponseListener<String>) task.request.callback).onSuccess(data, task.request.fromCache);
        }
    }
}

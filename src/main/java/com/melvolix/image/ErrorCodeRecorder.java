/*
 * Listener used by resendFrozen that copies the error code into HttpRequest.errorCode and ignores
 * successes.
 */
package com.melvolix.image;

final class ErrorCodeRecorder implements HttpRequest.ResponseListener<String> {
    @Override
    public void onSuccess(String response, boolean fromCache) {
    }

    @Override
    public void onError(int errCode, String message) {
        HttpRequest.errorCode = errCode;
    }
}

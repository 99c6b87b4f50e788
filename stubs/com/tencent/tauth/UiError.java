// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.UiError): the error the app reads.
package com.tencent.tauth;

/**
 * Only errorMessage is kept here; the SDK's UiError also carries errorCode and errorDetail.
 */
public class UiError {

    public String errorMessage;
}

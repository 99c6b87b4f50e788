// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXMediaMessage's media object type).
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}

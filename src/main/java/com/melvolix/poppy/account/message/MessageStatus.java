/*
 * Statuses a message moves through while it is sent, received, viewed, captured, downloaded or
 * destroyed, each with a display label. Labels are not unique: FAILED_UPLOAD shares FAILED's,
 * SEEN_DESTROY shares SEEN's and CAPTURED_DESTROY shares CAPTURED's.
 */
package com.melvolix.poppy.account.message;

public enum MessageStatus {

    /**
     * 发送中
     */
    SENDING("发送中"),
    /**
     * 已发送
     */
    SENTED("已发送"),
    /**
     * 已查看
     */
    SEEN("已查看"),
    /**
     * 已接收
     */
    RECEIVED("已接收"),
    /**
     * 已截屏
     */
    CAPTURED("已截屏"),
    /**
     * 发送失败
     */
    FAILED("发送失败"),

    /**
     * 上传失败
     */
    FAILED_UPLOAD("发送失败"), UN_READ("新消息"), READING("阅读中"), DESTROY("已销毁"), DOWNLOADED("已下载"), DOWNLOADING("正在下载"), DOWNLOAD_FAILD(
            "下载失败"), SEEN_DESTROY("已查看"), CAPTURED_DESTROY("已截屏");

    /**
     * Set once by the constructor and returned by getLabel.
     */
    final String label;

    MessageStatus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}

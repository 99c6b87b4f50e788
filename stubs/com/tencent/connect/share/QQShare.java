// Stand-in for the Tencent QQ Open SDK (com.tencent.connect.share.QQShare): the share type constant.
package com.tencent.connect.share;

public class QQShare {

    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
}

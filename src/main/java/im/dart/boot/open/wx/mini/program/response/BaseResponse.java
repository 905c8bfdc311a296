/*
 * Common errcode and errmsg of WeChat replies; a missing errcode counts as success, since the
 * token and session replies from WeixinServer carry none.
 */
package im.dart.boot.open.wx.mini.program.response;

import im.dart.boot.common.data.StateBase;

public class BaseResponse extends StateBase {
    private Integer errcode;
    private String errmsg;

    public Integer getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    @Override
    public boolean isSuccess() {
        return errcode == null || errcode == 0;
    }
}

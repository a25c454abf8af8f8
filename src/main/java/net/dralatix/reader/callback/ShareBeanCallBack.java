/*
 * Callback handed a ShareBean through its single getShareBean method.
 */
package net.dralatix.reader.callback;

import net.dralatix.reader.bean.ShareBean;

public interface ShareBeanCallBack {
    void getShareBean(ShareBean shareBean);
}

package net.dralatix.reader.bean;

import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.model.CateBean;

/**
 * server_check 的返回：应用配置（CateBean）。
 */
public class ServerCheckBean extends Base<CateBean> {
}

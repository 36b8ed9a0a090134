/*
 * Upgrade check data: version name, app name, download url, memo, channel flag, update flag, code
 * and version, all strings.
 */
package com.zensalia.rubik.model.domain;

public class UpgradeInfo {

    public String ver_name;
    public String name_app;
    public String url_app;
    public String memo_app;
    public String flag_chnl;
    //0 不升级   1 升级
    public String flag_update;
    public String code_app;
    public String ver_app;
}

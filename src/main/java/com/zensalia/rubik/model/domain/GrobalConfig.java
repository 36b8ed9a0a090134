/*
 * Serializable global configuration: contact channels, support and hotline strings, a withdrawal
 * amount and a list of icon hide settings.
 */
package com.zensalia.rubik.model.domain;

import java.io.Serializable;
import java.util.List;

public class GrobalConfig implements Serializable {
    public String weixin;
    public String qq;
    public double amt_withdraw_cashlift;
    public String support;
    public String contact_us;
    public String customer_service_hotline;
    public List<HideInfo> hide_icon_list;
 }

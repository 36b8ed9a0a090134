/*
 * Withdrawal rules: one text field plus a list of amount strings.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

/**
 * 提现规则
 * attention_detail
 * amt_list
 */
public class WithdrawCofig {

    public String attention_detail;
    public List<String> amt_list;
}

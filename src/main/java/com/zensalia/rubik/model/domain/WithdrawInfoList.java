/*
 * Withdrawal record list, where each WithdrawInfo keeps the amount, description and time as
 * strings.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

/**
 * 提现记录列表
 */

public class WithdrawInfoList {

    public class WithdrawInfo {
        public String withdraw_amt;
        public String withdraw_desc;
        public String withdraw_time;
    }
    public List<WithdrawInfo> withdraw_lists;

}

/*
 * Withdrawal request that names the bank card by bank_id and gives the amount as a double.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 *提现申请
 *
 */
public class WithdrawRequest extends TokenOnlyRequest {

 public String bank_id;
 public double amt;

    public WithdrawRequest(Context context) {
        super(context);
    }
}

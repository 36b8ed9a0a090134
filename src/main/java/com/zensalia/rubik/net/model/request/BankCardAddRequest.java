/*
 * Adds a bank card with ID number, account holder name and bank code, sent with the inherited
 * login credentials.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 添加银行卡信息
 */
public class BankCardAddRequest extends TokenOnlyRequest {

 public String id_no;
  public String acct_name;
  public String bank_code;

    public BankCardAddRequest(Context context) {
        super(context);
    }
}

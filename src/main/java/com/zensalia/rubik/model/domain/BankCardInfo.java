package com.zensalia.rubik.model.domain;

/**
 * 提现银行卡（9114 bank_lists）
 * The *_encrypt fields are the server's masked/encrypted copies of the holder's name and id card,
 * passed on to the bind-card screen.
 */
public class BankCardInfo {
    public String id;
    public String bank_icon;
    public String bank_name;
    public String card_last_number;
    public String user_name;
    public String id_card;
    public String id_card_encrypt;
    public String user_name_encrypt;
}

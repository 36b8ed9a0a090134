/*
 * Serializable record of one account entry: amount, type code, name, time and icon.
 */
package com.zensalia.rubik.model.domain;

import java.io.Serializable;

public class BookeepingInfo  implements Serializable {
    public String amt;
    //-1：充值，1：提现，2：任务，3：收徒，4：认徒，5：扫码，6：撤单，7：转账， 8：冻结，-8：解冻
    public int type;
    public String name;
    public String time;
    public int icon;

}

/*
 * Wraps the list of bank card entries under the bank_lists field name.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class BankCardInfoList {

    public List<BankCardInfo> bank_lists;
}

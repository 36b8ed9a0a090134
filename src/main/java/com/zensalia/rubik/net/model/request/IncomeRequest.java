/*
 * Paged income detail query; type picks the summary, apprentice income or withdrawal records, and
 * withdraw_status filters withdrawals.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 获取收入详情
 */
public class IncomeRequest extends TokenOnlyRequest {
  public String type;//昨日汇总1、徒弟收入2、提现记录3
  public String withdraw_status;//提现状态0：待审核 1：拒绝 2：通过
  public int page;
  public int pageSize;

  public IncomeRequest(Context context) {
    super(context);
  }
}

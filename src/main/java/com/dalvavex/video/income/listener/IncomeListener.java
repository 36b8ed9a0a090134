package com.dalvavex.video.income.listener;

import com.dalvavex.video.sdk.IncomeData;

import java.util.List;

/**
 * Told how the loads of an ad space end.
 */
public interface IncomeListener {

    /** The ads the load brought, already queued in the loader. */
    void onIncomeLoaded(String adSpaceId, List<IncomeData> ads);

    void onIncomeFailed(String adSpaceId, int errorCode, String message);
}

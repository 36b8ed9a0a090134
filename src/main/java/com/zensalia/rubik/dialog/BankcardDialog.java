/*
 * Bottom-anchored bank card picker that lists the given cards in a RecyclerView through
 * BankCardListAdapter and reports the tapped card to a listener. A tap on a card or on the
 * adapter's add-card entry first sends an analytics event through AnalyticsTracker. Choosing a
 * card calls the listener and closes the dialog, while adding closes it and opens
 * BindBankcardActivity. Back presses and outside touches are disabled, so the dialog ends only
 * through these taps or the close button. setBankCards replaces the listed cards after
 * construction.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.BindBankcardActivity;
import com.zensalia.rubik.adapter.BankCardListAdapter;
import com.zensalia.rubik.adapter.RecyclerBaseAdapter;
import com.zensalia.rubik.helper.AnalyticsTracker;
import com.zensalia.rubik.model.domain.BankCardInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankcardDialog extends Dialog {

    private RecyclerView recyclerView;

    private ImageView closeButton;

    private BankCardListAdapter adapter;

    private int selectedPosition = 0;
    
    private OnBankCardSelectedListener listener;
    /**
     * Kept for the analytics calls and for starting the bind-card activity from the click
     * handlers.
     */
    private Context context;

    public BankcardDialog(Context context, final List<BankCardInfo> bankCards, OnBankCardSelectedListener listener) {
        super(context, R.style.BottomListDialog);
        this.context = context;
        this.listener = listener;
        View contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_bankcard_list, null, false);
        closeButton = (ImageView) contentView.findViewById(R.id.btn_close);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_bankcard);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new BankCardListAdapter(this.context);
        recyclerView.setAdapter(adapter);

        // Only the given cards are added here, in front of the adapter's own "add card" row.
        adapter.addItems(bankCards);

        adapter.setOnAddClickListener(new BankCardListAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                //静默上报
                HashMap<String, Object> map = new HashMap<>();
                map.put("_event", "bankcard_dialog_clk_add");
                map.put("pageName", "page_bankcard_dialog");
                map.put("title_name", "选择银行卡弹窗");
                map.put("eltext", "添加新银行卡");
                AnalyticsTracker.trackEventWithParams(BankcardDialog.this.context, "bankcard_dialog_clk", map);


                // The dialog is dismissed before the activity starts, so it is not left open
                // behind the bind-card screen.
                BankcardDialog.this.dismiss();
                Intent intent = new Intent(BankcardDialog.this.context, BindBankcardActivity.class);
                // The identity fields, both plain and encrypted, are passed on from the first
                // card; with no cards, the intent carries no extras.
                if (bankCards.size() > 0) {
                    BankCardInfo bankCardInfo = bankCards.get(0);
                    intent.putExtra("user_name", bankCardInfo.user_name);
                    intent.putExtra("id_card", bankCardInfo.id_card);
                    intent.putExtra("id_card_encrypt", bankCardInfo.id_card_encrypt);
                    intent.putExtra("user_name_encrypt", bankCardInfo.user_name_encrypt);
                }
                BankcardDialog.this.context.startActivity(intent);
            }
        });

        adapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                // -1 means the holder no longer maps to an adapter position; the item is then
                // skipped, but the dialog still closes.
                final int position = holder.getPosition();
                if (position != -1) {
                    BankCardInfo item = adapter.getItem(position);

                    //静默上报
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("_event", "bankcard_dialog_clk_choose");
                    params.put("pageName", "page_bankcard_dialog");
                    params.put("title_name", "选择银行卡弹窗");
                    params.put("eltext", "选择银行卡");
                    // The reported value is the bank name followed by the last card digits in
                    // parentheses, so a card ending 1234 gives "Name(1234)".
                    params.put("value", item.bank_name + "(" + item.card_last_number + ")");
                    AnalyticsTracker.trackEventWithParams(BankcardDialog.this.context, "bankcard_dialog_clk", params);

                    BankcardDialog.this.listener.onBankCardSelected(item);
                }
                BankcardDialog.this.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Neither a back press nor a touch outside closes the dialog; the close button, a card tap
        // or the add entry must be used.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(wl);

        // The same oversized minimum width as in the other bottom dialogs, so the list is measured
        // to the full window width.
        contentView.setMinimumWidth(10000);

        setContentView(contentView);
    }

    /**
     * Only the adapter's contents change; the bankCards list captured by the constructor stays as
     * it was, so the add-card handler still reads its extras from the cards passed at
     * construction.
     */
    public void setBankCards(List<BankCardInfo> bankCardInfoList) {
        adapter.clear();
        // clear() drops the adapter's "add card" row too, so a blank BankCardInfo is added for it;
        // addItems inserts the cards in front of it.
        adapter.addItem(new BankCardInfo());
        adapter.addItems(bankCardInfoList);
    }

    public interface OnBankCardSelectedListener {
        void onBankCardSelected(BankCardInfo bankCardInfo);
    }
    
}

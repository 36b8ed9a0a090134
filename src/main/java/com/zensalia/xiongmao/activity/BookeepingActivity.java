package com.zensalia.xiongmao.activity;

import android.view.View;

import com.zensalia.rubik.R;
import com.zensalia.rubik.delegate.BookeepingActivityDelegate;
import com.zensalia.rubik.framework.mvp.presenter.PresenterActivity;

/**
 * The bookkeeping shell: hosts BookeepingActivityDelegate, whose bottom buttons switch the pay,
 * income and list tabs (the xiongmao fragments). Local only; it has its own launcher entry.
 */
public class BookeepingActivity extends PresenterActivity<BookeepingActivityDelegate> implements View.OnClickListener {

    @Override
    protected Class<BookeepingActivityDelegate> getPresenterClass() {
        return BookeepingActivityDelegate.class;
    }

    @Override
    protected void onPresenterReady() {
        presenter.setClickListeners(this, R.id.btn_home, R.id.btn_borrow, R.id.btn_mine);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                presenter.showHomeTab();
                break;
            case R.id.btn_borrow:
                presenter.showBorrowTab();
                break;
            case R.id.btn_mine:
                presenter.showMineTab();
                break;
        }
    }
}

/*
 * Shows a bottom sheet with a title and a wheel picker over a list of items. The confirm button
 * reports the picker's current position and the item at that position to the listener, then
 * closes. Tapping the empty area closes without reporting. setSelectedPosition and setData change
 * the wheel after construction.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.zensalia.rubik.R;

import java.util.List;

/**
 * 底部滚轮滑动选择弹窗
 */
public class ListSelectDialog<T> extends Dialog {

    private WheelPicker wheelPicker;
    private OnItemSelectedListener<T> listener;
    private TextView titleText;

    public interface OnItemSelectedListener<T> {
        /**
         * 选中了哪一项
         * @param position 位置
         * @param item 具体是什么
         */
        public void onItemSelected(int position, T item);
    }

    /**
     * Resolves the title string resource and delegates to the String constructor.
     */
    public ListSelectDialog(Context context, int titleRes, List<T> list, OnItemSelectedListener<T> listener) {
        this(context, context.getString(titleRes), list, listener);
    }

    public ListSelectDialog(final Context context, String title, List<T> list, OnItemSelectedListener<T> listener) {
        super(context, R.style.BottomListDialog);
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.dialog_list_select, null, false);
        // The large minimum width and bottom gravity make the sheet span the window and sit at its
        // bottom edge.
        rootView.setMinimumWidth(10000);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;

        this.onWindowAttributesChanged(params);

        setContentView(rootView);

        wheelPicker = (WheelPicker) rootView.findViewById(R.id.wheel);
        wheelPicker.setData(list);

        titleText = (TextView) rootView.findViewById(R.id.title_text);
        titleText.setText(title);

        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read back from the picker's data and cast to T, which holds while
                // the data came from the constructor or setData. With no listener the dialog just
                // closes.
                if (ListSelectDialog.this.listener != null) {
                    ListSelectDialog.this.listener.onItemSelected(wheelPicker.getCurrentItemPosition(),
                                                                  (T)wheelPicker.getData().get(wheelPicker.getCurrentItemPosition()));
                }
                dismiss();
            }
        });

        // Tapping the empty area closes without calling the listener.
        rootView.findViewById(R.id.v_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 设置wheel展示默认选中的item
     * @param position
     */
    public void setSelectedPosition(int position) {
        wheelPicker.setSelectedItemPosition(position);
    }

    /**
     * Replaces the wheel's items, so a later confirm reads positions against this new list.
     */
    public void setData(List<T> list) {
        wheelPicker.setData(list);
    }

}

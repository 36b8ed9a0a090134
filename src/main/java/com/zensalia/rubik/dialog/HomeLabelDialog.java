/*
 * Shows a bottom sheet with two four-column grids of labels: the user's chosen labels and the
 * remaining ones. Both grids are filled from the server when the dialog is built. Tapping a
 * remaining label appends it to the chosen list and sends the whole list as a comma-separated id
 * string. On a successful save both grids are reloaded from the server. selectedLoaded gates the
 * tap so a save is built only on a chosen list that came back from the server, and the confirm
 * button posts a refresh event and closes.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.BaseActivity;
import com.zensalia.rubik.adapter.HomeChannelAdapter;
import com.zensalia.rubik.adapter.RecyclerBaseAdapter;
import com.zensalia.rubik.helper.EventBusHelper;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.domain.LabelInfo;
import com.zensalia.rubik.model.domain.LabelInfoList;
import com.zensalia.rubik.model.domain.UserInfo;
import com.zensalia.rubik.model.event.LableRefreshEvent;
import com.zensalia.rubik.net.RubikApi;
import com.zensalia.rubik.net.observer.BaseActivityObserver;
import com.zensalia.rubik.net.model.request.LableUpdateRequest;
import com.zensalia.rubik.net.model.request.TokenOnlyRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class HomeLabelDialog extends Dialog {

    RecyclerView selectedList;
    RecyclerView otherList;
    /**
     * Replaced by the server's list on each successful load, then appended to by taps.
     */
    private List<LabelInfo> selectedLabels=new ArrayList<>();
    private BaseActivity activity;
    private HomeChannelAdapter selectedAdapter;
    private HomeChannelAdapter otherAdapter;
    /**
     * Comma-separated label ids rebuilt from selectedLabels before each save.
     */
    private String selectedIds = "";
    /**
     * False until the first successful load of the chosen labels; nothing here sets it back to
     * false.
     */
    private boolean selectedLoaded = false;
    private OnLabelsChangedListener listener;


    public HomeLabelDialog(final BaseActivity context) {
        super(context, R.style.BottomListDialog);
        activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.dialog_home_lable, null, false);

        selectedList = (RecyclerView) rootView.findViewById(R.id.rv_mylable);
        otherList = (RecyclerView) rootView.findViewById(R.id.rv_other);
        // The oversized minimum width makes the sheet fill the window's width.
        rootView.setMinimumWidth(10000);

        // These are the window's own attributes, edited in place to anchor the dialog to the
        // bottom edge.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;

        this.onWindowAttributesChanged(params);

        setContentView(rootView);

        GridLayoutManager selectedGridLayoutManager = new GridLayoutManager(activity, 4);
        selectedList.setLayoutManager(selectedGridLayoutManager);
        selectedAdapter = new HomeChannelAdapter(activity,0);
        selectedList.setAdapter(selectedAdapter);

        GridLayoutManager otherGridLayoutManager = new GridLayoutManager(activity, 4);
        otherList.setLayoutManager(otherGridLayoutManager);
        otherAdapter = new HomeChannelAdapter(activity,1);
        otherList.setAdapter(otherAdapter);

        // Both requests start as soon as the dialog is built, before it is shown, and their
        // results may arrive in either order.
        loadSelectedLabels();
        loadOtherLabels();

        otherAdapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                // A tap whose adapter position is no longer valid is ignored in the branch below.
                int position = viewHolder.getPosition();
                if (!selectedLoaded) {
                    // The saved selection is not known yet; fetch it again instead of saving a partial list.
                    loadSelectedLabels();
                } else if (position != RecyclerView.NO_POSITION) {
                    // No duplicate check is made here; the grids are reloaded from the server
                    // after the save.
                    LabelInfo labelInfo =  otherAdapter.getItem(position);
                    selectedLabels.add(labelInfo);
                    // Each id is prefixed with a comma and the leading comma is cut off: ids 3 and
                    // 7 plus tapped 9 give ",3,7,9", then "3,7,9". The list holds at least the
                    // tapped label, so the string is never empty when cut.
                    selectedIds = "";
                    for (int i =0;i<selectedLabels.size();i++){
                        String label_id = selectedLabels.get(i).label_id;
                        selectedIds = selectedIds+","+label_id;
                    }
                    selectedIds =  selectedIds.substring(1,selectedIds.length());

                    saveLabels(selectedIds);
                }
            }
        });

        rootView.findViewById(R.id.btn_confirm_lable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells other screens to refresh their labels; saving already happened on each
                // tap, so closing sends nothing.
                EventBusHelper.post(new LableRefreshEvent());
                dismiss();
            }
        });
    }

    /**
     * Authenticates with the session's user number and token. On success it swaps in the server
     * list, marks it loaded and refills the chosen grid; a failed response leaves the current list
     * and flag untouched.
     */
    private void loadSelectedLabels(){

        final UserInfo userInfo = UserSession.getUserInfo(activity);
        TokenOnlyRequest params = new TokenOnlyRequest(activity);
        params.oid_userno = userInfo.oid_userno;
        params.token = userInfo.token;
        RubikApi.getUserLabel(params).toObservable().subscribe(new BaseActivityObserver<LabelInfoList>(activity) {
            @Override
            public void onSuccess(BaseResponse<LabelInfoList> data) {
                if (data.isSuccess()){
                    selectedLabels =  data.data.category_label_list;
                    selectedLoaded = true;
                    selectedAdapter.clear();
                    selectedAdapter.addItems(data.data.category_label_list);
                }
            }
        });

    }


    /**
     * On success the remaining grid is cleared and refilled, so an empty server list leaves it
     * empty.
     */
    private void loadOtherLabels(){

        final UserInfo userInfo = UserSession.getUserInfo(activity);
        TokenOnlyRequest params = new TokenOnlyRequest(activity);
        params.oid_userno = userInfo.oid_userno;
        params.token = userInfo.token;
        RubikApi.getSurplusLabel(params).toObservable().subscribe(new BaseActivityObserver<LabelInfoList>(activity) {
            @Override
            public void onSuccess(BaseResponse<LabelInfoList> data) {
                if (data.isSuccess()){
                    otherAdapter.clear();
                    if (data.data.category_label_list.size()>0){
                        otherAdapter.addItems(data.data.category_label_list);
                    }
                }
            }
        });

    }

    /**
     * Sends the full chosen list, not just the new label, and on success reloads both grids from
     * the server.
     */
    private void saveLabels(String selectedLabels){
        final UserInfo userInfo = UserSession.getUserInfo(activity);
        LableUpdateRequest params = new LableUpdateRequest(activity);
        params.oid_userno = userInfo.oid_userno;
        params.token = userInfo.token;
        params.label_ids = selectedLabels;
        RubikApi.updateUserLabel(params).toObservable().subscribe(new BaseActivityObserver(activity) {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data.isSuccess()){
                   loadOtherLabels();
                   loadSelectedLabels();
                }
            }
        });
    }

    public interface OnLabelsChangedListener {
        void onLabelsChanged();

    }

}

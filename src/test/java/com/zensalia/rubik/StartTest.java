/*
 * Launches the app's launcher activity and checks that it lands on HomeActivity with the home tab
 * selected, and that the tab's label and article lists are filled from the local server's data.
 */
package com.zensalia.rubik;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zensalia.rubik.activity.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestSupport {

    /** The launcher opens HomeActivity on the home tab, filled with the labels and articles the server holds. */
    @Test
    public void startShowsHomeTabFromServer() throws Exception {
        Activity activity = launch().get();
        assertTrue(activity instanceof HomeActivity);
        View home = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("home").getView();
        RecyclerView labels = home.findViewById(R.id.rv_label);
        RecyclerView articles = home.findViewById(R.id.rv_article);
        // The lists fill asynchronously from the server, so the test waits until both adapters
        // exist and hold items before reading them.
        waitUntil(() -> labels.getAdapter() != null && labels.getAdapter().getItemCount() > 0
                && articles.getAdapter() != null && articles.getAdapter().getItemCount() > 1);
        assertEquals("推荐", text(labels, 0)); // the first label of the server's data.json
        assertTrue(activity.findViewById(R.id.btn_home).isSelected());
    }

    private static String text(RecyclerView list, int position) {
        // A forced measure and a fixed 1080×200 layout make the RecyclerView bind its visible
        // rows; without them findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 200);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_pro_name)).getText().toString();
    }
}

/*
 * Builds the expense screen, where fourteen fixed spending categories appear as a four-column grid
 * and tapping one opens AddBookeepingActivity. Two parallel arrays give each category its name and
 * icon. onActivityCreated joins them into BookeepingInfo objects in dataList, and showProduct then
 * hands that list to a new adapter on rv_floor. The click handler reads the tapped item back from
 * the adapter and sends it as a Serializable extra under the key "info".
 */
package com.zensalia.xiongmao.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zensalia.rubik.R
import com.zensalia.rubik.activity.AddBookeepingActivity
import com.zensalia.rubik.adapter.ProductHomeAdapter
import com.zensalia.rubik.fragment.BaseFragment
import com.zensalia.rubik.model.domain.BookeepingInfo

import kotlinx.android.synthetic.main.fragment_pay.*

import java.io.Serializable

class BookeepingPayFragment : BaseFragment(), View.OnClickListener {

    /**
     * Entry i here pairs with floorIcon[i], so both arrays must keep the same length and order;
     * the loop takes its bound from this array, so a shorter icon array would throw.
     */
    private val floorname = arrayOf("餐饮", "购物", "水果", "日用", "交通",
            "蔬菜", "零食", "通讯", "娱乐", "居家", "旅行", "医疗", "书籍",
            "汽车")

    private val floorIcon = arrayOf(R.drawable.ic_floor_1, R.drawable.ic_floor_2, R.drawable.ic_floor_3,
            R.drawable.ic_floor_4, R.drawable.ic_floor_5, R.drawable.ic_floor_6, R.drawable.ic_floor_7,
            R.drawable.ic_floor_8, R.drawable.ic_floor_9, R.drawable.ic_floor_11, R.drawable.ic_floor_12,
            R.drawable.ic_floor_13, R.drawable.ic_floor_14, R.drawable.ic_floor_16)

    internal var dataList: MutableList<BookeepingInfo> = ArrayList()

    private lateinit var mfloorAdapter: ProductHomeAdapter
    companion object {
        fun newInstance(): BookeepingPayFragment {
            return BookeepingPayFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_pay, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        tv_title_title.text = "支出"

        // Runs on every onActivityCreated and rebuilds the field from a cleared list.
        dataList.clear()
        // Fourteen names give fourteen items, which the four-column grid lays out as rows of 4, 4,
        // 4 and 2.
        for(i in 0 .. floorname.size -1){
            val info = BookeepingInfo()
            info.name = floorname[i]
            info.icon = floorIcon[i]
            dataList.add(info)
        }
        showProduct()
    }

    fun showProduct() {
        // After the loop the list is never empty, so this guard only matters for a call made
        // before dataList is filled.
        if (dataList.size > 0) {
            val manager = GridLayoutManager(activity, 4)
            rv_floor.layoutManager = manager
            // Each call builds a new adapter, so items from an earlier call are not kept and the
            // click listener is set again.
            mfloorAdapter = ProductHomeAdapter(activity)
            rv_floor.adapter = mfloorAdapter
            mfloorAdapter.addItems(dataList)
            mfloorAdapter.setOnItemClickListener { viewHolder ->
                val position = viewHolder.position
                // A holder that is no longer bound to an item reports NO_POSITION, and such taps
                // are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    val info = mfloorAdapter.getItem(position)
                    // Every item sent from this screen reaches the activity with type 0.
                    info.type = 0
                    val intent = Intent(activity, AddBookeepingActivity::class.java)
                    intent.putExtra("info", info as Serializable)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onClick(v: View?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

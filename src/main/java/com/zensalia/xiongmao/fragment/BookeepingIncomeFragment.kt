/*
 * Shows a fixed four-column grid of nine income categories and opens AddBookeepingActivity for the
 * one the user taps. onActivityCreated sets the title, rebuilds dataList from two parallel arrays,
 * and then showProduct attaches the grid adapter and its click handler. A tap marks the tapped
 * item with type 1 and passes it as the "info" extra.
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
import com.zensalia.rubik.adapter.RecyclerBaseAdapter
import com.zensalia.rubik.fragment.BaseFragment
import com.zensalia.rubik.model.domain.BookeepingInfo
import kotlinx.android.synthetic.main.fragment_pay.*

class BookeepingIncomeFragment : BaseFragment(), View.OnClickListener {
    // Paired by index with floorIcon, and the loop reads floorIcon at each floorname index, so
    // both arrays must keep the same length and order.
    private val floorname = arrayOf("工资", "利息", "理财", "基金", "红包", "股票", "兼职", "房租", "其他")
    private val floorIcon = arrayOf(
            R.drawable.ic_income_1,
            R.drawable.ic_income_6,
            R.drawable.ic_income_2,
            R.drawable.ic_income_7,
            R.drawable.ic_income_9,
            R.drawable.ic_income_3,
            R.drawable.ic_income_4,
            R.drawable.ic_income_8,
            R.drawable.ic_income_5
    )
    private lateinit var mfloorAdapter: ProductHomeAdapter
    // Filled only in onActivityCreated and then handed to the adapter in showProduct.
    internal var dataList: MutableList<BookeepingInfo> = arrayListOf()

    override fun onClick(v: View?) {
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_pay, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tv_title_title.text = ("收入")

        // Cleared first so that a recreated view does not add the nine entries a second time.
        this.dataList.clear()
        for (i in this.floorname.indices) {
            val accountType = BookeepingInfo()
            accountType.name = (this.floorname[i])
            accountType.icon = (this.floorIcon[i])
            this.dataList.add(accountType)
        }
        showProduct()
    }

    fun showProduct() {

        // Only builds the grid when there are entries; with an empty list the recycler keeps no
        // adapter.
        if (this.dataList.size > 0) {

            //四列显示
            val gridLayoutManager = GridLayoutManager(activity, 4)
            // Nine items in four columns give three rows, with one item in the last row.
            rv_floor.layoutManager = gridLayoutManager
            mfloorAdapter = ProductHomeAdapter(activity)
            rv_floor.adapter = mfloorAdapter
            mfloorAdapter.addItems(this.dataList)
            mfloorAdapter.setOnItemClickListener(object : RecyclerBaseAdapter.OnItemClickListener {
                override fun onItemClick(viewHolder: RecyclerView.ViewHolder) {
                    // NO_POSITION means the holder is no longer bound to an item, so there is
                    // nothing to open.
                    val position = viewHolder.position
                    if (position == RecyclerView.NO_POSITION) {
                        return
                    }
                    val info = mfloorAdapter.getItem(position)
                    // Sets type 1 on the item taken from the adapter before it is sent to
                    // AddBookeepingActivity.
                    info.type = 1
                    val intent = Intent(activity, AddBookeepingActivity::class.java)
                    // This putExtra call needs BookeepingInfo to be Serializable or Parcelable.
                    intent.putExtra("info", info)
                    this@BookeepingIncomeFragment.startActivity(intent)
                }

            })

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): BookeepingIncomeFragment {
            return BookeepingIncomeFragment()
        }
    }
}

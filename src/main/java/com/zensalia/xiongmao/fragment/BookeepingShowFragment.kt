/*
 * Lists the stored bookkeeping entries, reusing the fragment_pay layout under a different title.
 * The adapter is created in onActivityCreated, which the lifecycle runs before onResume, so it is
 * already set up when each resume refills it from UserDataCache.
 */
package com.zensalia.xiongmao.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.BookkeepingAdapter
import com.zensalia.rubik.adapter.FullyLinearLayoutManager
import com.zensalia.rubik.fragment.BaseFragment
import com.zensalia.rubik.model.cache.UserDataCache

import kotlinx.android.synthetic.main.fragment_pay.*

class BookeepingShowFragment : BaseFragment() {

    private lateinit var adapter: BookkeepingAdapter
    companion object {
        fun newInstance(): BookeepingShowFragment {
            return BookeepingShowFragment()
        }
    }
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_pay, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tv_title_title.text = "记账"
        val manager = FullyLinearLayoutManager(activity)
        rv_floor.layoutManager = manager
        adapter = BookkeepingAdapter(activity)
        rv_floor.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // The cache is read again on every resume, so changes made while this screen was paused
        // appear when it returns.
        val data = UserDataCache.getInstance(getActivity()).bookeepingList
        if (data != null) {
            // The list is cleared only when new data exists, so a null cache or an empty datalist
            // leaves the rows from the previous resume on screen.
            if (data.datalist.size > 0) {
                adapter.clear()
                adapter.addItems(data.datalist)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

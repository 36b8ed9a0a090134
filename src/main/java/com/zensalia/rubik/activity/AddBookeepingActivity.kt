/*
 * Records one bookkeeping entry from a category that arrives as a serialized BookeepingInfo extra.
 * The amount and the date are written into that same object as the user edits them, and tapping
 * save appends it to UserDataCache and closes the page. The date defaults to today and can be
 * changed through a CustomDatePicker that is created on the first tap and reused after that.
 * Tapping iv_add only reveals a preview row with the category's icon and name, and leaves info
 * unchanged.
 */
package com.zensalia.rubik.activity

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zensalia.rubik.R
import com.zensalia.rubik.model.cache.UserDataCache
import com.zensalia.rubik.model.domain.BookeepingInfo
import com.zensalia.rubik.view.datepicker.CustomDatePicker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AddBookeepingActivity : BaseActivity(), View.OnClickListener {
    private var datePicker: CustomDatePicker? = null
    /**
     * Shared by the amount watcher, the picker callback and the save click; clicks only arrive
     * after onCreate returns, by which time it has been assigned.
     */
    private lateinit var info: BookeepingInfo
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addbookeeping)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        val format = SimpleDateFormat("yyyy年MM月dd日")
        val date = format.format(Date())
        findViewById<TextView>(R.id.tv_time).text = date
        findViewById<TextView>(R.id.tv_time).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)


        info = intent.getSerializableExtra("info") as BookeepingInfo
        // Seeds info.time with today's display date, so saving without opening the picker still
        // stores a date, in the same yyyy年MM月dd日 form that the picker callback writes.
        info.time = findViewById<TextView>(R.id.tv_time).text.toString()
        findViewById<EditText>(R.id.et_amt).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Stores the raw text on every edit, so info.amt is an unchecked string that may
                // be empty when save is tapped.
                info.amt = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }


    override fun onClick(v: View){
        when(v.id){
            R.id.tv_save -> {
                showToast("保存成功！")
                val cache = UserDataCache.getInstance(this)
                cache.putBokkeepingList(info)
                finish()
            }
            R.id.tv_time -> {
                showTimeDialog()
            }
            R.id.iv_add -> {
                findViewById<LinearLayout>(R.id.layout_item).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_img).setImageResource(info.icon)
                findViewById<TextView>(R.id.tv_name).text = info.name
            }
        }
    }

    fun showTimeDialog(){
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        if(datePicker!= null){
            // Reuses the existing picker and reopens it at the current minute rather than building
            // a new one.
            datePicker!!.show(now)
        }else{
            datePicker = CustomDatePicker(this, object : CustomDatePicker.TimeSelectListener{
                override fun onTimeSelected(time: String) {
                    // The value has the form yyyy-MM-dd HH:mm. Splitting on '-' gives year, month
                    // and "dd HH:mm", and splitting that last part on a space keeps only dd, so
                    // the time of day is dropped before the display string is built.
                    val times = time.split("-")
                    val afterSub = times[2].split(" ")
                    val selectTime = times[0] +"年"+ times[1] +"月"+ afterSub[0]+"日"
                    findViewById<TextView>(R.id.tv_time).text = selectTime
                    info.time = selectTime
                }

            }, "1700-01-01 00:00", now)
            // These settings are applied only once, when the picker is first created, and the
            // reuse branch above keeps them.
            datePicker!!.setCanShowPreciseTime(false)
            datePicker!!.scrollLoop = false
            datePicker!!.show(now)
        }
    }
}

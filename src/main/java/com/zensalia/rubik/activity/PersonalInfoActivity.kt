/*
 * Lets the user view and edit a profile held in one PersonalInfo object, `info`, which every
 * picker and network callback reads and writes. loadInfo fills `info` from the server, and
 * showInfo copies it into the views. Each choose* dialog then writes its pick into `info` and into
 * the matching label at once, while the three text fields are read into `info` only when save
 * runs. Picking an avatar copies the image into the cache and uploads it, and the returned name is
 * kept in info.pic_url so the next save sends it. save posts every field and, on success, pushes
 * the new nick name and avatar into the stored session user.
 */
package com.zensalia.rubik.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.umeng.analytics.MobclickAgent
import com.zensalia.rubik.R
import com.zensalia.rubik.dialog.AreaChooseDialog
import com.zensalia.rubik.dialog.ListSelectDialog
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.PersonalInfo
import com.zensalia.rubik.model.domain.Province
import com.zensalia.rubik.model.domain.TaskBackInfo
import com.zensalia.rubik.model.domain.UploadPicInfo
import com.zensalia.rubik.model.domain.UserInfo
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.model.request.PersonalInfoRequest
import com.zensalia.rubik.net.model.request.TokenOnlyRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.view.datepicker.CustomDatePicker
import kotlinx.android.synthetic.main.activity_personal_info.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The user's personal info: loaded with 9104, saved with 9005 (the "perfected_information" task,
 * whose coins are shown when the server says so). The avatar is picked from the gallery and
 * uploaded at once; its server name becomes pic_url. Gender, profession, credit card and
 * birthday are picked from wheels, the area from the province / city / county wheels.
 */
class PersonalInfoActivity : BaseActivity() {

    companion object {
        /**
         * onActivityResult matches this code to pick out the gallery result among any other
         * results delivered to this activity.
         */
        private const val REQUEST_PICK_AVATAR = 0x1a1
    }

    /**
     * Working copy of the profile. A successful load replaces it whole, and the pickers and save
     * then change it field by field. It starts empty, so the pickers work even before or without a
     * load.
     */
    private var info = PersonalInfo()
    /**
     * Holds the parsed area.json after the first successful read, so later area dialogs skip the
     * asset. It stays null if reading failed, and the next tap then tries again.
     */
    private var provinces: List<Province>? = null
    /**
     * Created on the first birthday tap and reused afterwards, so its upper bound stays at the
     * time of that first tap.
     */
    private var datePicker: CustomDatePicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info)
        // The translucent status bar flag exists only from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        setTitleText("个人信息")

        // The picked image's content Uri comes back in onActivityResult under REQUEST_PICK_AVATAR.
        layout_avatar.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_PICK_AVATAR)
        }
        layout_gender.setOnClickListener { chooseGender() }
        layout_birthday.setOnClickListener { chooseBirthday() }
        layout_profession.setOnClickListener { chooseProfession() }
        layout_area.setOnClickListener { chooseArea() }
        layout_credit.setOnClickListener { chooseCreditCard() }
        btn_save.setOnClickListener { save() }

        // The load starts after the listeners are set, so a pick made before the response lands in
        // the empty info, and a successful load then replaces it.
        loadInfo()
    }

    private fun loadInfo() {
        val user = UserSession.getUserInfo(this)
        val request = TokenOnlyRequest(this)
        request.user_login = user.user_login
        request.oid_userno = user.oid_userno
        request.token = user.token
        showLoading()
        RubikApi.getPersonalInfo(request).toObservable()
                .subscribe(object : BaseActivityObserver<PersonalInfo>(this) {
                    override fun onStart() {
                        super.onStart()
                        dismissLoading()
                    }

                    override fun onSuccess(response: BaseResponse<PersonalInfo>) {
                        // A success with no data leaves the form as it is and shows nothing; only
                        // an unsuccessful response shows the server's message.
                        if (response.isSuccess && response.data != null) {
                            info = response.data
                            showInfo()
                        } else if (!response.isSuccess) {
                            showToast(response.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        showToastRes(NetUtils.getErrorHintRes(e))
                    }
                })
    }

    private fun showInfo() {
        et_nick_name.setText(info.nick_name)
        et_real_name.setText(info.real_name)
        et_id_card.setText(info.id_card)
        // Gender is stored as "0" or "1"; any other value, null included, leaves the label empty.
        tv_gender.text = when (info.gender) {
            "0" -> "女"
            "1" -> "男"
            else -> ""
        }
        tv_birthday.text = info.birthday
        tv_profession.text = info.profession
        // have_creditCard uses the same "0"/"1" coding, and anything else leaves the label blank.
        tv_credit.text = when (info.have_creditCard) {
            "0" -> "无"
            "1" -> "有"
            else -> ""
        }
        showArea()
        // With no pic_url, the layout's own image stays; the placeholder only covers the time a
        // URL is loading.
        if (!TextUtils.isEmpty(info.pic_url)) {
            Glide.with(this).load(info.pic_url).apply(RequestOptions.circleCropTransform()
                    .placeholder(R.drawable.ic_avatar_default)).into(iv_avatar)
        }
    }

    private fun showArea() {
        // Empty parts are dropped before joining, so province "A", city null and county "C" show
        // as "A C" with no double space.
        val parts = listOf(info.province, info.city, info.area).filter { !TextUtils.isEmpty(it) }
        tv_area.text = parts.joinToString(" ")
    }

    /** Gender is sent as "0" (女) or "1" (男), the wheel's position. */
    private fun chooseGender() {
        // The listener stores the wheel position as the code, so the list must stay in the order
        // 女, 男 to match the "0"/"1" that showInfo decodes.
        val dialog = ListSelectDialog(this, "性别", listOf("女", "男"),
                ListSelectDialog.OnItemSelectedListener<String> { position, item ->
                    info.gender = position.toString()
                    tv_gender.text = item
                })
        // Only a stored "1" moves the wheel to 男; any other value leaves the dialog at its default
        // position.
        if ("1" == info.gender) {
            dialog.setSelectedPosition(1)
        }
        dialog.show()
    }

    /** Whether the user has a credit card: "0" (无) or "1" (有), the wheel's position. */
    private fun chooseCreditCard() {
        // Uses the same position-as-code scheme as gender, so 无 must stay first and 有 second to
        // match showInfo.
        val dialog = ListSelectDialog(this, "信用卡", listOf("无", "有"),
                ListSelectDialog.OnItemSelectedListener<String> { position, item ->
                    info.have_creditCard = position.toString()
                    tv_credit.text = item
                })
        if ("1" == info.have_creditCard) {
            dialog.setSelectedPosition(1)
        }
        dialog.show()
    }

    private fun chooseProfession() {
        // The professions come from a string array resource, and the stored value is the item text
        // itself, not its index.
        val professions = resources.getStringArray(R.array.profession_list).toList()
        val dialog = ListSelectDialog(this, "职业", professions,
                ListSelectDialog.OnItemSelectedListener<String> { _, item ->
                    info.profession = item
                    tv_profession.text = item
                })
        // A stored profession that is missing from the array, or null, gives -1, and the wheel is
        // left at its default.
        val current = professions.indexOf(info.profession)
        if (current >= 0) {
            dialog.setSelectedPosition(current)
        }
        dialog.show()
    }

    /** The birthday is kept as "yyyy-MM-dd"; the picker starts on the stored one. */
    private fun chooseBirthday() {
        // Serves as the picker's upper bound and as its fallback start, in the picker's
        // "yyyy-MM-dd HH:mm" form.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        if (datePicker == null) {
            datePicker = CustomDatePicker(this, object : CustomDatePicker.TimeSelectListener {
                override fun onTimeSelected(time: String) {
                    // The picker returns "yyyy-MM-dd HH:mm", and the first 10 characters keep the
                    // date: "1990-05-01 00:00" becomes "1990-05-01".
                    info.birthday = time.substring(0, 10)
                    tv_birthday.text = info.birthday
                }
            }, "1900-01-01 00:00", now)
            datePicker!!.setCanShowPreciseTime(false)
            datePicker!!.scrollLoop = false
        }
        val birthday = info.birthday
        // Only a stored value shaped like yyyy-MM-dd is used as the start, with " 00:00" appended
        // to fit the picker's format; null or any other shape starts at now.
        datePicker!!.show(if (birthday != null && birthday.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) "$birthday 00:00" else now)
    }

    /** The area list comes from the app's assets (area.json, a list of Province). */
    private fun chooseArea() {
        if (provinces == null) {
            try {
                // The whole asset is read as UTF-8, and `use` closes the reader before parsing.
                val text = assets.open("area.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
                provinces = JSON.parseArray(text, Province::class.java)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        val list = provinces
        // An empty list is treated like a failed load.
        if (list == null || list.isEmpty()) {
            showToast("地区数据加载失败")
            return
        }
        val dialog = AreaChooseDialog(this, list, AreaChooseDialog.OnAreaSelectedListener { province, city, county ->
            info.province = province.areaName
            // City and county may be null; the stored field is then cleared, and showArea leaves
            // it out.
            info.city = city?.areaName
            info.area = county?.areaName
            showArea()
        })
        dialog.selectArea(info.province, info.city, info.area)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result fails this check and is ignored.
        val uri = data?.data
        if (requestCode == REQUEST_PICK_AVATAR && resultCode == Activity.RESULT_OK && uri != null) {
            // The upload body is built from a File, so the content stream is first copied into one
            // fixed cache file, which each new pick overwrites.
            val file = File(cacheDir, "avatar.jpg")
            try {
                // If the resolver returns a null stream, the !! throws into the same catch, which
                // shows the read-failure toast and skips the upload.
                contentResolver.openInputStream(uri)!!.use { input ->
                    FileOutputStream(file).use { output -> input.copyTo(output) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("读取图片失败")
                return
            }
            uploadAvatar(file)
        }
    }

    private fun uploadAvatar(file: File) {
        val body = RequestBody.create(MediaType.parse("image/jpeg"), file)
        // The file is sent as the multipart form field "file", under the cache file's name.
        val part = MultipartBody.Part.createFormData("file", file.name, body)
        showLoading()
        RubikApi.uploadPic(part).toObservable()
                .subscribe(object : BaseActivityObserver<UploadPicInfo>(this) {
                    override fun onStart() {
                        super.onStart()
                        dismissLoading()
                    }

                    override fun onSuccess(response: BaseResponse<UploadPicInfo>) {
                        if (response.isSuccess && response.data != null) {
                            // The server's picName becomes pic_url, but it reaches the profile
                            // only when save sends it.
                            info.pic_url = response.data.picName
                            // The local file is shown with memory and disk caching off, because
                            // avatar.jpg keeps the same path on every pick and a cached copy would
                            // show the previous image.
                            Glide.with(this@PersonalInfoActivity).load(file)
                                    .apply(RequestOptions.circleCropTransform().skipMemoryCache(true)
                                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                                    .into(iv_avatar)
                        } else {
                            showToast(response.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        showToastRes(NetUtils.getErrorHintRes(e))
                    }
                })
    }

    private fun save() {
        // The text fields are read into info only here; the pickers have already written their own
        // fields.
        info.nick_name = et_nick_name.text.toString().trim()
        info.real_name = et_real_name.text.toString().trim()
        info.id_card = et_id_card.text.toString().trim()
        val user = UserSession.getUserInfo(this)
        val request = PersonalInfoRequest(this)
        request.oid_userno = user.oid_userno
        request.token = user.token
        request.nick_name = info.nick_name
        request.real_name = info.real_name
        request.gender = info.gender
        request.profession = info.profession
        request.province = info.province
        request.city = info.city
        request.area = info.area
        request.id_card = info.id_card
        request.birthday = info.birthday
        request.have_creditCard = info.have_creditCard
        // This is the uploaded file's server name if an avatar was picked in this screen,
        // otherwise the URL that came with the load.
        request.pic_url = info.pic_url
        showLoading()
        RubikApi.updatePersonalInfo(request).toObservable()
                .subscribe(object : BaseActivityObserver<TaskBackInfo>(this) {
                    override fun onStart() {
                        super.onStart()
                        dismissLoading()
                    }

                    override fun onSuccess(response: BaseResponse<TaskBackInfo>) {
                        if (response.isSuccess) {
                            showToast("保存成功！")
                            // The stored user shows the new nick name and avatar (the mine tab).
                            val changed = UserInfo()
                            changed.nick_name = info.nick_name
                            changed.pic_url = info.pic_url
                            UserSession.updateUserInfo(this@PersonalInfoActivity, changed)
                            val back = response.data
                            // Only alert_flag "1" shows the coin dialog; a missing payload or any
                            // other flag leaves just the success toast.
                            if (back != null && "1" == back.alert_flag) {
                                showCoinDialog(back.task_desc, back.gold_num, false)
                            }
                        } else {
                            showToast(response.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        showToastRes(NetUtils.getErrorHintRes(e))
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}

/*
 * Runs one picture translation from the intent extras to the screen. initView reads the first path
 * of the Photo and the language pair, falling back to auto and en, and loads the picture. initData
 * makes sure an access token exists and then calls translate, which uploads the file as a
 * multipart request together with the language fields. Replies come back through the view model's
 * translation and tanslationsError LiveData. startObserve subscribes to them as soon as
 * YSBaseVMActivity.initActivity has created the view model.
 */
package com.rs.scan.flash.fy

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.rs.scan.flash.R
import com.rs.scan.flash.config.YSAppConfig
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.ui.base.YSBaseVMActivity
import com.rs.scan.flash.ui.zsscan.YSOcrUtil
import com.rs.scan.flash.vm.CameraViewModel
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * Picture translation: shows the picture from the "photos" extra, sends it with the language pair
 * (extras from/to, names fromTxt/toTxt) to the translation service and shows the recognized text
 * and its translation, or an error text.
 */
class TranslationActivity : YSBaseVMActivity<CameraViewModel>() {
    /**
     * Only the first path is used, even when the Photo holds several pages. It is null when the
     * extra or its paths are missing or empty.
     */
    private var path: String? = null
    private var from = "auto"
    private var to = "en"

    override fun setLayoutId(): Int = R.layout.activity_translation

    override fun initVM(): CameraViewModel = getViewModel(CameraViewModel::class)

    override fun initView(savedInstanceState: Bundle?) {
        path = intent.getParcelableExtra<Photo>("photos")?.paths?.firstOrNull()
        // A missing extra keeps the defaults, so the pair is auto to en unless the caller chose
        // otherwise.
        from = intent.getStringExtra("from") ?: from
        to = intent.getStringExtra("to") ?: to
        findViewById<TextView>(R.id.tv_lang).text =
            "${intent.getStringExtra("fromTxt") ?: from} → ${intent.getStringExtra("toTxt") ?: to}"
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        // With no path the image stays empty, and translate then shows the error text.
        path?.let { Glide.with(this).load(File(it)).into(findViewById<ImageView>(R.id.iv_photo)) }
    }

    override fun initData() {
        // The service needs the access token; it is fetched first when the app has none yet.
        if (YSAppConfig.hasGotToken()) {
            translate()
        } else {
            YSOcrUtil.initOcr(this, object : YSOcrUtil.InitListener {
                override fun onResult(result: Boolean?) {
                    // Any result other than true, including null, shows the error without calling
                    // the service.
                    if (result == true) translate() else showError()
                }
            })
        }
    }

    private fun translate() {
        val file = path?.let { File(it) }
        // A missing or absent file shows the error text and sends nothing. The return keeps this
        // early exit on one line.
        if (file == null || !file.exists()) return showError()
        val text = MediaType.parse("text/plain")
        // Each field is sent as a plain-text part under its key, so renaming a key changes the
        // request the service receives.
        val fields = hashMapOf(
            "from" to RequestBody.create(text, from),
            "to" to RequestBody.create(text, to),
            "v" to RequestBody.create(text, "3"),
            "paste" to RequestBody.create(text, "0")
        )
        val image = MultipartBody.Part.createFormData("image", file.name,
            RequestBody.create(MediaType.parse("image/*"), file))
        // The token is asserted to be present, because translate is only reached after hasGotToken
        // or a true init result.
        mViewModel.getTranslation(YSAppConfig.accessToken!!, fields, image)
    }

    private fun showError() {
        findViewById<TextView>(R.id.tv_state).text = "翻译失败，请检查网络后重试"
    }

    override fun startObserve() {
        // A success hides the status text and fills both text views. A null field leaves its view
        // empty.
        mViewModel.translation.observe(this) { response ->
            findViewById<TextView>(R.id.tv_state).visibility = View.GONE
            findViewById<TextView>(R.id.tv_src).text = response.data?.sumSrc
            findViewById<TextView>(R.id.tv_dst).text = response.data?.sumDst
        }
        // A failure only replaces the status text, so texts from an earlier success stay on
        // screen.
        mViewModel.tanslationsError.observe(this) { showError() }
    }
}

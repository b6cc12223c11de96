/*
 * Runs a photo-translation screen. It shows the back camera through CameraX, saves a shot to a PNG
 * file and opens TranslationActivity with that photo and the chosen language pair; photos picked
 * from the album are forwarded the same way. initView must run first, because initCameta creates
 * the cameraExecutor that startCamera's analyzer and takePicture both use. onDestroy shuts that
 * executor down. onPause unbinds the camera use cases, and onResume binds them again through
 * startCamera once camera permission is held. The from/to codes and their labels start at
 * auto-detect to English, are replaced by TranslationDialog's callback, and are copied into every
 * TranslationActivity intent.
 */
package com.rs.scan.flash.fy

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.rs.scan.flash.R
import com.rs.scan.flash.dao.Photo
import com.rs.scan.flash.dialog.ZmPermissionsTipDialogZm
import com.rs.scan.flash.ui.base.YSBaseVMFragment
import com.rs.scan.flash.ui.camera.YSPhotoAlbumActivity
import com.rs.scan.flash.ui.zsscan.FileUtil
import com.rs.scan.flash.util.DateUtilsYS
import com.rs.scan.flash.util.ThreadUtils
import com.rs.scan.flash.util.ToastUtils
import com.rs.scan.flash.util.YSRxUtils
import com.rs.scan.flash.util.YSStatusBarUtil
import com.rs.scan.flash.view.GridView
import com.rs.scan.flash.vm.CameraViewModel

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates

import org.koin.androidx.viewmodel.ext.android.getViewModel

class TranslationFragment: YSBaseVMFragment<CameraViewModel>(){
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    /**
     * Set in onPause and cleared in onResume. This lets onResume skip the first resume, because
     * initView has already started the camera by then.
     */
    private var isPauese = false
    /**
     * Replaced by a new list on every shutter press, so the preview only ever receives the path of
     * the shot just taken. The album flow does not use this list.
     */
    private var photos: MutableList<String> = mutableListOf()

    private var permissionDialog: ZmPermissionsTipDialogZm? = null

    private var translationDialog: TranslationDialog? = null

    /**
     * Codes and display labels forwarded to TranslationActivity. The initial pair is auto-detect
     * to English until the dialog's sure callback replaces all four.
     */
    private var from = "auto"
    private var to: String = "en"
    private var fromTxt = "自动检测"
    private var toTxt = "英语"

    val cameraPermissions = arrayOf(permission.CAMERA)
    val storagePermissions = arrayOf(permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE)

    private val displayManager by lazy {
        requireActivity().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    /**
     * Stays -1 until the PreviewView's posted task records its display, and displayListener
     * ignores changes on any other display id. Example: if the view is on display 0, only
     * onDisplayChanged(0) updates the capture rotation.
     */
    private var displayId: Int = -1
    /**
     * Each assignment swaps the flash icon, so it needs the fragment's view to exist. The initial
     * value does not run the observer; the assignment in initCameta is what sets the icon first.
     */
    private var flashMode by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, new ->
        requireView().findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(if (new == ImageCapture.FLASH_MODE_ON)
            R.mipmap.ic_camera_light else R.mipmap.ic_camera_light_close)
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        // Only the camera permission is requested, so this emits once. Granting starts the camera,
        // but the user must tap the shutter again to capture.
        rxPermissions.requestEach(*cameraPermissions)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission?) {
                    if (permission!!.granted) {
                        startCamera()
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Both refusal cases, with or without a rationale, open the same dialog
                        // that leads to the app settings page.
                        showWaringDialog()
                    } else {
                        showWaringDialog()
                    }
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission() {
        val rxPermissions = RxPermissions(this)
        // Combined: one answer for both storage permissions, so the album opens once.
        rxPermissions.requestEachCombined(*storagePermissions)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission?) {
                    if (permission!!.granted) {
                        // Request code 700 pairs with onActivityResult, which acts only when the
                        // album returns result code 701 with data.
                        startActivityForResult(Intent(requireContext(), YSPhotoAlbumActivity::class.java)
                            .putExtra("contentType", 4), 700)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        showWaringDialog()
                    } else {
                        showWaringDialog()
                    }
                }
            })
    }

    private fun initCameta() {
        // Created before startCamera runs, because startCamera and takePicture both pass this
        // executor to CameraX.
        cameraExecutor = Executors.newSingleThreadExecutor()
        //displayManager注册监听器
        displayManager.registerDisplayListener(displayListener, null)
        //初始化闪光灯
        flashMode = ImageCapture.FLASH_MODE_OFF

        //记录PreviewView所在的显示屏
        requireView().findViewById<PreviewView>(R.id.camera_view).post {
            // post defers the read until the PreviewView is attached, so its display can be
            // resolved.
            displayId = requireView().findViewById<PreviewView>(R.id.camera_view).display?.displayId!!
        }
        // Without the permission nothing starts here; the request is made on the first shutter
        // press instead.
        if (ContextCompat.checkSelfPermission(requireContext(), permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            //已授权，启动相机
            startCamera()
        }
    }

    private fun showWaringDialog() {
        // The dialog is built once and reused. Its listener is set again before each show.
        if (permissionDialog == null) {
            permissionDialog = ZmPermissionsTipDialogZm(requireActivity())
        }
        permissionDialog!!.setOnSelectButtonListener(object : ZmPermissionsTipDialogZm.OnSelectQuitListener {
            override fun sure() {
                permissionDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", requireActivity().packageName, null)
                intent.data = uri
                // No branch of onActivityResult handles 799. When the user returns from settings,
                // onResume restarts the camera if permission is now held.
                startActivityForResult(intent, 799)
            }

        })
        permissionDialog!!.show()
    }

    @SuppressLint("UnsafeOptInUsageError")
    //启动CameraX相机
    private fun startCamera() {
        // The provider is fetched asynchronously. The listener runs on the main thread, so it can
        // touch views and bind use cases.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity())

        cameraProviderFuture.addListener({
            //获取 ProcessCameraProvider 对象，用于管理相机的生命周期
            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(requireActivity(), "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(requireActivity(), "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            //获取预览视图的旋转角度
            val rotation = if (requireView().findViewById<PreviewView>(R.id.camera_view).display != null) {
                requireView().findViewById<PreviewView>(R.id.camera_view).display.rotation
            } else {
                Surface.ROTATION_0
            }
            // Copies the field into a non-null local. This throws if the future produced no
            // provider.
            val cameraProvider =
                cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
            //构造预览对象
            preview = Preview
                .Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            //拍照用例：拍摄模式，闪光模式，旋转角度，目标分辨率

            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()

            // The preview, capture and analysis use cases all request a 1080x1920 resolution and
            // the same rotation.
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()
            imageAnalyzer.setAnalyzer(cameraExecutor, ImageAnalysis.Analyzer { image ->
                image.imageInfo.rotationDegrees
                image.close()
            })
            // The analyzer only closes each frame, which is required before CameraX delivers the
            // next frame to it.
            imageAnalyzer.setAnalyzer(cameraExecutor, ImageAnalysis.Analyzer { image ->
                image.imageInfo.rotationDegrees
                image.close()
            })
            //在重新绑定之前需要将所有的所有使用场景与相机解绑，重新初始化
            cameraProvider.unbindAll()
            // unbindAll above clears earlier bindings, so startCamera can run again on resume
            // without a conflict. Binding to this fragment's lifecycle ties the camera to the
            // fragment's lifecycle.
            try {
                //  bindToLifecycle方法，参数，1、当前的生命周期（建立的是相机的生命周期 那就可以理解为，绑定到Activity或者fragment实例使用完毕之后释放，实现和界面相同的生命周期）
                //                2、相机选择器对象（后置摄像头）
                //                3、上面定义的相机预览对象
                //                4、拍照对象与imageAnalyzer
                cameraProvider.bindToLifecycle(
                    this,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview!!,
                    imageCapture!!,
                    imageAnalyzer
                )
                // The surface provider is attached only after binding succeeds, so a failed bind
                // leaves the view blank and only logs the error.
                preview?.setSurfaceProvider(requireView().findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
            } catch (e: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(requireActivity()))
    }

    //拍照
    private fun takePicture() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        // The saved image is not mirrored horizontally.
        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = false
        }

        // The file is named from the current time in milliseconds with a .png suffix.
        val file = FileUtil.getSaveFile(requireContext(), "${System.currentTimeMillis()}" + ".png")

        val outputOptions = ImageCapture.OutputFileOptions.Builder(file)
            .setMetadata(metadata)
            .build()
        // The callbacks run on cameraExecutor, a background thread.
        imageCapture.takePicture(outputOptions, cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                    ToastUtils.showShort("拍照失败")
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Switches to the UI thread before changing photos and starting an activity.
                    ThreadUtils.runOnUiThread {
                        photos.add(file.absolutePath)
                        toPreview()
                    }
                }
            })
    }

    private fun toPreview() {
        val date = System.currentTimeMillis()
        // Wraps the current photos list in a Photo along with a title holding the formatted
        // capture time and the timestamp in milliseconds.
        val photo = Photo(photos, "拍照翻译", "拍照翻译${DateUtilsYS.convertMsToDate1(date)}", "", 0, date, null, null)
        // Request code 998 is not handled in onActivityResult.
        startActivityForResult(Intent(requireContext(), TranslationActivity::class.java)
            .putExtra("photos", photo)
            .putExtra("contentType", 4)
            .putExtra("from", from)
            .putExtra("to", to)
            .putExtra("fromTxt", fromTxt)
            .putExtra("toTxt", toTxt), 998)
    }

    private lateinit var cameraExecutor: ExecutorService

    override fun initView() {
        YSStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<View>(R.id.ly_top_title))
        requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        initCameta()
        // The selected state tracks whether the grid overlay is showing, and it starts off.
        requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false
        requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            if (requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
                requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_gril_close)
                requireView().findViewById<GridView>(R.id.gridview).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_grid)
                requireView().findViewById<GridView>(R.id.gridview).visibility = View.VISIBLE
            }
            // The state is flipped after the icon and overlay change, so the next tap takes the
            // other branch.
            requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = !requireView().findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
        }
        //闪光灯
        requireView().findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            // Toggles between OFF and ON. Any mode other than OFF counts as on and switches back
            // to OFF.
            flashMode = if (flashMode != ImageCapture.FLASH_MODE_OFF) {
                ImageCapture.FLASH_MODE_OFF
            } else {
                ImageCapture.FLASH_MODE_ON
            }
            // Updates the bound capture use case right away. startCamera also reads flashMode when
            // it rebuilds the use case.
            imageCapture?.flashMode = flashMode
        }

        YSRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.album_button), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                //获取相册权限
                checkAndRequestStoragePermission()
            }
        })

        // With permission held, the shutter starts a fresh single-photo list and captures.
        // Otherwise it asks for the camera permission.
        YSRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.take_photo_button), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                //拍照
                if (ContextCompat.checkSelfPermission(requireActivity(), permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    photos = mutableListOf()
                    takePicture()
                }else {
                    checkAndRequestPermission()
                }
            }
        })

        YSRxUtils.doubleClick(requireView().findViewById<RelativeLayout>(R.id.ly_translation), object : YSRxUtils.OnEvent {
            override fun onEventClick() {
                // The dialog is built once with the fragment's view model and reused on later
                // taps.
                if (translationDialog == null) {
                    translationDialog = TranslationDialog(requireActivity(), mViewModel)
                }
                translationDialog!!.showDialog(requireActivity().supportFragmentManager)
                // The listener is set after showDialog on each tap. Its sure callback stores the
                // new pair and shows both labels in the top bar.
                translationDialog!!.setOnSelectButtonListener(object : TranslationDialog.OnSelectContentListener{
                    override fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
                        from = mfrom
                        to = mto
                        fromTxt = mfromTxt
                        toTxt = mtoTxt
                        requireView().findViewById<TextView>(R.id.tv_form).text = mfromTxt
                        requireView().findViewById<TextView>(R.id.tv_to).text = mtoTxt
                    }

                })
            }

        })

    }


    /** 监听display变化，来更新相机的旋转 */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Only capture rotation follows display changes; the preview keeps the rotation it was
        // built with.
        override fun onDisplayChanged(displayId: Int) = requireView().findViewById<PreviewView>(R.id.camera_view)?.let { view ->
            if (displayId == this@TranslationFragment.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an album pick that returns 701 with data is forwarded. Its Photo extra is passed to
        // TranslationActivity with the current language settings.
        if (requestCode == 700 && resultCode == 701 && data != null) {
            val photo = data.getParcelableExtra<Photo>("photos")!!
            startActivityForResult(Intent(requireContext(), TranslationActivity::class.java)
                .putExtra("photos", photo)
                .putExtra("contentType", 4)
                .putExtra("from", from)
                .putExtra("to", to)
                .putExtra("fromTxt", fromTxt)
                .putExtra("toTxt", toTxt), 998)
        }
    }

    override fun initVM(): CameraViewModel? {
        return getViewModel(CameraViewModel::class)
    }

    override fun initData() {
    }

    override fun startObserve() {
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_fy
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the executor created in initCameta and removes the listener registered there.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
    }

    override fun onPause() {
        super.onPause()
        isPauese = true
        // Frees the camera while the fragment is paused. onResume binds it again.
        cameraProvider?.unbindAll()
    }

    override fun onResume() {
        super.onResume()
        // Restarts only after a real pause and only with permission held. The flag is cleared
        // either way.
        if (isPauese) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                //已授权，启动相机
                startCamera()
            }
            isPauese = false
        }
    }
}

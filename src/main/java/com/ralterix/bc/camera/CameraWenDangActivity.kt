/*
 * Runs a CameraX camera screen for photographing documents, gated by a camera permission that is
 * both remembered in preferences and checked live with the system. onCreate reads the intent
 * extras, wires up the views and sliders, and then does one of three things: finishes on a stored
 * refusal, starts the camera directly, or goes through PermissionDialog and requestPermissions
 * before startCamera. startCamera binds preview, capture and analysis to the activity lifecycle
 * and stores cameraControl, which the zoom slider and tap-to-focus rely on. takePhoto writes a PNG
 * and hands the result to ImageSaveListener. In scan mode the controls are hidden and a capture
 * fires 2 s after startCamera.
 */
package com.ralterix.bc.camera

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.MeteringPoint
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import app.R

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.ralrobex.scanlibrary.camera.view.FocusImageView
import com.ralrobex.scanlibrary.utils.BooleanPreferenceDelegate

import common.PhotoFolder
import dialog.PermissionDialog

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import gesture.PreviewTouchListener

import imaging.ImageConverter
import imaging.ImageFileScanner

import permission.PermissionCallback
import permission.PermissionRequest

/**
 * 文档拍照界面
 */
class CameraWenDangActivity : BaseActivity(){

    /**
     * Reassigned on every startCamera call; takePhoto returns without capturing while this is
     * still null.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Null until the first binding completes; the zoom slider skips the call while it is null, but
     * tap focus dereferences it with !!.
     */
    private var cameraControl: CameraControl? = null
    private var cameraInfo: CameraInfo? = null
    private var focusView: FocusImageView? = null

    /**
     * Checked by the analyzer before each frame; frames are converted only while it is true.
     */
    private var analyzing: Boolean = true
    /**
     * Taken from the rotationDegrees of the first analysis frame only.
     */
    private var displayRotation: Int = 0
    /**
     * Passed to ImageCapture.Builder each time the camera is bound.
     */
    private var flashMode: Int = ImageCapture.FLASH_MODE_OFF
    private var thumbnailButton: ImageButton? = null
    private var  zoomSeekBar: SeekBar? = null
    private var  brightnessSeekBar: SeekBar? = null
    private var  previewView: PreviewView? = null
    /**
     * Created in onCreate before the permission checks, so it is initialized even on the
     * early-finish path where onDestroy shuts it down.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Allocated from the first frame's width and height, then reused as the conversion target for
     * every later frame.
     */
    private lateinit var  bitmapBuffer: Bitmap
    private lateinit var converter: ImageConverter
    private  var viewFromType:Int = 0
    private  var scanAnimation: LottieAnimationView? = null // 扫描动画
    /**
     * Taken from the "scan_status" extra; when true, onCreate hides the controls and shows the
     * animation, and startCamera schedules an automatic capture.
     */
    private  var scanStatus:Boolean = false //是否为扫描模式

    private  var controlLayout : RelativeLayout? =  null
    /**
     * Toggled by onLensSwitchClick; each change rebinds all use cases through startCamera.
     */
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    /**
     * Set true only when every requested permission is granted; at startup it skips the dialog
     * only together with a live camera check.
     */
    private var hasGetPermission: Boolean by BooleanPreferenceDelegate("ISHASCAMERAPERMISS", false)
    /**
     * Persisted across launches; onCreate clears it whenever the camera permission is currently
     * granted.
     */
    private var hasRefusePermission: Boolean by BooleanPreferenceDelegate("ISREFUSECAMERAPERMISS", false)

    private var imagePath: String = ""

    companion object{
        /**
         * Kept in the companion, so it is shared by all instances; initPermissions reassigns it
         * with the same three permissions.
         */
        private var permissions: Array<String> = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA)
    }


    /**
     * Changes brightness only for this window, on a 0–1 scale. The attributes have to be assigned
     * back to window.attributes for the change to apply.
     */
    private fun setScreenBrightness(screenBrightness: Float) {
        val layoutParams = window.attributes
        layoutParams.screenBrightness = screenBrightness
        window.attributes = layoutParams
    }


    /**
     * Called on the main thread for each frame the analyzer delivers while analyzing is true. The
     * frame is converted into the shared bitmapBuffer through ImageConverter.
     */
    private fun analyzeImage(image: ImageProxy) {
        if (!::bitmapBuffer.isInitialized) {
            // The image rotation and RGB image buffer are initialized only once
            displayRotation = image.imageInfo.rotationDegrees
            Log.d("测试","方向：$displayRotation")
            bitmapBuffer = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        }
        // 转换完成后关闭当前帧
        image.use { converter.convert(image.image!!, bitmapBuffer) }
        // Runs on every analyzed frame and writes the same fixed pixel margins and size into the
        // scan_frame layout params.
        val view: View = findViewById<View>(R.id.scan_frame)
        val layoutParams: ViewGroup.LayoutParams = view.getLayoutParams()
        val marginParams = layoutParams as ViewGroup.MarginLayoutParams
        // 以下数值单位均为像素
        marginParams.topMargin = 20
        marginParams.leftMargin = 30
        marginParams.width = 400
        marginParams.height = 500

    }




    /**
     * Runs after each successful binding and reinstalls the touch listener on previewView. Of the
     * callbacks, only click does anything: it turns the tap into an autofocus request and drives
     * focusView's animation.
     */
    private fun setupTouchFocus() {
        val touchListener = PreviewTouchListener(this)
        val listener: PreviewTouchListener.TouchCallback = object : PreviewTouchListener.TouchCallback {
            override fun zoom(delta: Float) {
            }

            override fun longPress(x: Float, y: Float) {
            }

            override fun doubleClick(x: Float, y: Float) {
            }

            /**
             * 单击事件
             *
             * @param x x
             * @param y y
             */
            override fun click(x: Float, y: Float) {
                Log.d("CameraMagnifygActivity", "单击")
                val factory: MeteringPointFactory? = previewView?.meteringPointFactory
                // The factory maps view coordinates to sensor space; point is null when
                // previewView is null, and the !! below then throws.
                val point: MeteringPoint? = factory?.createPoint(x, y)
                val action: FocusMeteringAction =
                    FocusMeteringAction.Builder(point!!, FocusMeteringAction.FLAG_AF) // 自动对焦
                        .setAutoCancelDuration(3, TimeUnit.SECONDS) //设置自动取消对焦操作时间间隔
                        .build()
                // The focus indicator starts at the tap position before the result is known; the
                // listener below then reports success or failure.
                focusView!!.startFocus(Point(x.toInt(), y.toInt()))
                val future = cameraControl!!.startFocusAndMetering(action)
                // The listener runs on the main thread, so focusView can be updated directly; an
                // exception from get(), such as a cancelled action, is only logged.
                future.addListener(
                    {
                        try {
                            val result = future.get()
                            if (result.isFocusSuccessful) {
                                focusView!!.onFocusSuccess()
                            } else {
                                focusView!!.onFocusFailed()
                            }
                        } catch (e: Exception) {
                            Log.e("CameraMagnifygActivity", e.toString())
                        }
                    },
                    ContextCompat.getMainExecutor(
                        this@CameraWenDangActivity
                    )
                )
            }
        }
        touchListener.setTouchCallback(listener)
        previewView?.setOnTouchListener(touchListener)
    }

    private fun onBackClick(view: View?) {
        finish()
    }

    private fun onCaptureClick(view: View?) {
        takePhoto()
    }

    private fun onLensSwitchClick(view: View?) {
        // Only the default front selector maps to back; any other value, including the initial
        // back selector, maps to front.
        lensFacing = if (CameraSelector.DEFAULT_FRONT_CAMERA == lensFacing) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
        startCamera()
    }

    private fun initPermissions() {
        permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    }

    /**
     * 启动相机预览并绑定用例
     */
    private fun startCamera() {

        // The provider comes back as a future, and the listener below runs on the main thread once
        // it is ready; everything after this block runs before binding.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener(
            {
                val cameraProvider = cameraProviderFuture.get()

                val preview = Preview.Builder().build().apply {
                        // previewView?.surfaceProvider passes null when previewView is null.
                        this.setSurfaceProvider(previewView?.surfaceProvider)
                    }

                // A new ImageCapture is built on each bind, so the current flashMode is applied,
                // and it replaces the field that takePhoto reads.
                imageCapture = ImageCapture.Builder()
                    .setFlashMode(flashMode).setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build()


                // Frames go to the main executor; STRATEGY_KEEP_ONLY_LATEST drops frames that
                // arrive while one is still being analyzed.
                val imageAnalysis = ImageAnalysis.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()

                imageAnalysis.setAnalyzer(
                    ContextCompat.getMainExecutor(this)
                ) { image -> if (analyzing) analyzeImage(image) }

                // unbindAll first, so a lens switch replaces the earlier use cases instead of
                // adding to them.
                try {
                    // Unbind use cases before rebinding
                    cameraProvider.unbindAll()
                    //执行绑定
                    val camera: Camera = cameraProvider.bindToLifecycle(
                        this, lensFacing, preview, imageCapture, imageAnalysis
                    )

                    // Stored only after a successful bind; the zoom slider and tap focus read
                    // these fields.
                    cameraControl = camera.cameraControl
                    cameraInfo = camera.cameraInfo
                    setupTouchFocus()

                } catch (exc: Exception) {
                    // If binding fails, cameraControl and cameraInfo keep their previous values,
                    // which are null on the first attempt.
                    Log.e("CameraMagnifygActivity", "Use case binding failed", exc)
                }
            },
            ContextCompat.getMainExecutor(
                this
            )
        )
        // 扫描模式：提示后自动拍照
        if (scanStatus ) {
            // The 2 s delay is counted from this call, not from the moment binding completes.
            val toast = Toast.makeText(this, "请对准开始扫描中", Toast.LENGTH_SHORT)
            toast.show() // 提示框
            // 延迟2秒后自动拍照
            val handler = Handler()
            // The Handler uses the calling thread's looper; callers here are onCreate, the
            // permission callback and the lens-switch click.
            handler.postDelayed( Runnable{  takePhoto() },2000)

        }
    }

    /**
     * 请求权限
     */
    private fun requestPermissions() {

        // Asks for all three permissions at runtime; the callback either starts the camera or
        // finishes the activity.
        PermissionRequest.with(this)
            .permissions(permissions.asList())
            .request(object : PermissionCallback {
                override fun onDenied(
                    permissions: MutableList<String>,
                    never: Boolean
                ) {
                    // Set on any denial and stored, so later launches finish in onCreate without
                    // asking again until the camera is granted in the system settings.
                    hasRefusePermission = true
                    val message: String
                    // never marks a permanent denial; only in that case are the system settings
                    // opened before finishing.
                    if (never) {
                        message = "被永久拒绝授权，请手动授予存储权限！"
                        Toast.makeText(
                            this@CameraWenDangActivity,
                            message,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        //跳转权限设置页面
                        PermissionRequest.openSettings(this@CameraWenDangActivity, permissions)
                    } else {
                        message = "没有相机授权与本地存储权限授权，无法使用！"
                        Toast.makeText(
                            this@CameraWenDangActivity,
                            message,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    // Both denial paths close the screen after showing their toast.
                    finish()
                }

                override fun onGranted(
                    permissions: MutableList<String>,
                    allGranted: Boolean
                ) {
                    // When only some permissions are granted, nothing happens here: the camera
                    // does not start and the activity stays open.
                    if (allGranted) {
                        hasGetPermission = true
                        //初始化和预览相机
                        startCamera()
                    }
                }
            })
    }



    /**
     * 沉浸式状态栏
     */
    private fun immersionStatusBar() {
        // 取消半透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // 设置系统UI元素可见性
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // 允许绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // 设置状态栏背景颜色为透明
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Wires the back, capture and lens-switch buttons and both sliders; the sliders are null-safe
     * because findViewById may not have found them.
     */
    private fun initListener() {



        findViewById<View>(R.id.back)?.setOnClickListener( object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackClick(v)
            }
        })
        brightnessSeekBar?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Maps progress to the 0–1 window brightness; for example, 128 / 255.0 gives about
                // 0.502.
                val brightness = (progress / 255.0).toFloat() // 将亮度级别转换为 0-1 之间的值
                setScreenBrightness(brightness)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        zoomSeekBar?.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                //进度级别转换为0-1之间的值
                val current = (progress / 100.0).toFloat() //获取焦距

                Log.e("CameraMagnifygActivity","onProgressChanged: progress:$progress, current:$current, mCameraControl: ${cameraControl}")
                cameraControl?.setLinearZoom(current)

            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {} //触碰回调
            override fun onStopTrackingTouch(seekBar: SeekBar?) {} //取消触碰回调
        })
        (findViewById<View>(R.id.capture_button) as ImageButton).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                onCaptureClick(v)
            }
        })

        (findViewById<View>(R.id.switch_camera_button) as ImageButton).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                onLensSwitchClick(v)
            }
        })


    }

    /**
     * 拍摄照片
     */
    private fun takePhoto() {

        //get a stable reference of the modifiable image capture use case
        //获取一个稳定的可修改图像捕获用的引用
        val imageCapture = imageCapture ?: return



        // The file name is the current epoch milliseconds plus ".png", written in the app-specific
        // external files directory.
        val parentFile = getExternalFilesDir(null)?.absolutePath
        val photoFile = File(parentFile, System.currentTimeMillis().toString() + ".png")
        // An existing file with the same name is deleted and an empty one is created; the capture
        // then writes into it.
        if (photoFile.exists()) {
            photoFile.delete()
        }
        photoFile.createNewFile()
        // Create output options object which contains file + metadata
        // 创建包含文件和元数据的输出选项对象
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // Setup image capture listener which is triggered after photo has
        // been taken
        // 设置在拍照后触发的图像捕获监听器
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            ImageSaveListener(photoFile,this))



    }

    /**
     * Order matters here: the preference store is initialized before any delegated flag is read,
     * and the live camera check runs before the stored refusal is examined.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(scan.R.layout.activity_camera_wen_dang)

        // 初始化偏好存储
        BooleanPreferenceDelegate.init(this)
        //一个 单线程 的 Executor
        //它会在内部创建一个单线程的线程池，并始终使用该线程池执行任务，这种Executor对于需要依次执行任务的需求很有用
        cameraExecutor = Executors.newSingleThreadExecutor()
        converter = ImageConverter(this)

        // The stored answers hold only while the system agrees: a camera granted later in the
        // system settings lifts a refusal, and one taken back there is asked for again.
        val cameraGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (cameraGranted) hasRefusePermission = false
        // 检测是否拒绝过权限
        if (hasRefusePermission) {
            Toast.makeText(this, "用户拒绝权限申请，请到设置里打开相关权限", Toast.LENGTH_SHORT).show()
            // Calling finish inside onCreate skips onStart and onResume, so the thumbnail code in
            // onResume does not run on this path.
            finish()
        } else {
            initPermissions()
            //视图类型
            viewFromType = intent.getIntExtra("viewFromType", 0)
            scanStatus = intent.getBooleanExtra("scan_status", false)
            intent.getBooleanExtra("isBlowUp", false)

            immersionStatusBar()
            zoomSeekBar = findViewById(R.id.zoom_seek_bar)
            brightnessSeekBar = findViewById(R.id.brightness_seek_bar)
            thumbnailButton = findViewById(R.id.thumbnail_button)
            previewView = findViewById(R.id.preview_view)
            controlLayout = findViewById(R.id.control_layout)

            // Starts the zoom slider at 0 to match the unzoomed camera.
            zoomSeekBar?.setProgress(0)

            // 设置屏幕亮度
            setScreenBrightness(0.5f)

            // (0.5f * 255).toInt() is 127 after truncation, so the slider matches the 0.5
            // brightness set above.
            brightnessSeekBar?.setProgress((0.5f * 255).toInt())

            focusView = findViewById(R.id.focus_view)

            scanAnimation =findViewById<LottieAnimationView>(R.id.scan_animation);

            // Scan mode plays the looping Lottie animation and hides the control layout and the
            // lens switch; otherwise the reverse applies.
            if (scanStatus) {
                scanAnimation?.setAnimation("sacn_json.json");
                scanAnimation?.playAnimation();
                scanAnimation?.setVisibility(View.VISIBLE)
                controlLayout?.setVisibility(View.GONE)
                (findViewById<View>(R.id.switch_camera_button)  as ImageButton).setVisibility(View.GONE)
                scanAnimation?.loop(true);

            } else {
                scanAnimation?.setVisibility(View.GONE)
                controlLayout?.setVisibility(View.VISIBLE)
                (findViewById<View>(R.id.switch_camera_button)  as ImageButton?)?.setVisibility(View.VISIBLE)

            }

            // 初始化监听
            initListener()



            // A stored grant still held skips both the dialog and the runtime request.
            if (hasGetPermission && cameraGranted) {
                // 相机已经有权限，启动相机
                startCamera()
            } else {
                //没有权限，先给与提示框
                val dialog = PermissionDialog(this, R.style.PermissionDialogStyle)
                // Cancel finishes the activity with a toast; confirm leads to the runtime request
                // in requestPermissions.
                dialog.show()
                dialog.setListener(object : PermissionDialog.Listener {
                    override fun onCancel() {
                        Toast.makeText(
                            this@CameraWenDangActivity,
                            "没有相机授权与本地存储权限授权，无法使用！",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        finish()
                    }

                    override fun onConfirm() {
                        requestPermissions()
                    }
                })
            }
        }


    }


    /**
     * Shuts down the single-thread executor created in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        //Shut down our background executor
        //关闭我们的后台线程
        cameraExecutor.shutdown()
    }





    /**
     * Back finishes this activity directly and consumes the key; any other key goes to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 显示用户拍摄的照片缩略图，使用 Glide
     */
    override fun onResume() {
        // Runs on every return to the screen, so the thumbnail is refreshed after a capture.
        super.onResume()

        // 显示用户最近拍摄或选择的照片的缩略图
        val currentImages = ImageFileScanner.getFileList(PhotoFolder.path())
        // 如果有图片，则加载最后一张（最新的图片）到缩略图按钮
        val glide: RequestBuilder<Drawable> = if (currentImages.isNotEmpty()) {
            // Uses the last entry from ImageFileScanner; an empty list falls back to the no_photo
            // drawable.
            Glide.with(this).load(currentImages[currentImages.size - 1])
        }else{
            Glide.with(this).load(R.drawable.no_photo)
        }
        // thumbnailButton is assigned only in onCreate's non-refusal branch, which is the only
        // path that reaches onResume.
        glide.apply(RequestOptions.circleCropTransform()).into(thumbnailButton!!)

    }
}

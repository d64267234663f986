/*
 * Acts as the tools home screen: most buttons open another screen or the system display settings,
 * and the scan button starts a camera-permission flow that ends in a QR scan.
 * checkCameraPermission scans at once if the system reports the permission held, and refuses if a
 * denial was stored. Otherwise it shows a timed tip and an explanation dialog before
 * requestCameraPermission asks the system. A confirmed grant leads to startScan, and the decoded
 * text returns through onActivityResult to be shown in a result dialog.
 */
package com.ralrobex.pic_toolslibrary

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.zxing.integration.android.IntentIntegrator
import commonres.R as CommonR
import databinding.PicToolsMainBinding
import dialog.PermissionDialog
import permission.PermissionCallback
import permission.PermissionRequest
import permission.PrefsStore
import permission.ResultDialogs
import permissionstate.CameraPermissionState
import tip.PermissionTip
import toolsres.R

class PicToolsMainActivity : AppCompatActivity() {

    /**
     * Null until onCreate inflates it. getBinding asserts non-null, so no view access may happen
     * before onCreate.
     */
    private var binding: PicToolsMainBinding? = null

    private fun getBinding(): PicToolsMainBinding {
        return binding!!
    }

    private fun openSettings(view: View) {
        Intent(this, PicToolsSettingActivity::class.java).let { startActivity(it) }
    }

    private fun onScanClicked(view: View) {
        checkCameraPermission()
    }

    private fun openDisplaySettings(view: View) {
        Intent(Settings.ACTION_DISPLAY_SETTINGS).let { startActivity(it) }
    }

    private fun openWaterMark(view: View) {
        Intent(this, ToolsWaterMarkActivity::class.java).let { startActivity(it) }
    }

    private fun openColorPicker(view: View) {
        Intent(this, PICColorActivity::class.java).let { startActivity(it) }
    }

    private fun openCompress(view: View) {
        Intent(this, PCCompressActivity::class.java).let { startActivity(it) }
    }

    /**
     * onDenied records a denial, so later scan taps are refused without asking again. When never
     * is true, the message asks for a manual grant and PermissionRequest.openSettings is called
     * with the denied permissions.
     */
    private fun requestCameraPermission() {
        PermissionRequest.with(this).permission(Manifest.permission.CAMERA).request(object : PermissionCallback {
            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                PermissionTip.dismiss()
                CameraPermissionState.setDenied(true)
                if (never) {
                    Toast.makeText(
                        this@PicToolsMainActivity,
                        "被永久拒绝授权，请手动授予相机权限！",
                        Toast.LENGTH_SHORT
                    ).show()
                    PermissionRequest.openSettings(this@PicToolsMainActivity, permissions)
                } else {
                    Toast.makeText(
                        this@PicToolsMainActivity,
                        "没有相机权限授权，无法使用二维码扫描！",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // When all is false nothing happens here. The tip then stays until its duration
                // ends or another path dismisses it.
                if (all) {
                    PermissionTip.dismiss()
                    CameraPermissionState.setGranted(true)
                    startScan()
                }
            }
        })
    }

    private fun checkCameraPermission() {
        CameraPermissionState.apply {
            load() //读取状态

            // 已经授权
            if (ContextCompat.checkSelfPermission(
                    this@PicToolsMainActivity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                setGranted(true)
                startScan()
            } else {
                // Reached when the system says the permission is not granted and a denial is
                // stored. Later taps keep ending at this toast until the system check above
                // passes.
                if (isDenied()) {  //用户已经拒绝
                    Toast.makeText(
                        this@PicToolsMainActivity,
                        "用户拒绝权限申请，请到设置里打开相关权限",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // The tip lasts 60 * 1000 = 60000 units. It is dismissed on dialog deny, on a
                // denial in onDenied, or on a full grant.
                PermissionTip.create(this@PicToolsMainActivity).setTitle("隐私权限提示")
                    .setDuration(60 * 1000L)
                    .setMessage("为了您能够使用扫描二维码功能，我们将申请获取您的相机权限")
                    .setColor(Color.RED).show()

                // Explains the request before any system prompt. Refusing stores a denial without
                // asking the system; allowing hands over to requestCameraPermission.
                PermissionDialog(this@PicToolsMainActivity, R.style.permission_dialog).apply {
                    findViewById<TextView>(CommonR.id.tvContent)?.text = "为了您能够使用扫描二维码功能，我们将申请获取您的相机权限"
                    show()
                    setOnActionListener(object : PermissionDialog.OnActionListener {
                        override fun onRefuse() {
                            // 禁止
                            PermissionTip.dismiss()
                            // This sets the same flag as a system denial, so refusing here also
                            // stops later scan taps at the isDenied check.
                            CameraPermissionState.setDenied(true)
                            Toast.makeText(
                                this@PicToolsMainActivity,
                                "没有相机权限授权，无法使用二维码扫描！",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        override fun onAllow() {
                            // 允许
                            requestCameraPermission()
                        }
                    })
                }
            }
        }
    }

    /**
     * This is reached only after the camera permission is confirmed. The integrator is given
     * "QR_CODE", the scan_prompt text and CaptureScanActivity before the scan starts.
     */
    private fun startScan() {
        // The integrator builds the scan intent and starts it for a result, which comes back
        // through onActivityResult below.
        IntentIntegrator(this).apply {
            setDesiredBarcodeFormats("QR_CODE")
            setPrompt(getString(R.string.scan_prompt))
            setCameraId(0)
            setOrientationLocked(false)
            setBeepEnabled(true)
            setBarcodeImageEnabled(true)
            setCaptureActivity(CaptureScanActivity::class.java)
            initiateScan()
        }
    }

    private fun initView() {
        getBinding().settingsButton.setOnClickListener { openSettings(it) }
        getBinding().scanButton.setOnClickListener { onScanClicked(it) }
        getBinding().displayButton.setOnClickListener { openDisplaySettings(it) }
        getBinding().waterMarkButton.setOnClickListener { openWaterMark(it) }
        getBinding().colorButton.setOnClickListener { openColorPicker(it) }
        getBinding().compressButton.setOnClickListener { openCompress(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Also called in WelcomeActivity, so the store is set up even when this screen is started
        // directly.
        PrefsStore.initialize(this)
        binding = PicToolsMainBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No dialog appears when parseActivityResult returns null or when the contents are empty.
        IntentIntegrator.parseActivityResult(requestCode, resultCode, data)?.let {
            if (!TextUtils.isEmpty(it.contents)) {
                val content = it.contents
                // For example, a scan that decodes abc shows a dialog titled with
                // scan_result_title and containing abc.
                ResultDialogs.showResult(this, getString(R.string.scan_result_title), content)
            }
        }
    }
}

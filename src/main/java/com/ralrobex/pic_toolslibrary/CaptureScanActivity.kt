/*
 * Hosts the barcode scanner as a capture activity. onCreate builds a DecoratedBarcodeView, hands
 * it to a CaptureManager set up from the launching intent, starts decoding, and adds the view to
 * the layout's scan container. The pause, resume, destroy, permission-result and save-state
 * callbacks are each forwarded to the CaptureManager after the superclass call, so the scanner
 * follows the activity's lifecycle. Key presses go to the barcode view first.
 */
package com.ralrobex.pic_toolslibrary

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import toolsres.R

class CaptureScanActivity : AppCompatActivity() {
    private var captureManager: CaptureManager? = null
    private var barcodeView: DecoratedBarcodeView? = null

    private fun onCloseClicked(view: View) {
        finish()
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.activity_capture_scan)
        barcodeView = DecoratedBarcodeView(this)
        captureManager = CaptureManager(this, barcodeView)
        // Reads the scan options from the intent that started this activity. It also restores
        // scanner state from icicle when the activity is recreated.
        captureManager!!.initializeFromIntent(intent, icicle)
        captureManager!!.decode()
        val root: android.widget.FrameLayout = findViewById(R.id.scanContainer)
        root.addView(barcodeView)
        findViewById<ImageView>(R.id.scanBack).setOnClickListener { onCloseClicked(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (captureManager != null) {
            captureManager!!.onDestroy()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The barcode view sees the key first. The default activity handling runs only when the
        // view returns false.
        return barcodeView!!.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        if (captureManager != null) {
            captureManager!!.onPause()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (captureManager != null) {
            captureManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        if (captureManager != null) {
            captureManager!!.onResume()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (captureManager != null) {
            captureManager!!.onSaveInstanceState(outState)
        }
    }
}

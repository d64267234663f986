/*
 * Final screen after a save, fed by DisplayPicActivity with the "fileNameTemp" and "savePath"
 * extras. It shows the name in an editable field and, when the save button is tapped, decodes the
 * file at savePath into the preview at a size matched to the view. The menu button opens
 * ScanMenuActivity on its second tab and closes this screen. Both extras are required, since
 * onCreate reads them with !!.
 */
package com.ralterix.bc.camera

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ralterix.bc.accounts.ui.ScanMenuActivity

import res.R

import statusbar.Navigation

class FileSaveEndActivity : BaseImageActivity() {
    private var fileNameEdit: EditText? = null
    private var titleText: TextView? = null
    private var saveButton: TextView? = null
    private var menuButton: TextView? = null
    private var previewImage: ImageView? = null

    private var fileName: String = ""
    private var savePath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Navigation.with(this)
            .statusBarDarkFont(true)
            .navigationBarDarkIcon(true)
            .init()
        setContentView(R.layout.activity_file_save_end)

        findViewById<View>(R.id.status_bar_view)?.let { view ->
            val lp = view.layoutParams
            if (lp != null) {
                lp.height = Navigation.statusBarHeight(this)
                view.layoutParams = lp
            }
        }
        fileNameEdit = findViewById(R.id.file_name_edit)
        titleText = findViewById(R.id.title_text)
        saveButton = findViewById(R.id.save_image_button)
        menuButton = findViewById(R.id.menu_button)
        previewImage = findViewById(R.id.preview_image)

        // 获取传递过来的文件名
        fileName = intent.getStringExtra("fileNameTemp")!!
        fileNameEdit?.setText(fileName)

        // 获取传递过来的图片路径
        savePath = intent.getStringExtra("savePath")!!

        saveButton?.setOnClickListener { onSaveClick(this, it) }
        menuButton?.setOnClickListener { onMenuClick(this, it) }
    }

    /**
     * 点击保存按钮，加载图片到ImageView
     */
    private fun onSaveClick(activity: FileSaveEndActivity, view: View) {
        // loadScaledBitmap samples by previewImage's measured size: a 4000x3000 file into a
        // 1000x750 view gives inSampleSize 4, so the bitmap decodes at 1000x750. It returns null
        // when the file cannot be decoded, which leads to the toast.
        val loadedImageView = activity.loadScaledBitmap(activity.previewImage!!, activity.savePath)
        if (loadedImageView != null) {
            activity.onImageReady(loadedImageView)
        } else {
            Toast.makeText(activity, "图片加载失败，无法保存", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 菜单按钮点击事件
     */
    private fun onMenuClick(activity: FileSaveEndActivity, view: View) {
        // 跳转到 ScanMenuActivity，并指定默认显示的tab
        val intent = Intent(activity, ScanMenuActivity::class.java)
        intent.putExtra(ScanMenuActivity.TAB_INDEX, 1) // 1 表示第2个tab
        activity.startActivity(intent)
        // Finishing removes this screen from the back stack, so pressing back in the menu does not
        // return here.
        activity.finish()
    }
}

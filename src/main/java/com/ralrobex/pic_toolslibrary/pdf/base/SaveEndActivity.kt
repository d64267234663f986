/*
 * Shows the result of a save. The file name and save path arrive as intent extras, and the name is
 * shown in an editable field. The share button passes the preview image and the path through
 * prepareShare into share, which both come from BaseShareActivity.
 */
package com.ralrobex.pic_toolslibrary.pdf.base

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import common.BaseShareActivity

import toolslibrary.R

class SaveEndActivity : BaseShareActivity() {
    private var fileNameView: EditText?=null
    private  var headerView:TextView?=null
    private  var shareButton:TextView?=null
    private  var closeButton:TextView?=null
    private  var previewImage:ImageView?=null
    private var fileName:String = ""
    private var savePath:String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_end)

        fileNameView =findViewById(R.id.file_name)
        headerView =findViewById(R.id.header)
        shareButton =findViewById(R.id.share_button)
        closeButton =findViewById(R.id.close_button)
        previewImage =findViewById(R.id.preview_image)
        // The `!!` makes onCreate throw if the launching intent leaves out either extra.
        fileName = intent.getStringExtra("fileNameTemp")!!
        fileNameView?.setText(fileName)
        savePath = intent.getStringExtra("savePath")!!
        shareButton?.setOnClickListener {
            // previewImage is read when the button is clicked, after onCreate has already assigned
            // it.
            share(prepareShare(previewImage!!, savePath))
        }
        closeButton?.setOnClickListener {
            finish()
        }

    }
}

// Started from the picture-tools screens; its screen and job are written by issue 12.
package com.ralrobex.pic_toolslibrary

import androidx.appcompat.app.AppCompatActivity

class PicturePixelActivity : AppCompatActivity()

package common

import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import java.io.File
import java.net.URLConnection

/** A screen that shows a saved file (when it is a picture) and shares it with other apps. */
abstract class BaseShareActivity : AppCompatActivity() {

    /** Shows the picture at [path] in [preview] (none for a document) and returns the intent that sends the file. */
    fun prepareShare(preview: ImageView, path: String): Intent {
        preview.setImageBitmap(BitmapFactory.decodeFile(path))
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(path))
        return Intent(Intent.ACTION_SEND).setType(URLConnection.guessContentTypeFromName(path) ?: "image/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    fun share(intent: Intent) {
        startActivity(Intent.createChooser(intent, "分享到"))
    }
}

package common

import android.content.Context

object AppInfoUtil {
    /** The installed package's versionName, "" when the manifest gives none. */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}

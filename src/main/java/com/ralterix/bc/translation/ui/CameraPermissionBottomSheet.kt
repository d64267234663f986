/*
 * Shows a bottom sheet that asks for camera permission, with the sheet's content drawn in Jetpack
 * Compose. onCreateView hosts the Compose content, and its button calls requestCameraPermission.
 * That method either stops with a toast, because a stored refusal flag is set and the permission
 * is still missing, or runs the PermissionX request flow. A grant closes the sheet and tells the
 * host activity if it implements CameraPermissionCallback, while a denial sets the stored flag.
 * onCreateDialog and onStart make the sheet's container transparent so the rounded white Compose
 * column is what shows.
 */
package com.ralterix.bc.translation.ui

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color as AndroidColor
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import coil.compose.AsyncImage
import com.ralrobex.scanlibrary.utils.BooleanPreferenceDelegate
import com.google.android.material.R as MaterialR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.permissionx.guolindev.PermissionX
import com.ralterix.bc.translation.R

/**
 * 从底部弹出的相机权限申请弹窗（Jetpack Compose）。
 */
class CameraPermissionBottomSheet : BottomSheetDialogFragment() {

    // 使用 Kotlin 委托属性实现持久化
    private var hasRefusedCameraPermission: Boolean by BooleanPreferenceDelegate(
        "isGetCameraPremiss",
        false
    )

    /**
     * Builds the dialog with this fragment's theme and waits until it is shown to adjust the
     * Material sheet container; if that container is not found, nothing is changed.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View?>(MaterialR.id.design_bottom_sheet)
            bottomSheet?.let {
                it.setBackground(ColorDrawable(AndroidColor.TRANSPARENT))
                val behavior = BottomSheetBehavior.from(it)
                // With collapsing skipped, a drag down hides the sheet instead of leaving it half
                // open.
                behavior.setSkipCollapsed(true)
            }
        }

        return dialog
    }

    /**
     * Called only from the sheet's button, so requireActivity runs while the fragment is attached.
     */
    private fun requestCameraPermission() {
        val activity = requireActivity()

        // 如果已经拒绝过权限，先检查是否已经被授予
        if (hasRefusedCameraPermission &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Once the flag is stored, every later tap ends here with a toast until the permission
            // is granted elsewhere, such as in system settings; the shown code never clears the
            // flag.
            Toast.makeText(activity, "获取相机权限被拒绝，请到设置页面开启权限", Toast.LENGTH_LONG).show()
            return
        }

        // explainReasonBeforeRequest shows the reason dialog before the system prompt, and
        // onForwardToSettings offers a jump to settings when the system will no longer prompt.
        PermissionX.init(activity)
            .permissions(Manifest.permission.CAMERA)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "为了使用拍照翻译功能，需要获取您的相机权限。", "允许", "取消")
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "请在设置中开启相机权限", "去设置", "取消")
            }
            .request { allGranted, _, deniedList ->
                if (allGranted) {
                    // The result can arrive after the fragment's state is saved, which is why the
                    // sheet is closed allowing state loss; a host that does not implement the
                    // callback is simply not notified.
                    dismissAllowingStateLoss()
                    // 通知宿主 Activity 权限已获取
                    (activity as? CameraPermissionCallback)?.onCameraPermissionGranted()
                } else {
                    // 记录用户已拒绝权限（使用委托属性）
                    hasRefusedCameraPermission = true
                    // The denied list is printed through its toString, for example
                    // "[android.permission.CAMERA]".
                    Toast.makeText(activity, "这些权限被拒绝: $deniedList", Toast.LENGTH_LONG).show()
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // The function reference becomes the button's click lambda, which keeps the
                // composable free of fragment and permission code.
                CameraPermissionSheetContent(onPermissionClick = ::requestCameraPermission)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Clears the window and sheet backgrounds again, which repeats the work done on show, and
        // lets a tap outside the sheet cancel it.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(AndroidColor.TRANSPARENT))
        // 设置点击外部可关闭
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.findViewById<View?>(MaterialR.id.design_bottom_sheet)?.background = ColorDrawable(AndroidColor.TRANSPARENT)
    }

    companion object {
        const val TAG = "camera_permission_sheet"

        fun show(host: FragmentActivity) {
            // The tag check stops a second sheet from opening while one is already registered with
            // the fragment manager.
            if (host.supportFragmentManager.findFragmentByTag(TAG) == null) {
                CameraPermissionBottomSheet().show(host.supportFragmentManager, TAG)
            }
        }
    }
}

// 弹窗内容：图标、说明文字和开启权限按钮
@Composable
private fun CameraPermissionSheetContent(onPermissionClick: () -> Unit) {
    // The top corners are rounded by 28dp and the column is filled white; this only shows up
    // because the sheet container behind it is transparent.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
            .background(Color.White)
            .padding(start = 34.dp, top = 52.dp, end = 34.dp, bottom = 35.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Coil loads the drawable from its resource id and scales it to fill the width of a 128dp
        // square.
        AsyncImage(
            model = R.drawable.ic_camera,
            contentDescription = "相机",
            modifier = Modifier.size(128.dp),
            contentScale = ContentScale.FillWidth,
        )
        Spacer(modifier = Modifier.height(29.dp))
        Text(
            text = "拍照翻译",
            fontSize = 20.sp,
            color = Color(0xFF262626),
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(17.dp))
        Text(
            text = "使用该功能需要您授予相机权限，通过拍照，您可以使用：拍照翻译/拍照点菜/文档扫描/文字提取/识别功能",
            fontSize = 15.sp,
            color = Color(0xFF363636),
            lineHeight = 21.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(40.dp))
        // This box serves as the button: it is 193 by 42dp with rounded corners, has no ripple
        // because indication is null, and keeps one interaction source across recompositions
        // through remember.
        Box(
            modifier = Modifier
                .width(193.dp)
                .height(42.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFFFFAC49))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onPermissionClick
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "开启相机权限",
                fontSize = 17.sp,
                color = Color.White,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

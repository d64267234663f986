/*
 * Shows a full-screen Compose page that explains why the camera is needed and offers one button to
 * grant it, then opens photo translation once camera access is held. onCreateView hosts
 * PhotoTranslationScreen in a ComposeView, and ContentSection draws the card and passes taps on
 * its button back to requestCameraPermission. That method checks isRefuseCameraPremiss first and
 * only then runs the PermissionX flow, whose result either starts PhotoTranslationActivity or sets
 * hasRefusePermission. That one flag is the shared state, and it decides whether later taps skip
 * the request and only show a hint.
 */
package com.ralterix.bc.translation.ui

import android.Manifest
import android.content.pm.PackageManager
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import coil.compose.AsyncImage
import com.ralrobex.scanlibrary.utils.BooleanPreferenceDelegate
import com.permissionx.guolindev.PermissionX
import com.ralterix.bc.translation.R

class PhotoTranslationFragment : Fragment() {
    /**
     * Set to true after a denied request and never reset to false here; it is read and written
     * through BooleanPreferenceDelegate under the key isGetCameraPremiss, and reads false until
     * first set.
     */
    var hasRefusePermission by BooleanPreferenceDelegate("isGetCameraPremiss", false)

    companion object {
        @JvmStatic
        fun newInstance(): PhotoTranslationFragment {
            // A new fragment on each call; none is kept here beyond the menu that shows it.
            return PhotoTranslationFragment()
        }
    }

    /**
     * 跳转照片翻译
     */
    private fun requestCameraPermission() {
        // Stops here when an earlier request was denied and the camera is still not granted, so
        // the user gets a hint instead of a new dialog.
        if (isRefuseCameraPremiss()) return

        // explainReasonBeforeRequest shows the reason dialog from onExplainRequestReason before
        // the system prompt. onForwardToSettings supplies the dialog that sends the user to the
        // settings page when the system will no longer prompt.
        PermissionX
            .init(requireActivity())
            .permissions(Manifest.permission.CAMERA)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "为了更好的体验，即将进入的功能页面会直接调用相机展示拍照翻译功能的页面，为了保证功能的正常使用，我们需要提前获取您相机权限，请允许我们获取您的相机权限",
                    "好的",
                    "取消"
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "您需要在\"设置\"中手动授予必要的权限", "好的", "取消")
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    // Reached only when the single CAMERA permission was granted.
                    PhotoTranslationActivity.start(requireActivity())
                } else {
                    // This is the only place the flag is set, and from here on
                    // isRefuseCameraPremiss can cut later taps short.
                    hasRefusePermission = true
                    Toast.makeText(
                        requireActivity(),
                        "这些权限被拒绝: " + deniedList,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }

    /**
     * Returns true only when both conditions hold: the flag is set and the camera is not granted
     * now. For example, if access was denied once and then granted in the system settings, the
     * flag stays true but checkSelfPermission returns PERMISSION_GRANTED. This method then returns
     * false, and the request runs again.
     */
    private fun isRefuseCameraPremiss(): Boolean {
        if (hasRefusePermission &&
            ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The hint is a side effect of the check, so calling this method only to test the
            // state still shows a toast.
            Toast.makeText(requireActivity(), "获取相机权限被拒绝，请到设置页面开启权限", Toast.LENGTH_LONG)
                .show()
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view fills its parent, and setContent attaches the Compose tree, which is rebuilt
        // from the same code each time the view is created.
        return ComposeView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setContent {
                PhotoTranslationScreen()
            }
        }
    }

    @Composable
    fun PhotoTranslationScreen() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            // 主要内容区域
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Button taps are routed back to the fragment, because the permission flow needs
                // the activity.
                ContentSection { requestCameraPermission() }
            }
        }
    }

    /**
     * A fixed 235 dp full-width block whose content starts below the status bar, then 26 dp in and
     * 37 dp down.
     */
    @Composable
    fun TopGradientSection() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(235.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color.White, Color.White)
                    )
                )
                .statusBarsPadding()
        ) {
            Column(
                modifier = Modifier.padding(start = 26.dp, top = 37.dp)
            ) {
            }
        }
    }

    @Composable
    fun ContentSection(onOpenCameraPermission: () -> Unit) {
        // The 282 dp top padding places this Box's content, and the illustration aligned to its
        // top, 282 dp down. The card starts 45 dp lower, at 327 dp. Moved up 40 dp, the 153 dp
        // illustration spans 242 to 395 dp, so its lower 68 dp overlap the card's rounded top. The
        // illustration is declared after the Surface, so the Box draws it over the card.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 282.dp)
        ) {
            // 主内容容器
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 45.dp),
                shape = RoundedCornerShape(topStart = 15.dp, topEnd = 15.dp),
                color = Color.White,
                elevation = 8.dp,
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 45.dp, bottom = 30.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "拍照翻译",
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.Black,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // 说明文字
                    Text(
                        text = "使用该功能需要您授予相机权限，通过拍照，您可以使用：拍照翻译/拍照点菜/文档扫描/文字提取/识别功能",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        color = Color.Black,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.sp,
                        modifier = Modifier.padding(horizontal = 17.dp)
                    )

                    // The button below draws its shadow before clipping, because a clip applied
                    // first would cut the shadow off. Setting indication = null removes the press
                    // ripple, and the remembered MutableInteractionSource keeps one source across
                    // recompositions.
                    Spacer(modifier = Modifier.height(61.dp))

                    // 开启相机权限按钮
                    Box(
                        modifier = Modifier
                            .shadow(
                                elevation = 4.dp,
                                shape = RoundedCornerShape(15.dp),
                                ambientColor = Color.Black.copy(alpha = 0.15f),
                                spotColor = Color.Black.copy(alpha = 0.15f)
                            )
                            .clip(RoundedCornerShape(15.dp))
                            .background(
                                brush = Brush.horizontalGradient(
                                    colors = listOf(Color(0xFFF9BD03), Color(0xFFFF890A))
                                )
                            )
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { onOpenCameraPermission() }
                            )
                            .width(196.dp)
                            .height(42.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label is centred in the 196 × 42 dp button area.
                        Text(
                            text = "开启相机权限",
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            // 顶部装饰插画，向上偏移压在卡片边缘
            AsyncImage(
                model = R.drawable.photo_translation_illustration,
                contentDescription = "装饰插画",
                modifier = Modifier
                    .size(153.dp)
                    .align(Alignment.TopCenter)
                    .offset(y = (-40).dp),
                contentScale = ContentScale.Fit
            )
        }
    }

    /**
     * Shows the same screen as onCreateView at 360 × 800 dp in the IDE preview.
     */
    @Preview(showBackground = true, widthDp = 360, heightDp = 800)
    @Composable
    fun DefaultPreview() {
        PhotoTranslationScreen()
    }
}

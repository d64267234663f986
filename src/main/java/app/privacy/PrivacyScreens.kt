/*
 * Builds a consent screen in Compose. PrivacyAgreementScreen lays out an icon, a white card of
 * scrollable consent text and two buttons, and the three section composables fill that card. Taps
 * are not acted on here: each one is forwarded to a lambda supplied by the caller, so the only
 * state held is the remembered scroll and interaction sources. WelcomeText tags its two link
 * phrases inside one annotated string and maps a tap offset back to a tag, which is how its two
 * callbacks are told apart.
 */
package app.privacy

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Renders the greeting paragraph with two inline links. The greeting interpolates appName, and
 * each link calls its own callback.
 */
@Composable
fun WelcomeText(
    appName: String,
    textColor: Color,
    linkColor: Color,
    onUserAgreementClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit
) {
    // The string is rebuilt on each composition. Every segment carries its own SpanStyle at 14sp;
    // only the opening greeting is normal weight, and the two link phrases differ from the rest
    // only by linkColor.
    val agreement = buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
        ) {
            append("亲爱的用户，感谢您使用${appName}！\n")
        }

        withStyle(
            SpanStyle(
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        ) {
            append("我们非常重视对您的个人信息保护，我们将通过")
        }

        // Everything appended until the matching pop() carries this tag. The onClick handler below
        // looks up this tag; the annotation value is not read.
        pushStringAnnotation(tag = "USER_AGREEMENT", annotation = "user_agreement")
        withStyle(
            SpanStyle(
                color = linkColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        ) {
            append("《用户协议》")
        }
        // This closes the annotation right after the link text. Without it, "和" and all later text
        // would also carry USER_AGREEMENT, and taps there would open the user agreement.
        pop()

        withStyle(
            SpanStyle(
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        ) {
            append("和")
        }

        // This follows the same push, append, pop pattern as the first link, so the second tagged
        // range ends exactly at the end of 《隐私政策》.
        pushStringAnnotation(tag = "PRIVACY_POLICY", annotation = "privacy_policy")
        withStyle(
            SpanStyle(
                color = linkColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        ) {
            append("《隐私政策》")
        }
        pop()

        withStyle(
            SpanStyle(
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        ) {
            append("帮助您了解我们为您提供的服务,以及收集、处理个人信息的方式。请您务必充分阅读和理解协议的全部内容，祝您使用愉快。")
        }
    }

    // The spans already set colour, size and weight, so this style only supplies the 22sp line
    // height. That value matches the lineHeight of the bullet texts in the two sections below, so
    // line spacing stays even down the card.
    val fixedStyle = TextStyle(
        lineHeight = 22.sp
    )

    // ClickableText passes the character offset of the tap. A zero-length query at that offset
    // returns the annotations whose range covers it. For example, if 《用户协议》 starts at offset n, a
    // tap on any of its six characters (n to n+5) matches USER_AGREEMENT.
    ClickableText(
        text = agreement,
        style = fixedStyle,
        onClick = { offset ->

            agreement.getStringAnnotations(
                tag = "USER_AGREEMENT",
                start = offset,
                end = offset
            ).firstOrNull()?.let {
                // Both lookups run on every tap. Because the two tagged ranges do not overlap, at
                // most one callback fires, and a tap on untagged text fires none.
                onUserAgreementClick()
            }
            agreement.getStringAnnotations(
                tag = "PRIVACY_POLICY",
                start = offset,
                end = offset
            ).firstOrNull()?.let {
                onPrivacyPolicyClick()
            }
        }
    )
}

/**
 * Shows a header and a bullet paragraph. The bullets are "*" markers separated by "\n" inside one
 * string, so they wrap and style as a single Text.
 */
@Composable
fun PermissionSection(
    userTextColor: Color,
    privacyTextColor: Color
) {
    Column {
        // This header uses the caller's userTextColor; the bullet list below uses privacyTextColor.
        Text(
            text = "申请权限说明:",
            fontSize = 14.sp,
            color = userTextColor,
            fontWeight = FontWeight.Normal
        )
        // This puts a fixed 4dp gap between the header and the bullet paragraph.
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "*我们会申请系统收集设备信息、日志信息:其中包括:安卓ID、应用列表、移动设备型号、移动设备系统版本、APP版本号、互联网服务提供商、网络状态、IP地址、MAC地址、IMEI、IMSI信息、地理位置。用于统计APP的使用情况、定位错误问题和不断提供APP稳定性、安全性;\n*我们会尽力采取各种安全技术保护您的个人信息,未经您的同意,我们不会从第三方获取、共享或对外提供您的信息;\n*您可以访问、更正、删除您的个人信息,我们提供意见反馈功能入口。如您已阅读并同意政策,请点击\"同意\",开始使用我们的产品和服务。",
            fontSize = 14.sp,
            color = privacyTextColor,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp
        )
    }
}

/**
 * Has the same two-Text shape as PermissionSection. Here the header also sets a 22sp line height,
 * because it can wrap onto several lines.
 */
@Composable
fun PermissionUsageSection(
    userTextColor: Color,
    privacyTextColor: Color
) {
    Column {
        Text(
            text = "使用过程中会向您申请获取相关权限,在此,我们会对一些重要权限做说明,请您仔细审阅并理解。",
            fontSize = 14.sp,
            color = userTextColor,
            fontWeight = FontWeight.Normal,
            lineHeight = 22.sp
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "*我们会申请相机权限信息,申请该权限是为了实现拍照翻译,提供应用功能服务;\n*我们会获取文件管理权限信息,申请该权限是为了实现文档翻译/存储等服务。\n我们尊重您的选择权,您可以访问、更正、管理您的授权。",
            fontSize = 14.sp,
            color = privacyTextColor,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp
        )
    }
}

/**
 * All callbacks default to no-ops, so the screen can be composed with no arguments. The screen
 * itself only decides layout and which lambda each tap reaches.
 */
@Composable
fun PrivacyAgreementScreen(
    appName: String = "XXX",
    onAgreeClick: () -> Unit = {},
    onDisagreeClick: () -> Unit = {},
    onUserAgreementClick: () -> Unit = {},
    onPrivacyPolicyClick: () -> Unit = {}
) {
    // The colours are local constants rebuilt on each composition; none of them can be set by the
    // caller.
    val backgroundColor = Color(0xFFF0FEFF)
    val userTextColor = Color.Black
    val privacyTextColor = Color(0xFF616161)
    val linkColor = Color(0xFF4690FF)
    val disagreeButtonColor = Color(0xFFE2E2E2)
    val buttonTextColor = Color(0xFF545454)

    // This is drawn left to right as the background of the agree button.
    val gradientColors = listOf(
        Color(0xFFF9BD03),
        Color(0xFFFF890A)
    )

    // The container is transparent so that the Box background below fills the whole screen. The
    // top inset comes from statusBarsPadding, and only the bottom of the scaffold's padding is
    // applied.
    Scaffold(
        containerColor = Color.Transparent,
    ) { paddingValues ->

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .statusBarsPadding()
                .padding(
                    bottom = paddingValues.calculateBottomPadding()
                )
        ) {
            // The outer column centres the icon horizontally. Its fillMaxSize gives the weighted
            // card below a bounded height to share.
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Spacer(modifier = Modifier.height(34.dp))

                Image(
                    painter = painterResource(id = R.drawable.a_0_bg_icon),
                    contentDescription = "应用图标",
                    modifier = Modifier.size(70.dp)
                )

                // Modifier order matters here. The first padding is an outer 20dp margin, the
                // background is painted inside that margin with rounded corners, and the second
                // padding insets the content within the white card. weight(1f) gives the card all
                // the height left after the spacer and icon.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(20.dp)
                        .background(Color.White, RoundedCornerShape(10.dp))
                        .padding(horizontal = 12.dp, vertical = 20.dp)
                ) {

                    // weight(1f) sets this column's height to whatever the card has left after the
                    // button row, so the buttons stay visible and only the text scrolls. Applying
                    // weight before verticalScroll gives the scroll a bounded viewport.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                    ) {
                        // 欢迎文本
                        WelcomeText(
                            appName = appName,
                            textColor = userTextColor,
                            linkColor = linkColor,
                            onUserAgreementClick = onUserAgreementClick,
                            onPrivacyPolicyClick = onPrivacyPolicyClick
                        )
                        // Fixed 16dp gaps separate the three text blocks inside the scrolling
                        // area.
                        Spacer(modifier = Modifier.height(16.dp))

                        // 权限说明区域1
                        PermissionSection(
                            userTextColor = userTextColor,
                            privacyTextColor = privacyTextColor
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // 权限说明区域2
                        PermissionUsageSection(
                            userTextColor = userTextColor,
                            privacyTextColor = privacyTextColor
                        )
                    }

                    // This spacer sits outside the scrolling column, so the 30dp gap above the
                    // buttons is always shown.
                    Spacer(modifier = Modifier.height(30.dp))

                    // Each button gets weight(1f), so the two split the remaining width equally.
                    // For a 320dp row: 320 − 2×23 padding − 22 spacer = 252, giving each button
                    // 126dp. clip comes before background and clickable, so both the fill and the
                    // touch area follow the 32dp rounded shape.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 23.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        // 不同意按钮（无点击波纹）
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(38.dp)
                                .clip(RoundedCornerShape(32.dp))
                                .background(disagreeButtonColor)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) { onDisagreeClick() },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "不同意",
                                fontSize = 16.sp,
                                color = buttonTextColor,
                                fontWeight = FontWeight.Normal
                            )
                        }

                        // The gap between the buttons is fixed, so only the button widths change
                        // with the screen. Each button remembers its own interaction source, so
                        // the same instance is kept across recompositions.
                        Spacer(modifier = Modifier.width(22.dp))

                        // 同意并继续按钮（无点击波纹）
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(38.dp)
                                .clip(RoundedCornerShape(32.dp))
                                .background(brush = Brush.horizontalGradient(gradientColors))
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) { onAgreeClick() },
                            contentAlignment = Alignment.Center
                        ) {
                            // The label is white so it can be read on the gradient fill, unlike
                            // the grey label on the flat disagree button.
                            Text(
                                text = "同意并继续",
                                fontSize = 16.sp,
                                color = Color.White,
                                fontWeight = FontWeight.Normal
                            )
                        }
                    }
                }

            }
        }
    }
}

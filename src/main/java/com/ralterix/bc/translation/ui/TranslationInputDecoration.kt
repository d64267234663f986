/*
 * Decorates the translation input field. When the input is empty, two gray hint lines appear at
 * the top-left, and the editable field is drawn in the same box. The field is drawn whether or not
 * the hints show.
 */
package com.ralterix.bc.translation.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun TranslationInputDecoration(
    inputText: String,
    innerTextField: @Composable () -> Unit,
) {
    // Box stacks its children, so the hint column and the inner field overlap at the top start
    // instead of sitting one below the other.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // The hints show only for an empty string, so even a single space hides them.
        if (inputText.isEmpty()) {
            Column(
                verticalArrangement = Arrangement.Top
            ) {
                // Primary hint at 18sp, with a smaller 14sp notice line below it.
                Text(
                    text = "\u8f93\u5165\u9700\u8981\u7ffb\u8bd1\u7684\u6587\u5b57",
                    color = Color(0xFF616161),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal
                )
                // Adds 6dp of vertical space between the two hint lines.
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = "*\u8bf7\u52ff\u8f93\u5165\u300c\u6d89\u653f\u3001\u6d89\u6050\u3001\u6d89\u5bc6\u300d\u7b49\u8fdd\u89c4\u5185\u5bb9",
                    color = Color(0xFF616161),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
        // Drawn after the hints, so the field lies above them in the Box. It is called on every
        // path, because the text field only appears where the decoration calls it.
        innerTextField()
    }
}

/*
 * Holds three Compose content lambdas for the essay-check result screen. Two of them extend
 * LazyItemScope, so they are meant to be passed as items of a lazy list. The third takes
 * PaddingValues, such as the inner padding a container hands its content. None of them holds state
 * or needs a call order; each draws fixed text or fixed space.
 */
package com.ralterix.bc.translation.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// List item shown when the essay check found no obvious errors
internal val noObviousErrorsItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(10.dp),
                spotColor = Color(0x26000000)
            )
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
            .padding(20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The shadow is applied before clip, so it still draws outside the rounded card. The top
        // padding of 20 dp comes first, so it sits outside the shadow. The 20 dp padding after
        // background spaces the text inside the white card.
        Text(
            text = "作文没有发现明显错误",
            color = Color(0xFF15B0FC),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

// Screen content shown when the check result could not be loaded
internal val loadFailedContent: @Composable (PaddingValues) -> Unit = { paddingValues ->
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = paddingValues.calculateTopPadding()),
        contentAlignment = Alignment.TopStart
    ) {
        // Only the top inset from paddingValues is used; the bottom and side insets are ignored,
        // so the message starts just below the top inset and flush with the left edge.
        Text(
            text = "无法加载批改结果",
            color = Color(0xFF4D4D4D),
            fontSize = 16.sp
        )
    }
}

/**
 * Adds a fixed 20 dp gap with no content; placed as a list item, it pushes the end of the list
 * down by that height.
 */
internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(
        modifier = Modifier
            .height(20.dp)
    )
}

/*
 * Renders a medium native ad template at a fixed 300 by 250 dp with hard-coded sample content,
 * where the description text comes from StringLookup. Every click and dismiss callback is an empty
 * lambda, so interacting with the preview does nothing.
 */
package com.moloco.sdk.internal.publisher.nativead.ui.templates

import app.strings.StringLookup
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Takes no parameters, so it can serve as a preview entry point; it must be called from a
 * composable context.
 */
@Composable
fun NativeMediumPreview() {

    // The empty trailing lambda passes nothing for the template's final function parameter; the
    // rating shows 4.0 out of 5 stars.
    NativeMediumTemplate(
        modifier = Modifier.size(300.dp, 250.dp),
        nativeMediumData = NativeMediumData(
            title = NativeMediumData.TextContent(
                "Bubble Pop! Puzzle Game Legend",
                onAssetClick = {}
            ),
            description = NativeMediumData.TextContent(
                StringLookup.get(37),
                onAssetClick = {}
            ),
            image = NativeMediumData.ImageSource(
                url = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTJGMIttEjf8B1rP9xaWUviUNJBuGjpTCc-7GpRW5Ue&s",
                onAssetClick = {}
            ),
            rating = NativeMediumData.RatingContent(
                rating = 4.0f,
                starCount = 5,
                onAssetClick = {}
            ),
            actionButton = NativeMediumData.ButtonContent(
                title = "Download Now",
                onAssetClick = {}
            ),
            onAdClick = {},
            onAdDismiss = {}
        )
    ) { }
}

/*
 * Builds two 32dp stroke-only vector icons once, as object properties. Each icon has a single path
 * in 32-unit viewport coordinates.
 */
package com.ixdevan.eaonye.ui.components

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.ui.theme.DarkTextPrimary

/** Shared water and electricity meter glyphs. */
object MeterGlyphs {
    /**
     * 32dp on a 32×32 viewport, one unit per dp. Stroke only, with no fill, and always in
     * DarkTextPrimary.
     */
    val water: ImageVector =
        ImageVector.Builder("Water", 32.dp, 32.dp, 32f, 32f).apply {
            addPath(
                pathData = PathBuilder().apply {
                    // The closed outline runs from the tip at (16,3) and widens between x 6 and 26
                    // to a rounded bottom at y 30.
                    moveTo(16f, 3f)
                    curveTo(13f, 8f, 6f, 15f, 6f, 21f)
                    curveTo(6f, 26.5f, 10.5f, 30f, 16f, 30f)
                    curveTo(21.5f, 30f, 26f, 26.5f, 26f, 21f)
                    curveTo(26f, 15f, 19f, 8f, 16f, 3f)
                    close()
                    // This second subpath is a short arc in the lower left. It is left open, so
                    // the round cap shapes its two ends.
                    moveTo(11f, 21f)
                    curveTo(11f, 24f, 13f, 25f, 15f, 25f)
                }.nodes,
                stroke = SolidColor(DarkTextPrimary),
                strokeLineWidth = 2.2f,
                strokeLineCap = StrokeCap.Round,
            )
        }.build()

    val electricity: ImageVector =
        ImageVector.Builder("Electricity", 32.dp, 32.dp, 32f, 32f).apply {
            addPath(
                pathData = PathBuilder().apply {
                    // Six points form the bolt, and close joins (18,13) back to the start at
                    // (19,2).
                    moveTo(19f, 2f)
                    lineTo(6f, 18f)
                    lineTo(15f, 18f)
                    lineTo(13f, 30f)
                    lineTo(27f, 13f)
                    lineTo(18f, 13f)
                    close()
                }.nodes,
                stroke = SolidColor(DarkTextPrimary),
                strokeLineWidth = 2.2f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }.build()
}

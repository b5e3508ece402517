/*
 * Draws a cartoon cat onto an Android Canvas using coordinates given as fractions of a square
 * side, so one spec scales to any pixel size. createBitmap allocates a square ARGB_8888 bitmap and
 * calls drawCat. For a silhouette, it then redraws that bitmap through a darkening colour matrix
 * into a second bitmap. drawCat paints back to front, and later layers cover earlier ones: tail,
 * body, paws, belly, ears, head, inner ears, then the pattern, eyes, nose and mouth, whiskers and
 * accessory helpers. The helpers share no state and build fresh Paint objects on each call, and
 * rememberCatBitmap caches the result per species and size inside composition.
 */
package com.synevel.game.draw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.graphics.ColorUtils
import com.synevel.game.data.Accessory
import com.synevel.game.data.CatSpec
import com.synevel.game.data.Cats
import com.synevel.game.data.Pattern

object CatPainter {
    /**
     * The hex literals exceed Int range, so Kotlin types them as Long; toInt keeps the low 32
     * bits, giving the packed ARGB Int that Paint.color expects.
     */
    private const val GOLD = 0xFFFFC107.toInt()
    private const val NOSE = 0xFFF06292.toInt()
    private const val INNER_EAR = 0xFFF5A9B8.toInt()
    private const val FACE_DARK = 0xFF4E342E.toInt()
    private const val WHISKER = 0xDD5D4037.toInt()

    /**
     * Width and height both come from sizePx, and Bitmap.createBitmap throws
     * IllegalArgumentException when it is zero or negative.
     */
    fun createBitmap(spec: CatSpec, sizePx: Int, silhouette: Boolean = false): Bitmap {
        val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        drawCat(canvas, spec, sizePx.toFloat())
        if (!silhouette) return bmp
        // A ColorMatrixColorFilter only acts while drawing, so the rendered cat is drawn through
        // the filter into a fresh bitmap. For example, a pixel (255, 200, 100) becomes (51, 40,
        // 24), and alpha is unchanged, so the transparent background stays transparent.
        val out = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        // Darkens every colour channel (blue slightly less) and keeps alpha, giving a dark silhouette.
        val matrix = ColorMatrix(floatArrayOf(
            0.20f, 0f, 0f, 0f, 0f,
            0f, 0.20f, 0f, 0f, 0f,
            0f, 0f, 0.24f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        ))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(matrix)
        }
        Canvas(out).drawBitmap(bmp, 0f, 0f, paint)
        return out
    }

    fun drawCat(canvas: Canvas, spec: CatSpec, size: Float) {
        // Turns a fraction of the side into pixels. For example, with size 200, p(0.72f) is 144.
        fun p(v: Float) = v * size
        val bodyPaint = colorPaint(spec.bodyColor)
        // Only the POINTS pattern colours the ears and tail with patternColor; every other pattern
        // keeps them the body colour.
        val earPatchColor = if (spec.pattern == Pattern.POINTS) spec.patternColor else spec.bodyColor
        // Moves the body colour 25% toward white. For example, a channel of 128 becomes 128 × 0.75
        // + 255 × 0.25 = 159.75, which is about 159.
        val pawColor = blend(spec.bodyColor, 0xFFFFFFFF.toInt(), 0.25f)

        // The tail is drawn first, so the body painted next hides its lower end. It is a
        // round-capped stroke 6.5% of the side wide.
        val tail = Path().apply {
            moveTo(p(0.72f), p(0.80f))
            quadTo(p(0.96f), p(0.78f), p(0.885f), p(0.50f))
        }
        canvas.drawPath(tail, strokePaint(if (spec.pattern == Pattern.POINTS) spec.patternColor else spec.bodyColor, 0.065f * size))

        canvas.drawRoundRect(RectF(p(0.27f), p(0.44f), p(0.73f), p(0.93f)), 0.16f * size, 0.16f * size, bodyPaint)
        canvas.drawCircle(p(0.345f), p(0.895f), 0.075f * size, colorPaint(pawColor))
        canvas.drawCircle(p(0.655f), p(0.895f), 0.075f * size, colorPaint(pawColor))
        canvas.drawOval(RectF(p(0.40f), p(0.55f), p(0.60f), p(0.82f)), colorPaint(spec.bellyColor))

        // The ears go down before the head circle, which covers their base. The pink inner-ear
        // triangles are drawn after the head so that they stay visible.
        val leftEar = triangle(p(0.335f), p(0.245f), p(0.345f), p(0.085f), p(0.485f), p(0.215f))
        val rightEar = triangle(p(0.665f), p(0.245f), p(0.655f), p(0.085f), p(0.515f), p(0.215f))
        canvas.drawPath(leftEar, colorPaint(earPatchColor))
        canvas.drawPath(rightEar, colorPaint(earPatchColor))

        canvas.drawCircle(p(0.50f), p(0.35f), 0.19f * size, bodyPaint)
        canvas.drawPath(triangle(p(0.36f), p(0.22f), p(0.366f), p(0.128f), p(0.44f), p(0.196f)), colorPaint(INNER_EAR))
        canvas.drawPath(triangle(p(0.64f), p(0.22f), p(0.634f), p(0.128f), p(0.56f), p(0.196f)), colorPaint(INNER_EAR))

        // The pattern follows the head so markings sit on the fur. Eyes, nose and whiskers come
        // next so no marking hides them, and the accessory comes last so it overlays everything.
        drawPattern(canvas, spec, size)
        drawEyes(canvas, spec, size)
        drawNoseAndMouth(canvas, size)
        drawWhiskers(canvas, size)
        drawAccessory(canvas, spec, size)
    }

    /**
     * SOLID draws nothing. TUXEDO ignores patternColor and paints white-style areas in bellyColor.
     * CALICO mixes patternColor with a fixed dark grey.
     */
    private fun drawPattern(canvas: Canvas, spec: CatSpec, size: Float) {
        fun p(v: Float) = v * size
        val patternPaint = colorPaint(spec.patternColor)
        when (spec.pattern) {
            Pattern.SOLID -> Unit
            Pattern.STRIPED -> {
                // Three forehead stripes, each 0.032 of the side wide. For example, x = 0.5 at
                // size 200 spans 96 to 104 px.
                for (x in listOf(0.435f, 0.50f, 0.565f)) {
                    canvas.drawRoundRect(RectF(p(x - 0.016f), p(0.185f), p(x + 0.016f), p(0.275f)), 0.015f * size, 0.015f * size, patternPaint)
                }
                // Each y places a mirrored pair of short bars near the left and right edges of the
                // body, giving three pairs in total.
                for (y in listOf(0.55f, 0.65f, 0.75f)) {
                    canvas.drawRoundRect(RectF(p(0.285f), p(y - 0.015f), p(0.415f), p(y + 0.015f)), 0.015f * size, 0.015f * size, patternPaint)
                    canvas.drawRoundRect(RectF(p(0.585f), p(y - 0.015f), p(0.715f), p(y + 0.015f)), 0.015f * size, 0.015f * size, patternPaint)
                }
            }
            Pattern.SPOTTED -> {
                canvas.drawCircle(p(0.375f), p(0.60f), 0.042f * size, patternPaint)
                canvas.drawCircle(p(0.615f), p(0.66f), 0.040f * size, patternPaint)
                canvas.drawCircle(p(0.50f), p(0.74f), 0.036f * size, patternPaint)
                canvas.drawCircle(p(0.415f), p(0.245f), 0.038f * size, patternPaint)
                canvas.drawCircle(p(0.585f), p(0.24f), 0.034f * size, patternPaint)
            }
            Pattern.TUXEDO -> {
                canvas.drawOval(RectF(p(0.345f), p(0.50f), p(0.655f), p(0.95f)), colorPaint(spec.bellyColor))
                canvas.drawOval(RectF(p(0.415f), p(0.285f), p(0.585f), p(0.44f)), colorPaint(spec.bellyColor))
                canvas.drawCircle(p(0.42f), p(0.885f), 0.055f * size, colorPaint(spec.bellyColor))
                canvas.drawCircle(p(0.58f), p(0.885f), 0.055f * size, colorPaint(spec.bellyColor))
            }
            Pattern.CALICO -> {
                canvas.drawOval(RectF(p(0.285f), p(0.475f), p(0.485f), p(0.68f)), patternPaint)
                canvas.drawOval(RectF(p(0.525f), p(0.635f), p(0.72f), p(0.865f)), colorPaint(0xFF4A4A4A.toInt()))
                canvas.drawCircle(p(0.415f), p(0.245f), 0.052f * size, colorPaint(0xFF4A4A4A.toInt()))
            }
            Pattern.POINTS -> {
                // The dark mask is centred over the muzzle. Because it is drawn before the eyes
                // and nose, those features stay on top of it.
                canvas.drawCircle(p(0.50f), p(0.395f), 0.077f * size, patternPaint)
            }
        }
    }

    private fun drawEyes(canvas: Canvas, spec: CatSpec, size: Float) {
        fun p(v: Float) = v * size
        val eye = colorPaint(spec.eyeColor)
        val pupil = colorPaint(FACE_DARK)
        val shine = colorPaint(0xFFFFFFFF.toInt())
        // Both eyes use the same three layers: iris, pupil, then a small highlight shifted up and
        // to the left of the pupil centre.
        for (x in listOf(0.425f, 0.575f)) {
            canvas.drawCircle(p(x), p(0.335f), 0.031f * size, eye)
            canvas.drawCircle(p(x), p(0.335f), 0.018f * size, pupil)
            canvas.drawCircle(p(x - 0.007f), p(0.326f), 0.007f * size, shine)
        }
    }

    private fun drawNoseAndMouth(canvas: Canvas, size: Float) {
        fun p(v: Float) = v * size
        // The nose triangle points down, and its tip (0.5, 0.402) is the start of both mouth
        // curves.
        val nose = triangle(p(0.482f), p(0.383f), p(0.518f), p(0.383f), p(0.50f), p(0.402f))
        canvas.drawPath(nose, colorPaint(NOSE))
        val mouth = strokePaint(FACE_DARK, 0.006f * size)
        // The second moveTo starts a new subpath from the same point, so the two mirrored curves
        // form the mouth without a joining line.
        val lip = Path().apply {
            moveTo(p(0.50f), p(0.402f))
            quadTo(p(0.478f), p(0.424f), p(0.457f), p(0.411f))
            moveTo(p(0.50f), p(0.402f))
            quadTo(p(0.522f), p(0.424f), p(0.543f), p(0.411f))
        }
        canvas.drawPath(lip, mouth)
    }

    private fun drawWhiskers(canvas: Canvas, size: Float) {
        fun p(v: Float) = v * size
        val paint = strokePaint(WHISKER, 0.005f * size)
        // All six segments share one path, so a single drawPath call strokes them. The right side
        // mirrors the left about x = 0.5.
        val whiskers = Path().apply {
            moveTo(p(0.40f), p(0.380f)); lineTo(p(0.270f), p(0.355f))
            moveTo(p(0.40f), p(0.397f)); lineTo(p(0.260f), p(0.397f))
            moveTo(p(0.40f), p(0.414f)); lineTo(p(0.275f), p(0.437f))
            moveTo(p(0.60f), p(0.380f)); lineTo(p(0.730f), p(0.355f))
            moveTo(p(0.60f), p(0.397f)); lineTo(p(0.740f), p(0.397f))
            moveTo(p(0.60f), p(0.414f)); lineTo(p(0.725f), p(0.437f))
        }
        canvas.drawPath(whiskers, paint)
    }

    private fun drawAccessory(canvas: Canvas, spec: CatSpec, size: Float) {
        fun p(v: Float) = v * size
        when (spec.accessory) {
            Accessory.NONE -> Unit
            Accessory.COLLAR -> {
                // Android measures arc angles clockwise from three o'clock, so starting at 25° and
                // sweeping 130° traces the lower curve of the oval under the chin. Passing false
                // for useCenter leaves the arc as an open stroke.
                canvas.drawArc(RectF(p(0.355f), p(0.420f), p(0.645f), p(0.525f)), 25f, 130f, false, strokePaint(0xFFE53935.toInt(), 0.034f * size))
                canvas.drawCircle(p(0.50f), p(0.527f), 0.023f * size, colorPaint(GOLD))
            }
            Accessory.BOW -> {
                val bow = colorPaint(0xFFEC407A.toInt())
                // The two triangles meet at the knot centre (0.5, 0.475), and the darker circle
                // drawn afterwards covers the join.
                canvas.drawPath(triangle(p(0.50f), p(0.475f), p(0.405f), p(0.435f), p(0.405f), p(0.515f)), bow)
                canvas.drawPath(triangle(p(0.50f), p(0.475f), p(0.595f), p(0.435f), p(0.595f), p(0.515f)), bow)
                canvas.drawCircle(p(0.50f), p(0.475f), 0.017f * size, colorPaint(0xFFD81B60.toInt()))
            }
            Accessory.GLASSES -> {
                val paint = strokePaint(0xFF37474F.toInt(), 0.008f * size)
                // The rims share the eye centres, and their radius of 0.046 exceeds the eye radius
                // of 0.031, so each rim rings an eye.
                canvas.drawCircle(p(0.425f), p(0.335f), 0.046f * size, paint)
                canvas.drawCircle(p(0.575f), p(0.335f), 0.046f * size, paint)
                canvas.drawPath(Path().apply {
                    moveTo(p(0.471f), p(0.335f)); lineTo(p(0.529f), p(0.335f))
                    moveTo(p(0.379f), p(0.325f)); lineTo(p(0.330f), p(0.300f))
                    moveTo(p(0.621f), p(0.325f)); lineTo(p(0.670f), p(0.300f))
                }, paint)
            }
            Accessory.EYEPATCH -> {
                // The strap is one straight stroke across the head, and the patch circle (radius
                // 0.037) fully covers the left eye (radius 0.031).
                val mask = Path().apply {
                    moveTo(p(0.340f), p(0.292f))
                    lineTo(p(0.660f), p(0.252f))
                }
                canvas.drawPath(mask, strokePaint(0xFF000000.toInt(), 0.011f * size))
                canvas.drawCircle(p(0.425f), p(0.335f), 0.037f * size, colorPaint(0xFF212121.toInt()))
            }
            Accessory.CROWN -> {
                // A closed outline with a flat base at y = 0.235 and three peaks, filled in gold.
                // The red jewel sits at the centre dip.
                val crown = Path().apply {
                    moveTo(p(0.425f), p(0.235f))
                    lineTo(p(0.425f), p(0.165f))
                    lineTo(p(0.457f), p(0.207f))
                    lineTo(p(0.482f), p(0.152f))
                    lineTo(p(0.507f), p(0.207f))
                    lineTo(p(0.532f), p(0.152f))
                    lineTo(p(0.557f), p(0.207f))
                    lineTo(p(0.585f), p(0.165f))
                    lineTo(p(0.585f), p(0.235f))
                    close()
                }
                canvas.drawPath(crown, colorPaint(GOLD))
                canvas.drawCircle(p(0.505f), p(0.207f), 0.013f * size, colorPaint(0xFFE53935.toInt()))
            }
        }
    }

    /**
     * The default Paint style is FILL, so these paints fill shapes; a new Paint is allocated on
     * each call.
     */
    private fun colorPaint(color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    /**
     * Round caps soften the ends of the tail, whiskers, mouth and accessory lines.
     */
    private fun strokePaint(color: Int, width: Float): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeWidth = width
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * close() adds the third edge back to the first vertex, so filling covers the whole triangle.
     */
    private fun triangle(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float): Path = Path().apply {
        moveTo(x1, y1)
        lineTo(x2, y2)
        lineTo(x3, y3)
        close()
    }

    /**
     * A ratio of 0 returns from, a ratio of 1 returns to, and values in between mix each ARGB
     * channel linearly.
     */
    private fun blend(from: Int, to: Int, ratio: Float): Int = ColorUtils.blendARGB(from, to, ratio)
}

/** The picture of species [speciesId], drawn once per species and size. */
@Composable
fun rememberCatBitmap(speciesId: Int, sizePx: Int): Bitmap =
    remember(speciesId, sizePx) { CatPainter.createBitmap(Cats.byId(speciesId).spec, sizePx) }

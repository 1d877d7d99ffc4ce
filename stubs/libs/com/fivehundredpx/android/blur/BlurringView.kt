// A stand-in for BlurringView (com.fivehundredpx.android.blur), written for this app: draws a downsampled, box-blurred copy of another view under an overlay colour.
package com.fivehundredpx.android.blur

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

/**
 * Blurs in plain Kotlin with a two-pass box average over a bitmap made on each draw, where the
 * real view runs a RenderScript Gaussian blur.
 */
class BlurringView(context: Context) : View(context) {
    private var blurredView: View? = null
    private var blurRadius = 1
    private var downsampleFactor = 1
    private var overlayColor = Color.TRANSPARENT

    fun setBlurredView(view: View?) {
        blurredView = view
    }

    fun setBlurRadius(radius: Int) {
        blurRadius = radius
    }

    fun setDownsampleFactor(factor: Int) {
        // A factor of zero or less becomes 1 here, where the real view throws
        // IllegalArgumentException.
        downsampleFactor = factor.coerceAtLeast(1)
    }

    fun setOverlayColor(color: Int) {
        overlayColor = color
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = blurredView ?: return
        val w = source.width / downsampleFactor
        val h = source.height / downsampleFactor
        if (w <= 0 || h <= 0) return

        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            scale(1f / downsampleFactor, 1f / downsampleFactor)
            translate(-source.scrollX.toFloat(), -source.scrollY.toFloat())
            source.draw(this)
        }
        boxBlur(bitmap, blurRadius / downsampleFactor + 1)

        canvas.save()
        canvas.translate(source.x - x, source.y - y)
        canvas.scale(downsampleFactor.toFloat(), downsampleFactor.toFloat())
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        canvas.restore()
        canvas.drawColor(overlayColor)
        bitmap.recycle()
    }

    /** Averages each pixel with its neighbours up to radius away, across then down. */
    private fun boxBlur(bitmap: Bitmap, radius: Int) {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val out = IntArray(w * h)
        for (pass in 0..1) {
            val (len, lines) = if (pass == 0) w to h else h to w
            for (line in 0 until lines) {
                for (i in 0 until len) {
                    var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                    for (k in (i - radius).coerceAtLeast(0)..(i + radius).coerceAtMost(len - 1)) {
                        val p = pixels[if (pass == 0) line * w + k else k * w + line]
                        a += Color.alpha(p); r += Color.red(p); g += Color.green(p); b += Color.blue(p); n++
                    }
                    out[if (pass == 0) line * w + i else i * w + line] = Color.argb(a / n, r / n, g / n, b / n)
                }
            }
            out.copyInto(pixels)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
    }
}

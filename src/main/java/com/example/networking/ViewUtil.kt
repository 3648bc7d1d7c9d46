package com.example.networking

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.example.networking.utils.ExecutorUtils

import java.util.Collections

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ViewUtil {
    companion object {
        private const val TAG = "ViewUtil"
        @JvmField
        internal val bitmapPool: MutableMap<Int, Bitmap?> = Collections.synchronizedMap(HashMap<Int, Bitmap?>())
        @JvmField
        internal val mergeBitmapPool: MutableMap<String, Bitmap?> = Collections.synchronizedMap(HashMap<String, Bitmap?>())

        /**
         * @param view TextView whose text is read
         *
         * @return the string trimmed from the start and end as well
         */
        @JvmStatic
        fun getString(view: TextView): String {
            val value = view.text.toString()
            var st = 0
            var en = value.lastIndex
            var startFound = false

            // First st skips leading chars with code <= 32, then en backs off trailing ones.
            // Example: " ab\n" gives "ab". Empty or all-whitespace text returns "".
            while (st <= en) {
                val index = if (startFound) en else st
                val match = value[index].code <= 32        // ASCII code for space ' '

                if (startFound) {
                    if (match) {
                        en--
                    } else {
                        return value.subSequence(st, en + 1).toString()
                    }
                } else {
                    if (match) {
                        st++
                    } else {
                        startFound = true
                    }
                }
            }
            return ""
        }

        /**
         * Displays an alert dialog with two buttons (positive, negative).
         *
         * @param message               alert dialog’s message to ba shown
         * @param positive_text         positive button text
         * @param negative_text         negative button text
         * @param positiveClickListener what positive button does
         * @param negativeClickListener what negative button does
         */
        @JvmStatic
        fun showAlertDialog(
            context: Context, @StringRes message: Int, @StringRes positive_text: Int,
            @StringRes negative_text: Int,
            positiveClickListener: DialogInterface.OnClickListener,
            negativeClickListener: DialogInterface.OnClickListener
        ) {
            // The dialog is not cancelable, so back and outside taps do nothing and only the two
            // buttons close it.
            AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positive_text, positiveClickListener)
                .setNegativeButton(negative_text, negativeClickListener).setCancelable(false).show()
        }

        /**
         * Displays a toast message, for a short period of time.
         *
         * @param context android.content.Context object
         * @param message text to be displayed in the toast
         */
        @JvmStatic
        fun showShortToast(context: Context?, message: String?) {
            // A null context or message drops the toast silently.
            if (context != null && message != null) {
                ExecutorUtils.uiExecutor().execute {
                    Toast.makeText(
                        context,
                        message, Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        /**
         * Displays a toast message, for a longer period of time.
         *
         * @param context android.content.Context object
         * @param message text to be displayed in the toast
         */
        @JvmStatic
        fun showLongToast(context: Context?, message: String?) {
            if (context != null && message != null) {
                ExecutorUtils.uiExecutor().execute {
                    Toast.makeText(
                        context,
                        message, Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        /**
         * Displays a toast message, for a short period of time.
         *
         * @param context     android.content.Context object
         * @param stringResId text id to be displayed in the toast
         */
        @JvmStatic
        fun showShortToast(context: Context?, @StringRes stringResId: Int) {
            context ?: return
            // getString runs inside the executor task, so an invalid resource id throws there
            // rather than in the caller.
            ExecutorUtils.uiExecutor().execute {
                Toast.makeText(
                    context,
                    context.getString(stringResId), Toast.LENGTH_SHORT
                ).show()
            }
        }

        /**
         * Converts dp into px.
         * ** For widths, px = dp * (dpi / 160). **
         *
         * @return pixel equivalence of the dp value
         */
        @JvmStatic
        fun dpToPx(context: Context, dp: Int): Float {
            // The result is an unrounded float. Example: 12dp at density 2.0 gives 24.0.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                context.resources.displayMetrics
            )
        }

        /**
         * alpha is set of a View
         *
         * @param alpha [0..1] min-max
         */
        @JvmStatic
        fun setAlpha(view: View, alpha: Float) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            view.alpha = alpha
            // The layer goes back to NONE straight away, so no hardware layer stays attached to
            // the view.
            view.setLayerType(View.LAYER_TYPE_NONE, null)
        }

        /**
         * Sets the content of a text view.
         * Hides the View if the content is null or empty string, shows otherwise.
         *
         * @param textView TextView in focus
         * @param content  text to be displayed
         */
        @JvmStatic
        fun setTextOrHide(textView: TextView, content: String?) {
            // Whitespace-only content counts as non-empty and is shown. Hiding leaves the previous
            // text in place.
            if (content.isNullOrEmpty()) {
                textView.visibility = View.GONE
            } else {
                textView.text = content
                textView.visibility = View.VISIBLE
            }
        }

        /**
         * runs heavy duty task by default
         *
         * @throws Resources.NotFoundException exception while operating on Resources
         */
        @JvmStatic
        suspend fun getBitmapFromVectorDrawable(context: Context, drawableId: Int): Bitmap? =
            withContext(Dispatchers.Default) {
                var drawable: Drawable? = null
                if (bitmapPool.containsKey(drawableId)) {
                    return@withContext bitmapPool[drawableId]
                } else {
                    drawable = ContextCompat.getDrawable(context, drawableId)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
                    paint.color = Color.BLUE
                    paint.textSize = dpToPx(context, 12)
                    paint.textAlign = Paint.Align.CENTER
                }
                // drawable!! throws if the id resolves to no drawable. createBitmap throws for
                // drawables without a positive intrinsic width and height.
                val bitmap =
                    Bitmap.createBitmap(
                        drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
                    )
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                // The cached bitmap is returned for every later call with the same id, whatever
                // context is passed.
                bitmapPool[drawableId] = bitmap

                bitmap
            }

        /**
         * runs heavy duty task by default
         *
         *
         * @param main  the biggie
         * @param count bitmap of the count marker
         *
         * @return bitmap merging both main marker and count marker
         */
        @JvmStatic
        suspend fun getMergeBitmap(main: Bitmap, count: Bitmap) =
            withContext(Dispatchers.Default) {
                // setting height and width of canvas
                val height = ((main.height.toDouble()) * 1.1).toInt()
                // Example: a 100x100 main and a 40x40 count give a 105x110 canvas, with the count
                // drawn at x=65, y=60. A count taller than half the main height is cut off at the
                // bottom edge.
                val width = ((main.width.toDouble()) * 0.65).toInt() + count.width

                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)

                // drawing master marker
                canvas.drawBitmap(main, 0f, 0f, null)

                // drawing count marker
                canvas.drawBitmap(
                    count,
                    (width - count.width).toFloat(),
                    (0.6 * main.height).toFloat(),
                    null
                )

                bitmap
            }

        /**
         * Creates a square bitmap with the text drawn over the background bitmap,
         * or over a circle of the background color if there is no background bitmap.
         * Results are cached per text, size, colors and font.
         *
         *
         * Runs as heavy duty task by default;
         *
         *
         * @param context         context
         * @param text            string to be drawn over the canvas
         * @param textSize        size of the text
         * @param textColor       color of the text
         * @param fontStyle       font to be used
         * @param background      background bitmap
         * @param backGroundColor color of the background incase of no background bitmap
         *
         * @return the bitmap, or null if its dimensions are not valid
         */
        @JvmStatic
        suspend fun getBitmap(
            context: Context,
            text: String,
            textSize: Int,
            textColor: Int,
            @FontRes fontStyle: Int,
            background: Bitmap?,
            @ColorInt backGroundColor: Int
        ) = withContext(Dispatchers.Default) {
            // The key joins text, size, text color, font id and background color with "|".
            val key = "$text|$textSize|$textColor|$fontStyle|$backGroundColor"
            // containsKey is used instead of a null check because a null result for invalid
            // dimensions is cached too, so that key keeps returning null without redrawing. The
            // background bitmap is not part of the key.
            if (mergeBitmapPool.containsKey(key)) return@withContext mergeBitmapPool[key]

            val font = ResourcesCompat.getFont(context, fontStyle)
            val bitmap = getBitmap(
                context, text, textSize, textColor, font, background, backGroundColor
            )
            mergeBitmapPool[key] = bitmap
            bitmap
        }

        @JvmStatic
        suspend fun getBitmap(
            context: Context, text: String, textSize: Int, textColor: Int,
            typeface: Typeface?, background: Bitmap?, backGroundColor: Int
        ): Bitmap? {
            return withContext(Dispatchers.Default) {
                val textPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Letter spacing is in ems, so this tightens each glyph gap by 0.05 of the
                    // text size. It only applies from API 21.
                    textPaint.letterSpacing = -0.05f
                }

                textPaint.textSize = dpToPx(context, textSize)
                textPaint.color = textColor
                textPaint.textAlign = Paint.Align.CENTER
                textPaint.typeface = typeface

                val baseline = -textPaint.ascent() // ascent() is negative
                var width =
                    if (background == null) (textPaint.measureText(text) + 0.5f).toInt() else max(
                        background.width,
                        (textPaint.measureText(text) + 0.5f).toInt()
                    )
                var height = if (background == null) (baseline + textPaint.descent() + 0.5f).toInt()
                else max(background.height, (baseline + textPaint.descent() + 0.5f).toInt())
                var image: Bitmap? = null

                // Empty text with no background measures 0 wide, so it yields null here instead of
                // a createBitmap exception.
                if (width <= 0 || height <= 0) {
                    Log.d(TAG, "Inappropriate Bitmap dimensions")
                    return@withContext image
                }

                // side of the square: the larger dimension plus padding
                width = height.let { if (it > width) it else width }
                // The square's side is the larger of width and height plus 4dp, so `height` now
                // holds the side. Example: text 30px wide and 20px tall at density 2 gives a 38px
                // square. A background is never larger than the side, and it is drawn unscaled at
                // the top-left, so the padding falls on the right and bottom.
                height = (width + dpToPx(context, 4)).toInt()
                image = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(image)
                if (background != null) {
                    canvas.drawBitmap(background, 0f, 0f, null)
                } else {
                    val backPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
                    backPaint.color = backGroundColor
                    // The circle's diameter equals the full side, so it touches all four edges.
                    canvas.drawCircle(
                        (height / 2).toFloat(), (height / 2).toFloat(), (height / 2).toFloat(), backPaint
                    )
                }

                canvas.drawText(
                    text,
                    (canvas.width / 2).toFloat(),
                    canvas.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2,
                    textPaint
                )

                image
            }
        }

        /**
         * Calculates height or width of an layout.
         *
         * @param view             the view which you want to measure
         * @param heightOrWidth as height when true; as width when false
         * @return height or width of the layout
         */
        @JvmStatic
        fun getViewHeightOrWidth(view: View, heightOrWidth: Boolean): Int {
            val wm = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            var deviceWidth: Int

            // Display.getSize only exists from API 13; older devices use the deprecated width.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                val size = Point()
                display.getSize(size)
                deviceWidth = size.x
            } else {
                deviceWidth = display.width
            }

            // The view is measured as if it could use the whole screen width, with no height
            // limit. Parent padding and margins are not taken into account, and the view's
            // measured size is overwritten.
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                deviceWidth, View.MeasureSpec.AT_MOST
            )
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(widthMeasureSpec, heightMeasureSpec)

            return if (heightOrWidth) view.measuredHeight else view.measuredWidth
        }

        /**
         * set margins to view Given view, left, top, right, bottom
         */
        @JvmStatic
        fun setMargins(view: View, top: Int, bottom: Int, left: Int, right: Int) {
            if (view.layoutParams is ViewGroup.MarginLayoutParams) {
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(left, top, right, bottom)
                // Changing the params in place does not trigger a layout pass on its own.
                view.requestLayout()
            }
        }
    }
}

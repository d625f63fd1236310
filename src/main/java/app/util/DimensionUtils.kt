/*
 * Static helpers for pixel sizes and styled text. @JvmStatic makes them callable from Java as
 * plain static methods.
 */
package app.util

import android.content.Context

import androidx.core.text.HtmlCompat

object DimensionUtils {

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        // Multiplies by screen density and truncates the result. For example, 10 dp at density
        // 2.75 gives 27 px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    /**
     * Renders the HTML markup of a message, such as <b>, as styled text.
     */
    @JvmStatic
    fun formatText(html: String): CharSequence {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}

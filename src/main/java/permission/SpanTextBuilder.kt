package permission

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** Builds styled text piece by piece: setColor and setSpan apply to the piece appended last. */
class SpanTextBuilder {
    private val text = SpannableStringBuilder()
    private var start = 0

    fun append(part: CharSequence) = apply {
        start = text.length
        text.append(part)
    }

    fun setColor(color: Int) = setSpan(ForegroundColorSpan(color))

    fun setSpan(span: Any) = apply { text.setSpan(span, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    fun build() = text
}

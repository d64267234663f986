package dateutil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Labels of a forecast day, from its position in the list (0 is today) and its date yyyy-MM-dd. */
object DateFormatter {
    /** 今天, 明天, then the month and day, e.g. 03/07. */
    fun format(index: Int, fxDate: String): String = when (index) {
        0 -> "今天"
        1 -> "明天"
        else -> monthDay(fxDate)
    }

    /** 今天, then the day of the week, e.g. 周五. */
    fun weekday(index: Int, fxDate: String): String = if (index == 0) "今天" else
        "周" + "日一二三四五六"[Calendar.getInstance().apply { time = parse(fxDate) }.get(Calendar.DAY_OF_WEEK) - 1]

    fun monthDay(fxDate: String): String = SimpleDateFormat("MM/dd", Locale.US).format(parse(fxDate))

    private fun parse(fxDate: String) = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(fxDate)!!
}

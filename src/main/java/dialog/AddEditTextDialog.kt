package dialog

import android.app.Dialog
import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import res.R

/** A dialog asking for one line of text: title, hint, a cancel and a confirm button; confirm hands the text on. */
class AddEditTextDialog(
    context: Context,
    title: String,
    hint: String,
    cancelText: String,
    confirmText: String,
    private val onConfirm: (String) -> Unit,
    private val onCancel: () -> Unit,
) : Dialog(context, R.style.dialog) {
    private val input: EditText

    init {
        setContentView(R.layout.dialog_add_edit_text)
        findViewById<TextView>(R.id.edit_dialog_title).text = title
        input = findViewById<EditText>(R.id.edit_dialog_input).apply { this.hint = hint }
        findViewById<TextView>(R.id.edit_dialog_cancel).apply { text = cancelText }.setOnClickListener {
            dismiss()
            onCancel()
        }
        findViewById<TextView>(R.id.edit_dialog_confirm).apply { text = confirmText }.setOnClickListener {
            dismiss()
            onConfirm(input.text.toString())
        }
    }

    /** The text the field starts with. */
    fun setDefaultValue(value: String) = apply { input.setText(value) }

    fun setMaxLength(length: Int) = apply { input.filters = arrayOf(InputFilter.LengthFilter(length)) }
}

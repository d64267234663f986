/*
 * Drives a subclass through the dialog's view lifetime: onCreateView gets the views from
 * inflateBinding, initView and then bindListeners run once the view exists, and onStart sizes the
 * window. The binding is held only between onCreateView and onDestroyView; reading it outside that
 * span throws.
 */
package permission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

/**
 * A dialog whose content is a view binding. widthRatio and heightRatio are shares of the screen;
 * a height of 0 wraps the content.
 */
abstract class BaseBindingDialog<VB : ViewBinding>(private val widthRatio: Float, private val heightRatio: Float) : DialogFragment() {
    private var _binding: VB? = null
    protected val binding: VB
        get() = _binding!!

    abstract fun inflateBinding(): VB
    abstract fun bindListeners()
    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflater and container are not passed on, so inflateBinding builds its tree on its
        // own.
        _binding = inflateBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        bindListeners()
    }

    override fun onStart() {
        super.onStart()
        val metrics = resources.displayMetrics
        // Runs after super.onStart, once the window exists, and again on every start. Example:
        // widthRatio 0.8 on a 1080 px wide screen gives 864 px; a heightRatio of 0 or below wraps
        // the content.
        dialog?.window?.setLayout((metrics.widthPixels * widthRatio).toInt(),
            if (heightRatio > 0) (metrics.heightPixels * heightRatio).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view tree be collected while the fragment itself lives
        // on.
        _binding = null
    }
}

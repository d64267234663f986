package base

import androidx.fragment.app.Fragment

/** The fragment the settings screens build on. */
open class BaseFragment : Fragment()

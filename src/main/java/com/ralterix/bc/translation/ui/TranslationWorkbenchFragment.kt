package com.ralterix.bc.translation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.ralterix.bc.translation.viewmodel.ArticleCorrectionViewModel
import com.ralterix.bc.translation.viewmodel.TranslationViewModel

class TranslationWorkbenchFragment : Fragment() {

    /**
     * Scoped to this fragment, so it survives rotation but is not shared with the host activity.
     */
    private val translationViewModel: TranslationViewModel by lazy {
        ViewModelProvider(this)[TranslationViewModel::class.java]
    }
    private val correctionViewModel: ArticleCorrectionViewModel by lazy {
        ViewModelProvider(this)[ArticleCorrectionViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            // Plain remember keeps the page only while this view lives; a recreated view starts
            // again from the argument.
            var page by remember {
                // With no arguments, or no stored page, the translate page opens.
                mutableStateOf(arguments?.getInt(ARG_INITIAL_PAGE, PAGE_TRANSLATE) ?: PAGE_TRANSLATE)
            }

            WorkbenchScreen(
                page = page,
                onPageChange = { page = it },
                translationViewModel = translationViewModel,
                correctionViewModel = correctionViewModel
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the language list is refreshed after returning here.
        translationViewModel.reloadLanguages()
    }

    companion object {
        private const val ARG_INITIAL_PAGE = "initial_page"

        const val PAGE_TRANSLATE = 0
        const val PAGE_CORRECT = 1

        /**
         * The page goes into the arguments, so a fragment the system recreates opens the same
         * page.
         */
        fun newInstance(initialPage: Int = PAGE_TRANSLATE): TranslationWorkbenchFragment {
            return TranslationWorkbenchFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_INITIAL_PAGE, initialPage)
                }
            }
        }
    }
}

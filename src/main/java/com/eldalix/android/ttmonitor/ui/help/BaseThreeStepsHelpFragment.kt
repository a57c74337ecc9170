package com.eldalix.android.ttmonitor.ui.help

import android.os.Bundle
import android.view.View
import android.widget.TextView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentThreeStepsHelpBinding
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment

/**
 * A help page of three steps under a title; the toolbar goes back, the button at the bottom writes
 * to support under the page's subject.
 */
abstract class BaseThreeStepsHelpFragment : BaseFragment(R.layout.fragment_three_steps_help) {

    val binding: FragmentThreeStepsHelpBinding by viewBinding()

    abstract fun getTitle(): String

    abstract fun bindStepViews(step1: TextView, step2: TextView, step3: TextView)

    /** The subject of a mail to support from this page. */
    open fun getFeedbackSubject(): String = getTitle()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarWhite.apply {
            title = getTitle()
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener(HelpStepClickListener(this@BaseThreeStepsHelpFragment, 0))
        }
        binding.btnContactSupport.setOnClickListener(HelpStepClickListener(this, 1))
        bindStepViews(binding.tvStep1, binding.tvStep2, binding.tvStep3)
    }
}

package com.eldalix.android.ttmonitor.ui.help

import android.os.Bundle
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.android.tappytaps.faq.library.main.model.Article
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentFaqAnswerContentBinding
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment

/**
 * One help article: its question, and its answer (HTML) under the topic's name. Arguments:
 * "article" and "topicName".
 */
class FaqAnswerContentFragment : BaseFragment(R.layout.fragment_faq_answer_content) {

    private val binding: FragmentFaqAnswerContentBinding by viewBinding()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val article = requireArguments().getSerializable("article") as Article
        binding.toolbar.toolbarWhite.apply {
            title = requireArguments().getString("topicName")
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener { findNavController().navigateUp() }
        }
        binding.tvQuestion.text = article.questionTitle
        binding.tvAnswer.text = HtmlCompat.fromHtml(article.content, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }
}

/*
 * Builds the navigation request from the question list to the answer screen. The companion factory
 * is the only way to create it and returns a private NavDirections that pairs the fixed action id
 * with the article and topic name. The arguments Bundle is built anew on each read.
 */
package com.eldalix.android.ttmonitor.ui.help

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.android.tappytaps.faq.library.main.model.Article
import com.eldalix.android.ttmonitor.R
import java.io.Serializable

class FaqQuestionsListFragmentDirections private constructor() {
  private data class ActionFaqQuestionsListFragmentToFaqAnswerContentFragment(
    val article: Article,
    val topicName: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_faqQuestionsListFragment_to_faqAnswerContentFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // Parcelable is tried before Serializable, so a type implementing both is stored with
        // putParcelable; a type implementing neither throws when arguments is read, not when the
        // directions are created.
        if (Parcelable::class.java.isAssignableFrom(Article::class.java)) {
          result.putParcelable("article", this.article as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Article::class.java)) {
          result.putSerializable("article", this.article as Serializable)
        } else {
          throw UnsupportedOperationException(Article::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The answer screen reads this string under the key topicName.
        result.putString("topicName", this.topicName)
        return result
      }
  }

  companion object {
    fun actionFaqQuestionsListFragmentToFaqAnswerContentFragment(article: Article,
        topicName: String): NavDirections =
        ActionFaqQuestionsListFragmentToFaqAnswerContentFragment(article, topicName)
  }
}

/*
 * Builds the navigation request from the topic list to a topic's question list. The factory wraps
 * the topic in a private NavDirections with the fixed action id, and its arguments getter stores
 * the topic under the key topic, which FaqQuestionsListFragmentArgs.fromBundle reads back.
 */
package com.eldalix.android.ttmonitor.ui.help

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.android.tappytaps.faq.library.main.model.Topic
import com.eldalix.android.ttmonitor.R
import java.io.Serializable

class FaqTopicsListFragmentDirections private constructor() {
  private data class ActionFaqTopicsListFragmentToFaqQuestionsListFragment(
    val topic: Topic
  ) : NavDirections {
    override val actionId: Int = R.id.action_faqTopicsListFragment_to_faqQuestionsListFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // Parcelable wins when Topic implements both interfaces; with neither, reading arguments
        // throws UnsupportedOperationException.
        if (Parcelable::class.java.isAssignableFrom(Topic::class.java)) {
          result.putParcelable("topic", this.topic as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Topic::class.java)) {
          result.putSerializable("topic", this.topic as Serializable)
        } else {
          throw UnsupportedOperationException(Topic::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    fun actionFaqTopicsListFragmentToFaqQuestionsListFragment(topic: Topic): NavDirections =
        ActionFaqTopicsListFragmentToFaqQuestionsListFragment(topic)
  }
}

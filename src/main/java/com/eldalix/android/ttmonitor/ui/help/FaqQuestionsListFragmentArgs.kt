/*
 * Holds the single required topic argument of the question list screen and rebuilds it from a
 * navigation Bundle. fromBundle accepts the bundle only when it has a non-null topic entry and
 * Topic is Parcelable or Serializable; otherwise it throws, so a missing topic fails at the
 * screen's first navArgs read instead of later.
 */
package com.eldalix.android.ttmonitor.ui.help

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.android.tappytaps.faq.library.main.model.Topic
import java.io.Serializable

data class FaqQuestionsListFragmentArgs(
  val topic: Topic
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FaqQuestionsListFragmentArgs {
      // The class loader must be set before reading so that a parcelled Topic can be instantiated
      // from the bundle.
      bundle.setClassLoader(FaqQuestionsListFragmentArgs::class.java.classLoader)
      val __topic : Topic?
      if (bundle.containsKey("topic")) {
        if (Parcelable::class.java.isAssignableFrom(Topic::class.java) ||
            Serializable::class.java.isAssignableFrom(Topic::class.java)) {
          __topic = bundle.get("topic") as Topic?
        } else {
          throw UnsupportedOperationException(Topic::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__topic == null) {
          throw IllegalArgumentException("Argument \"topic\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"topic\" is missing and does not have an android:defaultValue")
      }
      return FaqQuestionsListFragmentArgs(__topic)
    }
  }
}

package com.eldalix.android.ttmonitor.ui.help

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.settings.AppScreens
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.idle
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.tap
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitFor
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitForScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 24 from the start: the hub's menu opens the help, a topic lists its questions (the FAQ
 * server's articles, build/backend.sh) and a question opens its article.
 */
@RunWith(RobolectricTestRunner::class)
class FaqTest {

    @Before
    fun freshProcess() = AppScreens.freshProcess()

    @Test
    fun helpOpensAnArticleOfTheFaqServer() {
        val activity = AppScreens.start()
        activity.findViewById<Toolbar>(R.id.myToolbar).getChildAt(0).performClick()
        idle()
        tap(activity, activity.getString(R.string.menu_help))
        waitForScreen<FaqTopicsListFragment>(activity)
        waitFor("the FAQ server's articles") { MyApp.faqArticleReader.topics.first { it.key == "pairing" }.articles.isNotEmpty() }

        tap(activity, activity.getString(R.string.faq_topic_pairing))
        waitForScreen<FaqQuestionsListFragment>(activity)
        tap(activity, "How do I pair two devices?")
        val article = waitForScreen<FaqAnswerContentFragment>(activity).requireView()
        assertEquals("How do I pair two devices?", article.findViewById<TextView>(R.id.tvQuestion).text.toString())
        assertTrue(article.findViewById<TextView>(R.id.tvAnswer).text.startsWith("Open the app on both devices."))
    }
}

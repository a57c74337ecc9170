/*
 * Full-screen dialog showing the current version's news, with a like counter, a learn-more web
 * view and up to two videos. When the view is created it records the current version as seen,
 * wires the toolbar and buttons, and shows any like count already cached. onResume loads the count
 * from the server when none is known yet. Likes are keyed by app flavor and version name, and each
 * fragment instance sends at most one like. Videos return their player state through activity
 * results matched by request code.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWhatsNewDialogBinding
import com.eldalix.android.ttmonitor.extensions.applyInsets
import com.eldalix.android.ttmonitor.extensions.setOnClickAction
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.ui.common.WebViewFragment
import com.eldalix.android.ttmonitor.ui.main.AndroidRating
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud
import com.eldalix.ttm.backend.common.whatsnew.AppVersion
import com.eldalix.ttm.backend.common.whatsnew.LikeResultCallback
import com.eldalix.ttm.backend.common.whatsnew.WhatsNewLikes
import com.eldalix.ttm.backend.common.whatsnew.WhatsNewVersionStore
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration

class WhatsNewDialogFragment : BaseDialogFragment() {

    private val binding: FragmentWhatsNewDialogBinding by viewBinding()

    override fun isNightLight() = true

    var likeCount = 0
    /**
     * Kept only in this instance, so a new fragment allows another like.
     */
    var liked = false
    /**
     * Key has the form whats_new_<flavor>_android_<versionName>, where flavor is bibino, barkio or
     * unknown.
     */
    val likes = WhatsNewLikes(
        "whats_new_${if (BuildConfig.isBibino) "bibino" else if (BuildConfig.isBarkio) "barkio" else "unknown"}_android_${
            MyApp.versionName}"
    )

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results leave the video state untouched.
        if (resultCode != Activity.RESULT_OK)
            return

        when (requestCode) {
            SECTION_1_VIDEO_INTENT_REQUEST_CODE -> {
                // On RESULT_OK the intent is assumed present; a null here throws.
                binding.includeArticles.section1Video.restoreState(data!!)
            }

            SECTION_2_VIDEO_INTENT_REQUEST_CODE -> {
                binding.includeArticles.section2Video.restoreState(data!!)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // STYLE_NO_FRAME drops the dialog frame so the layout fills the window under the app
        // theme.
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_whats_new_dialog, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Zero stands for no count yet, so a real count of zero triggers a reload on every resume.
        if (likeCount == 0) {
            likes.loadLikes {
                val result = likes.likesCount
                if (result != null) {
                    likeCount = result
                    // The load finishes asynchronously and may arrive after the view is destroyed,
                    // so the binding is touched only while a view exists.
                    if (view != null) showLikeCount()
                }
            }
        } else {
            showLikeCount()
        }
    }

    fun showLikeCount() {
        binding.progressLikeCount.visibility = View.GONE

        binding.txtLikeCount.visibility = View.VISIBLE
        binding.txtLikeCount.text = likeCount.toString()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Remember the app version whose news the user has seen
        val store = WhatsNewVersionStore.getInstance()
        val version = AppVersion.parse(MyApp.versionName)
        store.userDefaults.putString("WhatsNewVersion", version.toString(), false)

        dialog?.window?.applyInsets(view)

        with(binding.toolbar.toolbarWhite) {
            setTitle("")
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { dismiss() }
        }

        binding.includeArticles.btnLearnMore.setOnClickAction {
            val appStoreUrl = MonitorsConfiguration.getInstance().appURL

            WebViewFragment.instanceOf(appStoreUrl).show(
                childFragmentManager,
                "WhatsNewLearnMoreWebView"
            )
        }

        binding.btnLike.setOnClickAction {
            if (!liked) {
                val params = HashMap<String, Any>()
                params["key"] = likes.key
                ParseCloud.callFunction("likeWhatsNew", params, LikeResultCallback(null, 0), true)

                liked = true

                // While the spinner is visible the count isn't shown, and the loaded value
                // overwrites likeCount anyway, so only a displayed count is bumped locally.
                if (binding.progressLikeCount.isVisible.not()) {
                    likeCount++
                    showLikeCount()
                }
            }

            // The rating prompt is requested on every tap, whether or not a like was sent.
            AndroidRating.requestRating(requireActivity())
        }

        // A count already cached on likes is shown at once instead of waiting for onResume.
        val result = likes.likesCount
        if (result != null) {
            likeCount = result
            showLikeCount()
        }

        // Only visible sections get a player, each with its own request code so onActivityResult
        // can route the returned state.
        if (binding.includeArticles.section1Video.isVisible) {
            binding.includeArticles.section1Video.setupPlayer(this, SECTION_1_VIDEO_INTENT_REQUEST_CODE)
        }

        if (binding.includeArticles.section2Video.isVisible) {
            binding.includeArticles.section2Video.setupPlayer(this, SECTION_2_VIDEO_INTENT_REQUEST_CODE)
        }
    }

    companion object {
        private const val SECTION_1_VIDEO_INTENT_REQUEST_CODE = 13579
        private const val SECTION_2_VIDEO_INTENT_REQUEST_CODE = 13580
    }
}

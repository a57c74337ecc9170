package com.eldalix.android.ttmonitor.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.airbnb.lottie.LottieAnimationView
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.getNavigationController

/**
 * The launcher activity: the home hub (`MainFragment`, start of `nav_graph_main`), kept behind the
 * splash screen until the hub's first screen is up.
 */
class MainActivity : BaseConnectedFragmentActivity() {

    companion object {
        /** Back to the home hub, which decides again what to show (reset request). */
        @JvmStatic
        fun start(context: Context) {
            startFromActivity(context, true)
        }

        @JvmStatic
        fun startFromActivity(context: Context, reset: Boolean) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_RESET, reset)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmStatic
        fun exitApp(activity: Activity) {
            activity.finishAffinity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen().setKeepOnScreenCondition { keepSplashScreen() }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /**
     * The splash stays while the logo is still fading in, and until the navigation host shows a
     * resumed first fragment (the case of the first commit's merged `DispatchingCallback` that
     * serves this activity).
     */
    private fun keepSplashScreen(): Boolean {
        val logoView = findViewById<LottieAnimationView>(R.id.imgLogo)
        if ((logoView != null) && (logoView.alpha != 1.0f)) {
            return true
        }
        val navHostFragment = getNavigationController() ?: return true
        val currentFragment = navHostFragment.fragments.firstOrNull() ?: return true
        return !currentFragment.isResumed
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }
}

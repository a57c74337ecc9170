package com.eldalix.android.ttmonitor.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.R

/**
 * Screenshot mode (builds with BuildConfig.isInScreenshotMode): shows one screen at a time with
 * sample data, chosen by the buttons of its start screen; a key press goes to the shown screen as
 * a ScreenshotKeyCode.
 */
class ScreenshotsActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screenshots)
        listOf(
            R.id.btnScreenshotBabyStation, R.id.btnScreenshotParentStation, R.id.btnScreenshotActivityLog,
            R.id.btnScreenshotLullabies, R.id.btnScreenshotAvatar
        ).forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener(FragmentNavClickListener(this, index)) }
    }

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.screenshotsContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun show(fragment: Fragment) = showFragment(fragment)

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        BusProvider.post(ScreenshotKeyCode(keyCode))
        return super.onKeyDown(keyCode, event)
    }
}

/*
 * Loads the avatar Lottie animation from assets synchronously, once, when the object is first
 * used. The value stays null if loading failed.
 */
package com.eldalix.android.ttmonitor.core

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R

object DefaultValues {

    val avatarAnimation: LottieComposition? =
        LottieCompositionFactory.fromAssetSync(
            MyApp.appContext,
            MyApp.appContext.getString(R.string.anim_file_avatar)
        ).value
}

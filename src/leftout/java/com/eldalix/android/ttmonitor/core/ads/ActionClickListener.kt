package com.eldalix.android.ttmonitor.core.ads

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.activity.BabyStationActivity
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.extensions.currentFragmentManager
import com.eldalix.android.ttmonitor.extensions.openAppInStore
import com.eldalix.android.ttmonitor.helpers.SharingHelper
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import com.eldalix.android.ttmonitor.service.MonitorService
import com.eldalix.android.ttmonitor.ui.activity_log.ActivityLogDetailFragment
import com.eldalix.android.ttmonitor.ui.activity_log.ActivityLogHelpFragment
import com.eldalix.android.ttmonitor.ui.activity_log.ActivityLogMasterFragment
import com.eldalix.android.ttmonitor.ui.activity_log.MonitoringActivityLogFragment
import com.eldalix.android.ttmonitor.ui.baby_station.BabyStationFragment
import com.eldalix.android.ttmonitor.ui.baby_station.scheduler.ScheduleNotificationsSettingsFragment
import com.eldalix.android.ttmonitor.ui.baby_station.scheduler.ScheduleSettingsFragment
import com.eldalix.android.ttmonitor.ui.base_fragment.ScrollableBaseFragment
import com.eldalix.android.ttmonitor.ui.common.BasicHelpFragment
import com.eldalix.android.ttmonitor.ui.common.WebViewFragment
import com.eldalix.android.ttmonitor.ui.debug_console.DebugConsoleFragment
import com.eldalix.android.ttmonitor.ui.dialogs.BatteryOptimizationDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.ConnectionLostPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.LowBatteryPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.MonitoringStoppedPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.MotionDetectionErrorPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.PremiumPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.RateAppFeedbackPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.RateAppStartingPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.RateAppThankYouPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.RecommendAppPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.RecordingSavedPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.RewardAfterSharePopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.StopLullabiesPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.VolumeMutedPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.WhatsNewDialogFragment
import com.eldalix.android.ttmonitor.ui.help.FaqAnswerContentFragment
import com.eldalix.android.ttmonitor.ui.help.FaqQuestionsListFragment
import com.eldalix.android.ttmonitor.ui.help.FaqTopicsListFragment
import com.eldalix.android.ttmonitor.ui.not_connected.ConnectionTestFragment
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.android.ttmonitor.ui.wizard.WizardMainFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.utils.UserFeedbackUtils
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger

/**
 * Shared click listener; [action] selects how the click is handled for [target].
 */
class ActionClickListener(
    val action: Int, val target: Any
) : View.OnClickListener {

    /**
     * Each action code pairs with one target type, and the target is cast with `as`. A mismatched
     * pair throws ClassCastException on click. Any code above 28 falls to the else branch, which
     * expects a ConnectionTestFragment.
     */
    override fun onClick(v: View) {

        when (action) {
            0 -> {
                PremiumFragmentNavigator.openPremium(target as Activity)
            }
            1 -> {
                (target as ActivityLogDetailFragment).findNavController().p()
            }
            2 -> {
                (target as ActivityLogHelpFragment).findNavController().p()
            }
            // On every back click, all three filters are reset to null before navigating, whether
            // or not any were set.
            3 -> {
                (target as ActivityLogMasterFragment).apply {
                    val model = viewModel
                    model.firstFilter.l(null)
                    model.secondFilter.l(null)
                    model.thirdFilter.l(null)
                    findNavController().p()
                }
            }
            // On tablets the fragment is dismissed with G2; on phones the nav controller is used
            // instead.
            4 -> {
                (target as MonitoringActivityLogFragment).apply {
                if (AndroidUtils.isTablet()) {
                    G2(false, false)
                } else {
                    findNavController().p()
                }}
            }
            5 -> {
                (target as ScheduleNotificationsSettingsFragment).findNavController().p()
            }
            6 -> {
                (target as ScheduleSettingsFragment).findNavController().p()
            }
            7 -> {
                (target as ScrollableBaseFragment).onBackButtonClicked()
            }
            8 -> {
                (target as BasicHelpFragment).G2(false, false)
            }
            // When N0 holds a dialog, the click only dismisses that dialog and stays on the
            // screen. Navigation happens only when N0 is null.
            9 -> {
                (target as WebViewFragment).apply {
                    val dialog = N0
                    if (dialog != null) {
                        dialog.dismiss()
                    } else {
                        findNavController().p()
                    }
                }
            }
            10 -> {
                (target as DebugConsoleFragment).G2(false, false)
            }
            11 -> {
                (target as BatteryOptimizationDialogFragment).G2(false, false)
            }
            // G2 runs first. The rest runs only when y1() is a BaseConnectedFragmentActivity;
            // otherwise the click just calls G2.
            12 -> {
                val fragment = target as ConnectionLostPopupDialogFragment
                fragment.G2(false, false)
                val activity = fragment.y1() as? BaseConnectedFragmentActivity
                if (activity != null) {
                    // The monitoring service is stopped before the stations are cleaned up.
                    activity.stopService(Intent(MyApp.appContext(), MonitorService::class.java))
                    (activity.supportFragmentManager.G("wizardMainFragment") as? WizardMainFragment)?.G2(false, false)
                    // The flag is set on the first fragment only when the baby station is active
                    // and the host is a BabyStationActivity. It is set before cleanUp runs.
                    if (Stations.BabyStation.isActive() && activity is BabyStationActivity) {
                        (activity.currentFragmentManager()?.L()?.get(0) as? BabyStationFragment)?.connectionLost = true
                    }
                    Singletons.logger.log("[MyApp] cleanUpStations")
                    Stations.BabyStation.cleanUp()
                    Stations.ParentStation.cleanUp()
                    // The bus is reset after both stations are cleaned up.
                    BusProvider.reset()
                    val intent = Intent(activity, MainActivity::class.java)
                    // MainActivity receives true under the key "showsNotConnected".
                    intent.putExtra("showsNotConnected", true)
                    // NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a fresh
                    // task, so the current activity stack is discarded.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                }
            }
            13 -> {
                (target as LowBatteryPopupDialogFragment).G2(false, false)
            }
            // The tag strings in these okButtonClicked calls are used as written and do not always
            // equal the class name.
            14 -> {
                (target as MonitoringStoppedPopupDialogFragment).okButtonClicked(v.id, "MonitoringStoppedDialogFragment")
            }
            15 -> {
                (target as MotionDetectionErrorPopupDialogFragment).okButtonClicked(v.id, "MotionDetectionErrorPopupDialogFragment")
            }
            16 -> {
                (target as PremiumPopupDialogFragment).okButtonClicked(v.id, "PremiumDialogFragment")
            }
            17 -> {
                (target as RateAppFeedbackPopupDialogFragment).apply {
                    G2(false, false)
                    // Every button calls G2. Only the primary button also sends feedback and logs
                    // the event.
                    if (v.id == R.id.dialogPrimaryButton) {
                        UserFeedbackUtils.sendFeedback(y1(), "Feedback from rating dialog")
                        AnalyticsEventLogger.getInstance().logEvent("rating_dialog_email")
                    }
                }
            }
            18 -> {
                (target as RateAppStartingPopupDialogFragment).apply {
                    G2(false, false)
                    // The primary button opens the thank-you dialog and the secondary opens the
                    // feedback dialog. Any other id only calls G2.
                    when (v.id) {
                        R.id.dialogPrimaryButton -> {
                            RateAppThankYouPopupDialogFragment().M2(C1(), "RateAppThankYouDialogFragment")
                            AnalyticsEventLogger.getInstance().logEvent("rating_dialog_like")
                        }
                        R.id.dialogSecondaryButton -> {
                            RateAppFeedbackPopupDialogFragment().M2(C1(), "RateAppFeedbackDialogFragment")
                            AnalyticsEventLogger.getInstance().logEvent("rating_dialog_dislike")
                        }
                    }
                }
            }
            19 -> {
                (target as RateAppThankYouPopupDialogFragment).apply {
                    // If A1() is null the store is not opened, but the event is still logged. G2
                    // runs after the store call for every button.
                    if (v.id == R.id.dialogPrimaryButton) {
                        A1()?.openAppInStore()
                        AnalyticsEventLogger.getInstance().logEvent("rating_dialog_rate")
                    }
                    G2(false, false)
                }
            }
            20 -> {
                (target as RecommendAppPopupDialogFragment).apply {
                    G2(false, false)
                    when (v.id) {
                        R.id.dialogPrimaryButton -> {
                            SharingHelper.shareApp(C1())
                            AnalyticsEventLogger.getInstance().logEvent("recommend_dialog_share")
                            G2(false, false)
                        }
                        R.id.dialogSecondaryButton -> {
                            G2(false, false)
                        }
                    }
                }
            }
            21 -> {
                (target as RecordingSavedPopupDialogFragment).okButtonClicked(v.id, "RecordingSavedPopupDialogFragment")
            }
            22 -> {
                (target as RewardAfterSharePopupDialogFragment).G2(false, false)
            }
            23 -> {
                (target as StopLullabiesPopupDialogFragment).okButtonClicked(v.id, "StopLullabiesPopupDialogFragment")
            }
            24 -> {
                (target as VolumeMutedPopupDialogFragment).G2(false, false)
            }
            25 -> {
                (target as WhatsNewDialogFragment).G2(false, false)
            }
            26 -> {
                (target as FaqAnswerContentFragment).findNavController().p()
            }
            27 -> {
                (target as FaqQuestionsListFragment).findNavController().p()
            }
            28 -> {
                (target as FaqTopicsListFragment).findNavController().p()
            }

            else -> {
                (target as ConnectionTestFragment).findNavController().p()
            }
        }
    }
}

/*
 * Base fragment for parent-station preview screens. It forwards button, mic, light and video
 * clicks to the activity-scoped ParentStationViewModel, either as talk-panel state or as one-shot
 * events. It turns view-model and lullaby callbacks into open hooks that subclasses override to
 * update their UI. onViewCreated attaches a panel fragment chosen by build flavor, and
 * onActivityCreated subscribes to mute and talking state. onResume registers a settings observer
 * that refreshes the volume state, and onPause unregisters it. The resumed and pendingFocusChange
 * flags decide whether talk-panel changes animate.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.media.AudioManager
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.runWhenResumed
import com.eldalix.android.ttmonitor.helpers.AudioVolumeHelper
import com.eldalix.android.ttmonitor.helpers.Event
import com.eldalix.android.ttmonitor.helpers.SettingsContentObserver
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel.Buttons.CLOSE_TALK_PANEL
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel.Buttons.LIGHT
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel.Buttons.OPEN_TALK_PANEL
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel.Buttons.START_VIDEO
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel.Buttons.STOP_VIDEO
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel.MenuButtons
import com.eldalix.android.ttmonitor.ui.parent_station.views.BasePanelFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSButtonBarView
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSCommandPanelFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSPushToTalkFragment
import com.eldalix.android.ttmonitor.view.BoundsConstraintLayout
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.android.ttmonitor.view.actionmenu.SwitchMenuItem
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayer
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationLullabyPlayer
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession

abstract class PSPreviewFragment constructor(@LayoutRes layoutRes: Int) : BasePreviewFragment(layoutRes),
    BasePanelFragment.ActionListener, PSButtonBarView.OnButtonClick {

  companion object {

    @JvmStatic
    fun createConstraintSet(layout: BoundsConstraintLayout, hideSubInfobar: Boolean): ConstraintSet {
      return ConstraintSet().apply {
        clone(layout)
        if (hideSubInfobar) {
          setVisibility(R.id.subInfobar, View.GONE)
        } else {
          setVisibility(R.id.subInfobar, View.VISIBLE)
        }
      }
    }

    @JvmStatic
    fun animateConstraintSet(layout: BoundsConstraintLayout, constraints: ConstraintSet) {
      // The delayed transition must begin before applyTo so the constraint change is captured and
      // animated over 300 ms, starting at once.
      TransitionManager.beginDelayedTransition(layout, AutoTransition().apply {
        duration = 300
        startDelay = 0
      })
      constraints.applyTo(layout)
    }

  }

  /**
   * Scoped to the activity, so every preview fragment in the same activity reads and writes the
   * same state.
   */
  val viewModel: ParentStationViewModel by activityViewModels()
  var panelFragment: BasePanelFragment? = null
  /**
   * Becomes true on the first onResume and false again only in onStop, so it stays true while the
   * fragment is paused.
   */
  private var resumed: Boolean = false
  /**
   * Set by onFocusedStationDidChange and cleared by the next isTalking emission, so only that one
   * update is applied without animation.
   */
  private var pendingFocusChange: Boolean = false
  private val settingsObserver = SettingsContentObserver()

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // In screenshot mode no observers are attached, so the view-model-driven hooks never fire.
    if (BuildConfig.isInScreenshotMode) return
    viewModel.apply {
      isMuteModeActive.observe(viewLifecycleOwner, Observer {
        refreshVolumeState()
      })
      isTalking.observe(viewLifecycleOwner, Observer {
        if (it) {
          // The change animates only when the fragment is resumed and no focus change is pending;
          // after a station switch while resumed, animated is false.
          onTalkModeChanged(resumed && !pendingFocusChange)
        } else {
          onTalkPanelToggled(resumed && !pendingFocusChange)
        }
        // Cleared after every emission, whichever branch ran.
        pendingFocusChange = false
      })
    }
  }

  open fun onVolumeAudibleChanged(on: Boolean) {

  }

  override fun onLullabyTimeUpdated(player: StationLullabyPlayer, newElapsedTime: Long) {
    // Remaining time is the paused position or the full duration, minus elapsed time; for example,
    // duration 60000 and elapsed 15000 pass 45000.
    val fulfilledLength = if (player.isPaused) {
      player.position
    } else {
      player.lullaby.duration
    }
    onPlaybackPositionChanged(fulfilledLength - newElapsedTime)
  }

  override fun onTalkEnded() {
    stopTalk()
  }

  fun handleButton(button: ParentStationViewModel.Buttons) {
    // The open and close buttons only change isTalking, and the isTalking observer then calls the
    // talk hooks. Any other button is posted as a one-shot Event, and START_VIDEO also records
    // when video was last started.
    when (button) {
      // Talk panel visibility is kept in the view model instead of being sent as an event
      OPEN_TALK_PANEL -> viewModel.isTalking.value = true
      CLOSE_TALK_PANEL -> viewModel.isTalking.value = false
      else -> {
        viewModel.buttonEvent.value = Event(button)
        if (button == START_VIDEO) {
          viewModel.lastVideoTime = System.currentTimeMillis()
        }
      }
    }
  }

  /** A button of the panel below the preview (the video preview's bar). */
  override fun onButtonClick(button: ParentStationViewModel.Buttons) = handleButton(button)

  fun postMenuButton(button: MenuButtons) {
    viewModel.menuEvent.value = Event(button)
  }

  override fun onLullabyStopped(player: StationLullabyPlayer) {
    hideLullabyIndicator()
  }

  override fun onLullabyError(player: StationLullabyPlayer, e: Exception) {
  }

  override fun onLullabyChanged(player: StationLullabyPlayer) {
  }

  override fun onBabyStationLullabyPlayerUpdated(player: BabyStationLullabyPlayer) {
  }

  open fun onTalkPanelToggled(animated: Boolean) {

  }

  override fun onMicClick() {
    // A null isTalking counts as not talking, so the click opens the panel.
    handleButton(if (viewModel.isTalking.value == true) {
      CLOSE_TALK_PANEL
    } else {
      OPEN_TALK_PANEL
    })
  }

  override fun onLightClick() {
    handleButton(LIGHT)
  }

  override fun onPause() {
    super.onPause()
    // The callback is cleared along with unregistering, so a late notification does nothing after
    // the pause.
    with(settingsObserver) {
      MyApp.getContext().contentResolver.unregisterContentObserver(this)
      this.callback = null
    }
  }

  override fun onResume() {
    super.onResume()
    if (BuildConfig.isInScreenshotMode) return
    refreshVolumeState()

    // The view model is reset for the focused station on every resume, not only the first.
    viewModel.reset(viewModel.focusedStation)
    with(settingsObserver) {
      // Passing true also delivers changes for URIs below contentUri.
      MyApp.getContext().contentResolver.registerContentObserver(
        SettingsContentObserver.contentUri, true,
        this
      )
      // The refresh runs only while the fragment is resumed.
      callback = {
        runWhenResumed { refreshVolumeState() }
      }
    }
    if (!resumed) {
      resumed = true
    }
  }

  fun refreshVolumeState() {
    // Mute mode takes precedence; otherwise the music stream's audibility is checked against the
    // 0.1f threshold.
    if (viewModel.isMuteModeActive.value == true) {
      onMuted()
    } else {
      onVolumeAudibleChanged(
        AudioVolumeHelper.isVolumeAudible(AudioManager.STREAM_MUSIC, 0.1f)
      )
    }
  }

  open fun onTalkModeChanged(animated: Boolean) {
  }

  override fun onTalkStarted() {
    onTalkPanelShown()
  }

  open fun onTalkPanelShown() {

  }

  open fun onMuted() {

  }

  override fun onStop() {
    super.onStop()
    if (BuildConfig.isInScreenshotMode) return
    resumed = false
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The panel type follows the build flavor, and a build that is neither flavor throws here.
    panelFragment = when {
      BuildConfig.isBarkio -> PSCommandPanelFragment()
      BuildConfig.isBibino -> PSPushToTalkFragment()
      else -> kotlin.error("Panel fragment not defined")
    }
    val resId = when {
      BuildConfig.isBarkio -> R.id.commandPanelContainer
      BuildConfig.isBibino -> R.id.pushToTalkContainer
      else -> {
        error("Unknown container for panel fragment")
      }
    }
    // A panel already in the container is reused; otherwise a new one is added. Its reference is
    // dropped in onDestroyView.
    val existingPanel = childFragmentManager.findFragmentById(resId) as? BasePanelFragment
    // After recreation the child fragment manager already holds the panel, so adding another one
    // would put a duplicate in the container.
    if (existingPanel != null) {
      panelFragment = existingPanel
    } else {
      childFragmentManager.beginTransaction().apply {
        add(
          resId, panelFragment!!,
          null
        )
      }.commit()
    }
  }

  override fun onFocusedStationDidChange(
    oldStation: ParentToBabySession?,
    newFocusedStation: ParentToBabySession
  ) {
    // The flag is set before super is called, so it is already in place for any isTalking update
    // that follows.
    pendingFocusChange = true
    super.onFocusedStationDidChange(oldStation, newFocusedStation)
  }

  override fun onLullabyPlaying(player: StationLullabyPlayer) {
    // The indicator's argument is true only when the player is playing and not paused.
    showLullabyIndicator(player.isPlaying && !player.isPaused)
  }

  override fun onLullabyStateChanged(player: StationLullabyPlayer) {
    // Updates are ignored unless the fragment is resumed; a player that is not looping hides the
    // indicator.
    if (!isResumed) return
    when {
      player.isLooping -> {
        showLullabyIndicator(player.isPlaying && !player.isPaused)
      }
      else -> hideLullabyIndicator()
    }
  }

  override fun onVideoClick() {
    // The subclass type decides the action: the video fragment stops video, and every other
    // preview starts it.
    when (this) {
      is PSPreviewVideoFragment -> handleButton(STOP_VIDEO)
      else -> handleButton(START_VIDEO)
    }
  }

  open fun stopTalk() {

  }

  open fun onPlaybackPositionChanged(timeLeft: Long) {

  }

  override fun onTalkPanelCancelled() {
    // Talk is stopped only while monitoring, but the panel is closed in either case.
    if (viewModel.isMonitoring.value == true) {
      stopTalk()
    }
    handleButton(CLOSE_TALK_PANEL)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The panel reference is dropped because its view hierarchy is gone; onViewCreated sets it
    // again.
    panelFragment = null
  }

  fun createOverflowMenu(
    activity: FragmentActivity,
    button: AppCompatImageButton
  ): MyDroppyMenuPopup.MyBuilder {
    // The numeric ids identify the entries when one is chosen. Lullabies (5) is added only when
    // the focused station has a lullaby controller. Night mode (6) is added only when it is
    // supported and exactly one station is connected.
    return MyDroppyMenuPopup.MyBuilder(activity, button).apply {
      addIconItem(getString(R.string.activity_log), 1, R.drawable.ic_action_activity_log)
      addIconItem(
        getString(R.string.every_noise),
        2,
        R.drawable.ic_action_every_noise
      )
      if (viewModel.focusedStation.lullabyPlayerController != null) {
        addIconItem(
          getString(R.string.lullabies_title),
          5,
          R.drawable.ic_action_lullaby
        )
      }
      if (MonitorsConfiguration.getInstance().nightModeSupported && viewModel.parentStation.connectedStations.size == 1) {
        addIconItem(
          getString(R.string.night_mode_title),
          6,
          R.drawable.ic_settings_theme
        )
      }
      addIconItem(getString(R.string.settings), 3, R.drawable.ic_action_settings)
      val muteTitle = getString(R.string.button_mute)
      val checked = viewModel.isMuteModeActive.value ?: false
      // Mute entry is a switch item added straight to the menu group
      val group = menuItemsGroup
      val item = SwitchMenuItem(group.activity)
      item.setActionListener(group.actionListener)
      item.setItemId(4)
      item.setTitle(muteTitle)
      item.setIcon(R.drawable.ic_action_mute)
      item.setChecked(checked)
      item.setMinimumWidth(group.itemMinimumWidth)
      group.items.add(item)
    }
  }

}

package com.eldalix.android.ttmonitor.ui.settings.lullaby

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.activity.BabyStationActivity
import com.eldalix.android.ttmonitor.databinding.FragmentLullabyPlayerBinding
import com.eldalix.android.ttmonitor.extensions.lullabyName
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.ui.settings.lullaby.items.BasicLullabyItem
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDao
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayer
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationLullabyPlayer
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationLullabyPlayerController

/**
 * A station's lullaby player: on the baby station its own player, on the parent station the
 * player of the baby station watched, which it controls. A lullaby is chosen from the account's
 * lullabies; play starts it on the baby station, stop ends it.
 */
class LullabyPlayerFragment : BaseFragment(R.layout.fragment_lullaby_player), StationLullabyPlayerListener {

    val binding: FragmentLullabyPlayerBinding by viewBinding(FragmentLullabyPlayerBinding::class.java)

    private val adapter = FastItemAdapter<BasicLullabyItem>()

    private var chosen: DbLullaby? = null

    /** What the station's player last told (it starts, pauses, stops, ends or fails). */
    private var playing = false

    /** The station's player (none while no station, or no baby station, runs). */
    private val player: StationLullabyPlayer?
        get() = if (activity is BabyStationActivity) {
            if (Stations.BabyStation.hasInstance()) Stations.BabyStation.getBabyStation().lullabyPlayer else null
        } else if (Stations.ParentStation.hasInstance()) {
            Stations.ParentStation.getParentStation().multiParentStation.currentSession?.lullabyPlayerController
        } else null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarWhite.run {
            title = getString(R.string.title_lullabies)
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { findNavController().popBackStack() }
        }
        adapter.setNewList(LullabiesDao().getAll().map { BasicLullabyItem(it) })
        adapter.onClickListener = { _, _, item, _ ->
            chosen = item.lullaby
            updateUi()
            true
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.btnPlay.setOnClickListener { if (playing) stop() else play() }
        chosen = player?.let { runCatching { it.lullaby }.getOrNull() }
        playing = player?.isPlaying == true
        player?.addListener(this)
        updateUi()
    }

    override fun onDestroyView() {
        player?.removeListener(this)
        super.onDestroyView()
    }

    private fun onPlaying(isPlaying: Boolean) {
        playing = isPlaying
        if (hasView) updateUi()
    }

    override fun onPlaybackStarted(player: StationLullabyPlayer) = onPlaying(true)
    override fun onPlaybackPaused(player: StationLullabyPlayer) = onPlaying(false)
    override fun onPlaybackCompleted(player: StationLullabyPlayer) = onPlaying(false)
    override fun onPlaybackStopped(player: StationLullabyPlayer) = onPlaying(false)
    override fun onPlaybackFailed(player: StationLullabyPlayer, error: Exception) = onPlaying(false)
    override fun onPlayerStateChanged(player: StationLullabyPlayer) = Unit
    override fun onPositionChanged(player: StationLullabyPlayer, time: Long) = Unit
    override fun onParentStationReady(controller: ParentStationLullabyPlayerController) = Unit
    override fun onBabyStationReady(player: BabyStationLullabyPlayer) = Unit

    private fun play() {
        val lullaby = chosen ?: return
        when (val player = player) {
            is BabyStationLullabyPlayer -> {
                player.settings.lullaby = lullaby
                player.pause()
            }
            is ParentStationLullabyPlayerController -> {
                player.setLullaby(lullaby)
                player.pause()
            }
        }
    }

    private fun stop() {
        player?.stop()
    }

    private fun updateUi() {
        binding.tvLullabyName.text = chosen?.lullabyName() ?: getString(R.string.lullaby_none)
        binding.tvState.text = getString(if (playing) R.string.lullaby_state_playing else R.string.lullaby_state_stopped)
        binding.btnPlay.text = getString(if (playing) R.string.button_stop else R.string.button_play)
        binding.btnPlay.isEnabled = chosen != null && player != null
    }
}

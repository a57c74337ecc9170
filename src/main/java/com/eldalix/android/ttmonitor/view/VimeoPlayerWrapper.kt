/*
 * A card that plays either a video from a path or URL through a VideoView, or a Vimeo video
 * through the player library, optionally covered by a preview image. The constructor reads the
 * source and the preview from XML attributes, and a URL takes precedence over a Vimeo id. For
 * Vimeo, setupPlayer must be called with the hosting fragment before playback. It ties the player
 * to the fragment's lifecycle and sends fullscreen to a separate activity, whose result
 * restoreState applies. Tapping the preview hides it and starts whichever player was configured.
 */
package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewVimeoPlayerWrapperBinding
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class VimeoPlayerWrapper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs, 0) {

    private var vimeoId = 0
    var videoUrl: String? = null
    val binding: ViewVimeoPlayerWrapperBinding
    /**
     * Set by setupPlayer; until then setVimeoId only stores the id.
     */
    var isPlayerInitialized = false
    /**
     * Set only by the VideoView's prepared callback, so it stays false on the Vimeo path.
     */
    public var isPrepared = false

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.view_vimeo_player_wrapper, this, true)
        binding = ViewVimeoPlayerWrapperBinding.bind(this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VimeoPlayerWrapper, 0, 0)

        // Attributes are read by raw index, so these indices must match the attribute order in
        // R.styleable.VimeoPlayerWrapper. A missing id reads as 0 and a missing preview as
        // View.NO_ID.
        val vimeoId = typedArray.getInteger(2, 0)
        val videoUri = typedArray.getString(0)
        val previewResourceId = typedArray.getResourceId(1, View.NO_ID)

        typedArray.recycle()

        if (videoUri != null) {
            setCustomVideoUrl(videoUri)
        } else {
            setVimeoId(vimeoId)
            with(binding.vimeoPlayer) {
                // The player's own buttons are found by id and changed to untinted, unpadded
                // circled icons, with replay reusing the play icon; the !! throws if the player
                // layout lacks any of them.
                val play = findViewById<AppCompatImageView>(R.id.vimeoPlayButton)!!
                val pause = findViewById<AppCompatImageView>(R.id.vimeoPauseButton)!!
                val replay = findViewById<AppCompatImageView>(R.id.vimeoReplayButton)!!

                play.imageTintList = null
                play.setPadding(0, 0, 0, 0)
                play.setImageResource(R.drawable.ic_action_play_circled)
                pause.imageTintList = null
                pause.setPadding(0, 0, 0, 0)
                pause.setImageResource(R.drawable.ic_action_pause_circled)
                replay.imageTintList = null
                replay.setPadding(0, 0, 0, 0)
                replay.setImageResource(R.drawable.ic_action_play_circled)
            }
        }
        setPreviewResource(previewResourceId)

        // The rounded corners are applied only at runtime, not in the layout editor.
        if (!isInEditMode) {
            radius = AndroidUtils.dpToPx(12f).toFloat()
        }

        val onVideoStartClickListener = View.OnClickListener {
            binding.previewImage.isVisible = false
            binding.previewOverlay.isVisible = false
            // A non-null videoUrl means init took the URL branch.
            if (videoUrl != null) {
                binding.videoView.start()
            } else {
                binding.vimeoPlayer.play()
            }
        }
        binding.previewImage.setOnClickListener(onVideoStartClickListener)
    }

    private fun setCustomVideoUrl(url: String) = with(binding.videoView) {
        videoUrl = url
        setVideoPath(url)

        setOnPreparedListener { isPrepared = true }
        // Rewinds on completion so the next start plays from the beginning.
        setOnCompletionListener { seekTo(0) }
    }

    private fun setPreviewResource(@DrawableRes previewResId: Int) {
        // Without a preview, both the image and its overlay are hidden and the player shows
        // directly.
        if (previewResId == View.NO_ID) {
            binding.previewImage.isVisible = false
            binding.previewOverlay.isVisible = false
        } else {
            binding.previewImage.setImageResource(previewResId)
        }
    }

    private fun setVimeoId(vimeoId: Int) {
        this.vimeoId = vimeoId

        if (isPlayerInitialized) {
            binding.vimeoPlayer.loadVideo(vimeoId)
        }
    }

    fun setupPlayer(fragment: Fragment, currentAngle: Int) {
        val playerView = binding.vimeoPlayer
        val lifecycleRegistry = fragment.lifecycle
        lifecycleRegistry.addObserver(playerView)
        // Uses the id stored by setVimeoId during construction.
        playerView.initialize(true, vimeoId)
        playerView.setTopicColor(ContextCompat.getColor(playerView.context, R.color.white))
        playerView.setLoop(false)
        playerView.setFullscreenClickListener {
            val intent = VimeoPlayerActivity.createIntent(
                fragment.requireContext(),
                VimeoPlayerActivity.REQUEST_ORIENTATION_AUTO,
                playerView
            )
            // currentAngle serves as the request code, so the result returns to the fragment
            // tagged with it.
            fragment.startActivityForResult(intent, currentAngle)
        }
        isPlayerInitialized = true
    }

    /**
     * Applies a result from the fullscreen activity: it seeks to the saved position (0 if absent),
     * then plays or pauses, and any other state leaves the player at that position. A missing
     * state extra throws at the !!, and an unknown state name makes valueOf throw.
     */
    fun restoreState(data: Intent) {
        val at = data.getFloatExtra("RESULT_STATE_VIDEO_PLAY_AT", 0f)
        binding.vimeoPlayer.seekTo(at)
        val state = PlayerState.valueOf(data.getStringExtra("RESULT_STATE_PLAYER_STATE")!!)
        when (state) {
            PlayerState.PLAYING -> {
                binding.vimeoPlayer.play()
            }
            PlayerState.PAUSED -> {
                binding.vimeoPlayer.pause()
            }
            else -> {
            }
        }
    }
}

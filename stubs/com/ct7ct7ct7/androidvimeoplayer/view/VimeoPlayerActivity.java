// Stand-in for the Android Vimeo player library (com.ct7ct7ct7.androidvimeoplayer, not served by the registries here): only the members the app calls.
// The full-screen player: it continues the given player's video at its time and, on leaving, returns where it stopped and in which state.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;

public class VimeoPlayerActivity extends Activity {
    public static final String REQUEST_ORIENTATION_AUTO = "REQUEST_ORIENTATION_AUTO";
    public static final String REQUEST_ORIENTATION_PORTRAIT = "REQUEST_ORIENTATION_PORTRAIT";
    public static final String REQUEST_ORIENTATION_LANDSCAPE = "REQUEST_ORIENTATION_LANDSCAPE";
    public static final String RESULT_STATE_VIDEO_PLAY_AT = "RESULT_STATE_VIDEO_PLAY_AT";
    public static final String RESULT_STATE_PLAYER_STATE = "RESULT_STATE_PLAYER_STATE";
    private static final String EXTRA_ORIENTATION = "EXTRA_ORIENTATION";
    private static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";
    private static final String EXTRA_START_AT = "EXTRA_START_AT";

    private VimeoPlayerView player;

    public static Intent createIntent(Context context, String orientation, VimeoPlayerView vimeoPlayerView) {
        return new Intent(context, VimeoPlayerActivity.class)
                .putExtra(EXTRA_ORIENTATION, orientation)
                .putExtra(EXTRA_VIDEO_ID, vimeoPlayerView.getVideoId())
                .putExtra(EXTRA_START_AT, vimeoPlayerView.getCurrentTimeSeconds());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orientation = getIntent().getStringExtra(EXTRA_ORIENTATION);
        if (REQUEST_ORIENTATION_PORTRAIT.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (REQUEST_ORIENTATION_LANDSCAPE.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        player = new VimeoPlayerView(this);
        setContentView(player);
        player.initialize(false, getIntent().getIntExtra(EXTRA_VIDEO_ID, 0));
        player.seekTo(getIntent().getFloatExtra(EXTRA_START_AT, 0f));
        player.setFullscreenClickListener(v -> finish());
    }

    @Override
    public void finish() {
        PlayerState state = player.getPlayerState();
        setResult(RESULT_OK, new Intent()
                .putExtra(RESULT_STATE_VIDEO_PLAY_AT, player.getCurrentTimeSeconds())
                .putExtra(RESULT_STATE_PLAYER_STATE, state.name()));
        super.finish();
    }
}

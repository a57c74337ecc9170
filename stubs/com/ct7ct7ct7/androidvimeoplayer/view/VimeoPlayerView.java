// Stand-in for the Android Vimeo player library (com.ct7ct7ct7.androidvimeoplayer, not served by the registries here): only the members the app calls.
// The video plays in a WebView through Vimeo's player JavaScript API, as the library does; play/pause/replay buttons sit over it.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.eldalix.android.ttmonitor.R;

import java.util.Locale;

public class VimeoPlayerView extends FrameLayout implements DefaultLifecycleObserver {
    private final WebView webView;
    private final AppCompatImageView playButton;
    private final AppCompatImageView pauseButton;
    private final AppCompatImageView replayButton;
    private final AppCompatImageView fullscreenButton;
    private int videoId;
    private int topicColor = Color.WHITE;
    private boolean loop;
    private boolean ready;
    private float currentTime;
    private PlayerState playerState = PlayerState.UNKNOWN;

    public VimeoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public VimeoPlayerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.addJavascriptInterface(new Bridge(), "Android");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER);
        playButton = button(context, R.id.vimeoPlayButton, controls);
        pauseButton = button(context, R.id.vimeoPauseButton, controls);
        replayButton = button(context, R.id.vimeoReplayButton, controls);
        fullscreenButton = button(context, R.id.vimeoFullscreenButton, controls);
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        playButton.setOnClickListener(v -> play());
        pauseButton.setOnClickListener(v -> pause());
        replayButton.setOnClickListener(v -> {
            seekTo(0f);
            play();
        });
        showButtons();
    }

    private static AppCompatImageView button(Context context, int id, LinearLayout parent) {
        AppCompatImageView button = new AppCompatImageView(context);
        button.setId(id);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        parent.addView(button, new LinearLayout.LayoutParams(size, size));
        return button;
    }

    /** Loads the player for the video; the boolean asks for the player's own controls to be hidden. */
    public void initialize(boolean hideControls, int videoId) {
        this.videoId = videoId;
        String html = "<html><body style='margin:0;background:#000'><div id='p'></div>"
                + "<script src='https://player.vimeo.com/api/player.js'></script><script>"
                + "var player=new Vimeo.Player('p',{id:" + videoId + ",controls:" + !hideControls
                + ",loop:" + loop + ",color:'" + String.format(Locale.ROOT, "%06x", topicColor & 0xFFFFFF) + "',responsive:true});"
                + "player.on('loaded',function(){Android.onState('READY');});"
                + "player.on('play',function(){Android.onState('PLAYING');});"
                + "player.on('pause',function(){Android.onState('PAUSED');});"
                + "player.on('ended',function(){Android.onState('ENDED');});"
                + "player.on('timeupdate',function(d){Android.onTime(d.seconds);});"
                + "</script></body></html>";
        webView.loadDataWithBaseURL("https://player.vimeo.com", html, "text/html", "UTF-8", null);
    }

    public void loadVideo(int videoId) {
        this.videoId = videoId;
        run("player.loadVideo(" + videoId + ");");
    }

    public void play() {
        run("player.play();");
    }

    public void pause() {
        run("player.pause();");
    }

    /** Seeks to the time in seconds. */
    public void seekTo(float seconds) {
        currentTime = seconds;
        run("player.setCurrentTime(" + seconds + ");");
    }

    public void setTopicColor(int color) {
        topicColor = color;
        run("player.setColor('" + String.format(Locale.ROOT, "#%06x", color & 0xFFFFFF) + "');");
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        run("player.setLoop(" + loop + ");");
    }

    public void setFullscreenClickListener(View.OnClickListener listener) {
        fullscreenButton.setOnClickListener(listener);
    }

    public int getVideoId() {
        return videoId;
    }

    public float getCurrentTimeSeconds() {
        return currentTime;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    private void run(String script) {
        if (ready) {
            webView.evaluateJavascript(script, null);
        }
    }

    private void showButtons() {
        playButton.setVisibility(playerState == PlayerState.PLAYING || playerState == PlayerState.ENDED ? GONE : VISIBLE);
        pauseButton.setVisibility(playerState == PlayerState.PLAYING ? VISIBLE : GONE);
        replayButton.setVisibility(playerState == PlayerState.ENDED ? VISIBLE : GONE);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        pause();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        webView.destroy();
    }

    /** Events of the JavaScript player, delivered on the view's thread. */
    private class Bridge {
        @JavascriptInterface
        public void onState(String state) {
            post(() -> {
                playerState = PlayerState.valueOf(state);
                if (playerState == PlayerState.READY) {
                    ready = true;
                }
                showButtons();
            });
        }

        @JavascriptInterface
        public void onTime(float seconds) {
            post(() -> currentTime = seconds);
        }
    }
}

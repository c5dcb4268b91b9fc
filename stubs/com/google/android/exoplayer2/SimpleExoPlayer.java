// Stand-in for ExoPlayer (a media renderer, not rebuilt here): a plain player that renders
// nothing and keeps what it is given: the prepared source, play-when-ready, its release.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;

    private MediaSource mediaSource;
    private boolean playWhenReady;
    private boolean released;

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Ready once a source is prepared, idle before that and after release.
     */
    public int getPlaybackState() {
        // The player goes straight to ready. ExoPlayer buffers first (state 2).
        return mediaSource != null && !released ? STATE_READY : STATE_IDLE;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}

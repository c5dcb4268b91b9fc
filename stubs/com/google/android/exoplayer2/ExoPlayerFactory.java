// Stand-in for ExoPlayer (a media renderer, not rebuilt here): makes the plain player that
// VodActivity drives.
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /**
     * The context is ignored here. ExoPlayer builds renderers from it.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}

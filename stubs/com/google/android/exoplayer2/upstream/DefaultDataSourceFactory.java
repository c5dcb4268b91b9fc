// Stand-in for ExoPlayer (a media renderer, not rebuilt here): reads from any URI scheme
// (file, content, asset, HTTP) with the given user agent.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        // Context ignored, unlike ExoPlayer.
        this.userAgent = userAgent;
    }
}

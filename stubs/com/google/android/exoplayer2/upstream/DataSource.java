// Stand-in for ExoPlayer (a media renderer, not rebuilt here): where a media source reads
// its bytes from.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}

// Stand-in for ExoPlayer (a media renderer, not rebuilt here): a progressive file (mp4, mp3,
// ...) read through a data source.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource extends MediaSource {
    ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            // Reads nothing, whereas ExoPlayer's source loads the file.
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}

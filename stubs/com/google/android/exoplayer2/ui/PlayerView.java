// Stand-in for ExoPlayer (a media renderer, not rebuilt here): the view that shows a player,
// keeping the player it is given and showing the artwork.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private SimpleExoPlayer player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Shown while the player has no picture, as for an audio stream.
     */
    public void setDefaultArtwork(Drawable defaultArtwork) {
        // Set as background, not ExoPlayer's artwork view.
        setBackground(defaultArtwork);
    }
}

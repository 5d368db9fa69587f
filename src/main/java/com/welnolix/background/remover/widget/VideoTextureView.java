/*
 * Plays one video at a time into this view's SurfaceTexture. setVideoSource releases any current
 * MediaPlayer, then prepares a new one asynchronously; once it is ready, the player reapplies the
 * mute setting and is handed to the prepared callback. The surface and the player can arrive in
 * either order, so whichever comes second attaches the surface: setVideoSource uses a surface that
 * already exists, and onSurfaceTextureAvailable attaches one to a player that already exists. The
 * muted flag is kept even with no player, so a later source inherits it. A destroyed texture
 * detaches the player and releases the surface.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video file into a TextureView through a MediaPlayer; the prepared callback gets the
 * player (the main screen starts it there and makes it loop).
 */
public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private Surface surface;
    private boolean muted;
    private MediaPlayer.OnPreparedListener preparedCallback;

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoSource(String path) {
        // The old player is released and dropped before a new one is created, so two players never
        // hold this view's surface at once.
        stopVideo();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setOnPreparedListener(mp -> {
                // Reapplied here because setMuted may have run before this player existed, when it
                // only stored the flag.
                setMuted(muted);
                if (preparedCallback != null) {
                    preparedCallback.onPrepared(mp);
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // A file the player can't open leaves the view blank.
            e.printStackTrace();
            stopVideo();
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null) {
            // Volume is all or nothing: 0 on both channels when muted, 1 (full) otherwise.
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    public void setOnPreparedCallback(MediaPlayer.OnPreparedListener callback) {
        this.preparedCallback = callback;
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopVideo() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture now, since the Surface built
        // on it has just been released here.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

/*
 * Provides the drawing surface for a video player on platforms below API 14, where
 * PluginMediaPlayer creates one per video. Surface lifecycle callbacks drive that player. Creation
 * starts loading the source if the player is not prepared. Destruction saves the playback position
 * and resets the player. A size change paints a play icon when the video cannot play inline.
 */
package com.opera.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface used for media playback before API 14. Draws a play icon when the
 * content can't be played inline.
 */
final class AudioPlaceholderView extends SurfaceView implements SurfaceHolder.Callback {

    final EmbeddedMultimediaPlayer player;
    private PluginMediaPlayer mediaPlayer;
    private boolean surfaceReady;

    /**
     * Constructs new 'AudioPlaceholderView' object.
     *
     * @param context object creator of this view
     * @param selfPlayer direct reference to plugin media player object which
     * content is played on this surface
     */
    AudioPlaceholderView(EmbeddedMultimediaPlayer p, Context context, PluginMediaPlayer selfPlayer) {
        super(context);
        player = p;
        mediaPlayer = selfPlayer;
        getHolder().addCallback(this);

        // Only inline-capable players get a push-buffer surface for the media player to render
        // into. In the other case, surfaceChanged draws on the surface itself through lockCanvas.
        if (mediaPlayer.canPlayInline()) {
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // A prepared player keeps its source; otherwise the new surface triggers a background
        // load, which loadSource skips again if the player cannot play inline.
        if (!mediaPlayer.isPrepared()) {
            mediaPlayer.loadSource();
        }
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        try {
            // The position is saved before reset because reset clears the prepared flag, after
            // which getCurrentPosition just returns this saved value and restorePosition can seek
            // back to it; IllegalStateException from a player in the wrong state is ignored.
            mediaPlayer.setSeekPosition(mediaPlayer.getCurrentPosition());
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
        }
    }

    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Draws only for players that cannot play inline and only after surfaceCreated. Example at
        // 400x300: min is 300, so the grey circle is centred at (200,150) with radius 150. The
        // triangle tip is at (275,150), and its back edge runs at x=140 from y=75 to y=225.
        if (!mediaPlayer.canPlayInline() && surfaceReady) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                if (canvas != null) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setARGB(255, 0, 0, 0);
                    canvas.drawPaint(paint);
                    paint.setARGB(255, 215, 215, 215);
                    canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setColor(Color.WHITE);

                    Path path = new Path();
                    path.setFillType(Path.FillType.EVEN_ODD);
                    path.moveTo(width / 2 + Math.min(width, height) / 4, height / 2);
                    path.lineTo(width / 2 - Math.min(width, height) / 5, height / 2
                            - Math.min(width, height) / 4);
                    path.lineTo(width / 2 - Math.min(width, height) / 5, height / 2
                            + Math.min(width, height) / 4);
                    path.lineTo(width / 2 + Math.min(width, height) / 4, height / 2);
                    path.close();
                    canvas.drawPath(path, paint);
                }
                // Posting the frame pairs with the successful lockCanvas above, which is why it
                // sits inside the null check.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}

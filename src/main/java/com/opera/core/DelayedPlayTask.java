/*
 * A runnable that holds one embedded player request's arguments and passes them on unchanged when
 * it runs.
 */
package com.opera.core;

/**
 * Retries an embedded player request that came before the service was bound.
 */
final class DelayedPlayTask implements Runnable {

    final int player;
    final int position;
    final boolean isVideo;
    final String url;
    final String cookies;

    DelayedPlayTask(int player, int position, boolean isVideo, String url, String cookies) {
        this.player = player;
        this.position = position;
        this.isVideo = isVideo;
        this.url = url;
        this.cookies = cookies;
    }

    @Override
    public final void run() {
        // initEmbedded takes the player id and position after the url and cookies, which is the
        // reverse of this constructor's order.
        VideoLauncher.initEmbedded(isVideo, url, cookies, player, position);
    }
}

/*
 * When playback completes, stops and releases the MediaPlayer given at construction, not the one
 * passed to the callback. A released player cannot be used again.
 */
package aboard.and.andbird;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final TabManager tabManager;
    private final MediaPlayer player;

    PlayerCompletionListener(final TabManager tabManager,
            final MediaPlayer player) {
        this.tabManager = tabManager;
        this.player = player;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        player.stop();
        player.release();
    }
}

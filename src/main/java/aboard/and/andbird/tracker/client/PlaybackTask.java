/*
 * Plays one song on a worker thread: it loads the song, reports the start, then feeds player
 * buffers until playback ends. The finally block runs cleanup and the finished callback on every
 * exit.
 */
package aboard.and.andbird.tracker.client;

class PlaybackTask implements Runnable {
	final PlayerService service;
	private final String songName;
	
	PlaybackTask(final PlayerService service, final String songName) {
		this.service = service;
		this.songName = songName;
	}
	
	@Override
	public void run() {
		try {
			service.loadSong(songName);
			service.onPlaybackStarted();
			
			while (service.player.isPlaying()) {
				if (service.player.isPaused()) {
					// While paused it waits 50 ms per pass; an interrupt during the sleep lands in
					// the catch below.
					Thread.sleep(50);
				}
				
				// Stopping clears the player's playing flag, so the loop ends.
				if (Thread.interrupted()) {
					service.player.stop();
				} else {
					service.player.writeBuffer();
				}
			}
		} catch (InterruptedException e) {
			service.player.stop();
		} finally {
			service.cleanup();
			service.onPlaybackFinished();
		}
		
	}
}

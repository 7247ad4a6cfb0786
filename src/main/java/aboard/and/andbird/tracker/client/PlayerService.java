package aboard.and.andbird.tracker.client;

import aboard.and.andbird.music.MusicDecoder;
import aboard.and.andbird.tracker.Song;
import aboard.and.andbird.tracker.synth.ModulePlayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a module file on its own thread through ModulePlayer and an AudioTrack, on the requests
 * that ServiceHandler takes from the Messenger it binds. Play, pause and stop are broadcast.
 */
public class PlayerService extends Service {
	static final String ACTION_PLAY = "aboard.and.andbird.tracker.PLAY";
	static final String ACTION_PAUSE = "aboard.and.andbird.tracker.PAUSE";
	static final String ACTION_STOP = "aboard.and.andbird.tracker.STOP";

	ModulePlayer player;
	final List<Messenger> clients = new ArrayList<Messenger>();
	private Thread playback;

	@Override
	public void onCreate() {
		super.onCreate();
		player = new ModulePlayer(new AudioTrackSink(44100), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Messenger(new ServiceHandler(this)).getBinder();
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	/** Starts the player on the named file; a file that no loader takes leaves it stopped. */
	void loadSong(String name) {
		try {
			Song song = MusicDecoder.load(Files.readAllBytes(Paths.get(name)));
			if (song != null) {
				player.start(song);
			}
		} catch (IOException e) {
			Log.e("MOD", "cannot read " + name, e);
		}
	}

	void play(String name) {
		stop();
		playback = new Thread(new PlaybackTask(this, name));
		playback.start();
	}

	void pause() {
		player.pause();
		broadcast(ACTION_PAUSE);
	}

	void resume() {
		player.resume();
	}

	void stop() {
		player.stop();
		if (playback != null) {
			try {
				playback.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			playback = null;
		}
	}

	void registerClient(Messenger client) {
		clients.add(client);
	}

	void onPlaybackStarted() {
		if (player.isPlaying()) {
			broadcast(ACTION_PLAY);
		}
	}

	void cleanup() {
		player.stop();
	}

	void onPlaybackFinished() {
		broadcast(ACTION_STOP);
	}

	private void broadcast(String action) {
		sendBroadcast(new Intent(action).setPackage(getPackageName()));
	}
}

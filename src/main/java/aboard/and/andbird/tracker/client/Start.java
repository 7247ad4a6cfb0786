package aboard.and.andbird.tracker.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Binds PlayerService, listens to its broadcasts, and asks it to play the file its intent names
 * (extra "name") once the service has taken this client.
 */
public class Start extends Activity {
	Messenger serviceMessenger;
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));
	private final BindingConnection connection = new BindingConnection(this);
	private PlayReceiver playReceiver;
	private PauseReceiver pauseReceiver;
	private StopReceiver stopReceiver;
	private String song;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		song = getIntent().getStringExtra("name");
		playReceiver = new PlayReceiver(this);
		pauseReceiver = new PauseReceiver(this);
		stopReceiver = new StopReceiver(this);
		registerReceiver(playReceiver, new IntentFilter(PlayerService.ACTION_PLAY), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(pauseReceiver, new IntentFilter(PlayerService.ACTION_PAUSE), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(stopReceiver, new IntentFilter(PlayerService.ACTION_STOP), Context.RECEIVER_NOT_EXPORTED);
		bindService(new Intent(this, PlayerService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		unregisterReceiver(playReceiver);
		unregisterReceiver(pauseReceiver);
		unregisterReceiver(stopReceiver);
		super.onDestroy();
	}

	/** Sends with this activity as replyTo; after the registration (5) it asks for the song. */
	void sendToService(Message msg) {
		msg.replyTo = messenger;
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			Log.e("MOD", "service gone", e);
			return;
		}
		if (msg.what == 5 && song != null) {
			Message play = Message.obtain(null, 1);
			play.getData().putString("name", song);
			song = null;
			sendToService(play);
		}
	}
}

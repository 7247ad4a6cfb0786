/*
 * Connects the activity to the bound service: on connect it stores a Messenger for the binder in
 * the activity, and on disconnect it clears it.
 */
package aboard.and.andbird.tracker.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

class BindingConnection implements ServiceConnection {
	final Start activity;
	
	BindingConnection(final Start activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		this.activity.serviceMessenger = new Messenger(service);
        Log.d("MOD", "activity sending 5");
		// ServiceHandler treats what 5 as registering the message's replyTo as a client.
		this.activity.sendToService(Message.obtain(null, 5));
	}
	
	@Override
	public void onServiceDisconnected(final ComponentName name) {
		this.activity.serviceMessenger = null;
	}
}

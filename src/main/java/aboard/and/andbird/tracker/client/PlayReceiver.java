/*
 * Receives the play broadcast for the activity; it only logs the event and does not use the
 * activity.
 */
package aboard.and.andbird.tracker.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class PlayReceiver extends BroadcastReceiver {
	final Start activity;
	
	PlayReceiver(final Start activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.d("MOD", "activity got PLAY broadcast");
	}
	
}

/*
 * Dispatches messages sent to the service by their what code: 1 plays the song named by the data
 * bundle's "name" key, 2 pauses, 3 resumes, 4 stops, and 5 registers replyTo as a client; other
 * codes go to the default handler.
 */
package aboard.and.andbird.tracker.client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ServiceHandler extends Handler {
	final PlayerService service;
	
	ServiceHandler(final PlayerService service) {
		this.service = service;
	}
	
	@Override
	public void handleMessage(final Message msg) {
        Log.d("MOD", "service got a message " + msg.what);
		if (msg.what == 1) {
			service.play(msg.getData().getString("name"));
		} else if (msg.what == 2) {
			service.pause();
		} else if (msg.what == 3) {
			service.resume();
		} else if (msg.what == 4) {
			service.stop();
		} else if (msg.what == 5) {
			service.registerClient(msg.replyTo);
		} else {
			super.handleMessage(msg);
		}
	}
	
}

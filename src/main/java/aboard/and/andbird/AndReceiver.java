/*
 * Shows a short "alarm" toast whenever a broadcast routed to this receiver arrives.
 */
package aboard.and.andbird;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AndReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "alarm", Toast.LENGTH_SHORT).show();
	}

}

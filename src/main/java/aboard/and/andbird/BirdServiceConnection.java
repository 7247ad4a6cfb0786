package aboard.and.andbird;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Keeps AndBird's Messenger and mBound in step with the binding. mBound is true only between
 * connect and disconnect.
 */
class BirdServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName className,
            IBinder service) {
        // This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.  We are communicating with the
        // service using a Messenger, so here we get a client-side
        // representation of that from the raw IBinder object.
        bird.mService = new Messenger(service);
        bird.mBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        bird.mService = null;
        bird.mBound = false;
    }
	final AndBird bird;

BirdServiceConnection(AndBird andbird) {
	bird = andbird; //associate it with AndBird
	
}
}

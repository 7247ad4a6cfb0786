/*
 * Routes service messages: what 1 makes the service show its media notification, and any other
 * code goes to the default Handler handling.
 */
package aboard.and.andbird;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for AndBirdService messages
 *
 */
class ServiceHandler extends Handler {
	
	final AndBirdService service;
	
	ServiceHandler(final AndBirdService services)
	{
		service = services;
	}
	
	/**
	 * Message Handler
	 */
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what) 
		{
		case 1:
			
				service.showMediaNotification();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}

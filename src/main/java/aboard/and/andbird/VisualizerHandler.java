/*
 * Handler for message 0. With no object it only redraws mVisualizerView; otherwise it passes the
 * first element of the Object array to setWaveform as a byte array.
 */
package aboard.and.andbird;

import android.os.Handler;
import android.os.Message;

  class VisualizerHandler extends Handler {
    final AndBird owner;
    VisualizerHandler(AndBird owner) {
      this.owner = owner;
    }

    /**
     * Passes captured bytes to the visualizer view, or only redraws it.
     */
    @Override
    public void handleMessage(Message response) {
  		switch (response.what) {
  		case 0:
   		if(response.obj == null ) {
   				owner.mVisualizerView.invalidate();
   			}
   			else {
   				// obj must be an Object[] whose first item is a byte[], or the casts throw.
   				Object[] b = (Object[]) response.obj;
   				byte[] jj = (byte[]) b[0];
      			owner.mVisualizerView.setWaveform(jj);

   			}
  			break;
  		}
  	}
  }

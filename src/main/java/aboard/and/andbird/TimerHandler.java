/*
 * Handles timer messages for the activity reached through host.andBird. On message code 1, if
 * Timer is positive and the current hour and minute equal Timer_hour and Timer_min, it calls
 * onDestroy on the activity. Other codes are ignored, and the time is checked only when a message
 * arrives.
 */
package aboard.and.andbird;

import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

class TimerHandler extends Handler {
    final SleepTimerListener host;

    TimerHandler(SleepTimerListener listener) {
      host = listener;
    } // TimerHandler constructor

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          if (host.andBird.Timer > 0) {
            host.andBird.calendar = Calendar.getInstance();
            if (host.andBird.calendar.get(Calendar.HOUR_OF_DAY)
                == host.andBird.Timer_hour && host.andBird.calendar.get(Calendar.MINUTE)
                == host.andBird.Timer_min) {
              host.andBird.onDestroy();
            }
          }
          break;
      }
    } // handleMessage
  }

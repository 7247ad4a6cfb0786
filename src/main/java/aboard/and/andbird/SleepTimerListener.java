/*
 * Handles the chosen sleep-timer time: it stores the hour and minute on AndBird, shows them in the
 * window title and schedules message 1 on a new TimerHandler to fire at that wall-clock time.
 */
package aboard.and.andbird;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.HashMap;

class SleepTimerListener implements TimePickerDialog.OnTimeSetListener {
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {			
		
		andBird.calendar = Calendar.getInstance();
		andBird.Timer_hour = hourOfDay;
		andBird.Timer_min = minute;
		andBird.Timer = 1;
		// When currentSongIndex is not above -1, songsList is not read and the title falls back to
		// "Music Player".
		if(andBird.currentSongIndex > -1) andBird.setTitle("AndBird "+String.format("%02d:%02d",andBird.Timer_hour, andBird.Timer_min) +" - "+(String) ((HashMap)andBird.songsList.get(andBird.currentSongIndex)).get("songTitle"));
		else andBird.setTitle("AndBird "+String.format("%02d:%02d",andBird.Timer_hour, andBird.Timer_min) +" - "+ "Music Player");
		
		andBird.mSleepHandler = new TimerHandler(this);
		
		final Calendar c = Calendar.getInstance();
        
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        long milliseconds;
        // Example: if it is now 23:30 and 00:15 is chosen, the difference is minus 23h15m, so one
        // day (86400000 ms) is added, leaving 45 minutes. A time equal to now also waits a full
        // day.
        if (c.getTimeInMillis() > andBird.calendar.getTimeInMillis()) milliseconds = c.getTimeInMillis()-andBird.calendar.getTimeInMillis(); 
        else milliseconds = c.getTimeInMillis()-andBird.calendar.getTimeInMillis() + 86400000; 
		
		andBird.mSleepHandler.sendEmptyMessageDelayed(1, milliseconds); // Fires at the chosen time, the next day if it has already passed today
	}
	final AndBird andBird;
	SleepTimerListener(AndBird dem) {
		andBird = dem;
	}
}

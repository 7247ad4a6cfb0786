/*
 * Walks every track's events in order on a background thread and sends one Handler message per
 * event, with arg1 holding the running event count. The count is positive, with an EventItem row,
 * for note on, note off, lyrics and end-of-track events, and negative with no row otherwise. Lyric
 * text is also collected into display lines added to the player's lyric lists. The track loop
 * stops after the last track or once state leaves 1. After that, while state stays 1, a progress
 * message goes to the player's own handler every 100 ms.
 */
package aboard.and.andbird;

import aboard.and.andbird.midi.EndOfTrackEvent;
import aboard.and.andbird.midi.LyricsEvent;
import aboard.and.andbird.midi.MidiEvent;
import aboard.and.andbird.midi.NoteOffEvent;
import aboard.and.andbird.midi.NoteOnEvent;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;

/**
 * Separate thread to read events during playback
 *
 */
class PlaybackProgressThread extends Thread {

	Handler handler;
	/**
	 * volatile so that setState calls from another thread are seen by the loops in run; 1 means
	 * playing.
	 */
	volatile int state;
	long timeMs;
	long minutes;
	long seconds;
	long hundredths;
	long hours;
	int division;
	int tempo;
	float bpm;
	int unusedCounter;
	int eventCount;
	int totalEvents;
	int trackIndex;
	
	final AndBird  bird ;
	
	/**
	 * @param handler Handler instance for this thread
	 */
	PlaybackProgressThread(final AndBird birds,Handler handler) {
		bird=birds;
		this.handler = handler;
		this.tempo = 500000;
		this.bpm = 120.0F;
		this.division = 0;
		this.hours = this.minutes = this.seconds = this.hundredths = this.timeMs =  this.unusedCounter = 0;
		this.totalEvents = 0;
		// Count total MIDI events
		for (trackIndex = 0; trackIndex < bird.midifile.trackCount; trackIndex++) 
			this.totalEvents += ((MidiTrack)bird.midifile.tracks.get(trackIndex)).eventCount;
			
        // The progress maximum is the sum of eventCount over all tracks, the total that the
        // messages' arg1 counts toward.
        bird.mProgressDialog.setMax(this.totalEvents);
	}
	
	/**
	 * Set playback state
	 * @param state New state
	 */
	public void setState(int state) { this.state = state; }
	
	/**
	 * Run method
	 */
	@Override
	public void run() {
		this.state = 1;
		eventCount = 0;
		String text = "";
		int text_len = 0;
		
		for (trackIndex = 0; trackIndex < bird.midifile.trackCount; trackIndex++) {
			Iterator<MidiEvent> iterator;
			iterator = bird.midifile.getTrackEvents(trackIndex);
			// timeMs restarts for each track; each event's time is computed afresh from its tick
			// through the file's tempo events.
			this.timeMs = 0;
			
			// State is checked only between tracks, so a stop takes effect after the current track
			// has been fully walked.
			if (this.state != 1) break;
			while (iterator.hasNext()) {
				
                try {
                    // sleep(0) gives other threads a chance to run without adding a delay.
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    Log.e("ERROR", "Thread Interrupted");
                }
				
				// Set up a message to send to the UI thread
				Message msg = handler.obtainMessage();
				
				// Receive the next MIDI event from the MIDI file
				MidiEvent midievent = iterator.next(); 
				this.timeMs = bird.midifile.ticksToMillis(midievent.getTick());
				
			    // Only note on, note off, lyrics and end-of-track events become rows. Other events
			    // advance the count and are reported to handler with a negative arg1.
			    if (!midievent.getClass().equals(NoteOnEvent.class) && !midievent.getClass().equals(NoteOffEvent.class)
			    		&& !midievent.getClass().equals(LyricsEvent.class)
			    		&& !midievent.getClass().equals(EndOfTrackEvent.class)) {
			    		eventCount++;
			    		msg.arg1 = -eventCount;
						handler.sendMessage(msg);
						continue;
			    }

				// Example: timeMs 3723450 gives hundredths 45, seconds 3, minutes 2 and hours 1;
				// hours is computed, but the label shows only minutes:seconds:hundredths.
				this.hundredths = (this.timeMs % 1000) / 10;
				this.seconds = this.timeMs / 1000;
				this.minutes = this.seconds / 60;
				this.seconds = this.seconds % 60;
				this.hours = this.minutes / 60;
				this.minutes = this.minutes % 60;
				StringBuilder     tokens = new StringBuilder("");  

			    if (midievent.getClass().equals(LyricsEvent.class)) {
			    	
			    	java.util.Formatter lyrics = new java.util.Formatter(tokens);
			    	lyrics.format("%s", ((LyricsEvent)midievent).getLyrics());
			    	
			    	String ss;
			    	ss= tokens.toString();
			    	
			    	// Empty lyric text still counts as an event but makes no row.
			    	if(ss.isEmpty()){
			    		eventCount++;
			    		msg.arg1 = -eventCount;
						handler.sendMessage(msg);
						continue;
			    	}
			    	else if( ss.charAt(0) == '\r' || ss.charAt(0) == '\n'){
						// A line-break lyric gets a sort key one ms later and empty text; for
						// example, time 1500 becomes key 00001501.
						msg.obj = new EventItem(bird,String.format("%08d", this.timeMs+1),String.format("%02d:%02d:%02d", this.minutes, this.seconds, this.hundredths), midievent, "");
			    	}
			    	else{
			    		// Other lyrics carry "line,offset text": the index that the line they join
			    		// will take in mLyricList, and their character offset within that line.
			    		msg.obj = new EventItem(bird,String.format("%08d", this.timeMs),String.format("%02d:%02d:%02d", this.minutes, this.seconds, this.hundredths), midievent, 
			    				String.format("%d,%d %s",bird.mLyricList.size(),text_len, ss));
			    	}
			    	
			    	// A newline ends the current line with a trailing space added, and a carriage
			    	// return ends it as it is; in both cases the break character itself is not
			    	// added to the text.
			    	if(ss.charAt(0) == '\n'){
			    		text = text + " ";
			    		bird.mLyricList.add(text);
			    		bird.LyricsArray.add(text);
				    	text = "";
				    	text_len = 0;
			    	}
			    	else if( ss.charAt(0) == '\r'){
			    		bird.mLyricList.add(text);
			    		bird.LyricsArray.add(text);
				    	text = "";
				    	text_len = 0;
			    	}
			    	else{
			    		text = text+ss;
			    		text_len += ss.length();

			    		// A line longer than 28 characters is flushed at once, so a long lyric run
			    		// wraps after the piece that crosses the limit.
			    		if(text.length()>28){
			    			bird.mLyricList.add(text);
				    		bird.LyricsArray.add(text);
					    	text = "";
					    	text_len = 0;
			    		}
			    	}
			    }
			    else{
			    	msg.obj = new EventItem(bird,String.format("%08d", this.timeMs), String.format("%02d:%02d:%02d", this.minutes, this.seconds, this.hundredths), midievent, "");
			    }
				eventCount++;
				msg.arg1 = eventCount;
				
				// Send message to UI thread
				handler.sendMessage(msg);
			}
		}
		// A pending partial line is added only to mLyricList, not to LyricsArray.
		if(text_len !=0)
			bird.mLyricList.add(text);
		
		// Keep sending progress messages while still in the playing state
		while (this.state == 1) {
			
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("ERROR", "Thread Interrupted");
            }
			
			// These progress messages go to the player's mHandler, not to the handler passed in,
			// and eventCount keeps rising past the total.
			Message msg = bird.mHandler.obtainMessage();
			msg.arg1 = eventCount;
			
			bird.mHandler.sendMessage(msg);
			eventCount++;
		}
	}
}

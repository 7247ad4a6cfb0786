/*
 * Runs one playback session on its own thread. It starts the output track chosen by the play type,
 * then fills and writes buffers until PlayState drops to 1 or below or a fill returns 3, waiting
 * while PlayState is 3. At the end it stops the track and sets PlayState to 1.
 */
package aboard.and.andbird;

class PlaybackThread implements Runnable {

    ////////////////////////////////
    //
    // Playback thread
    //
    ////////////////////////////////
    
	final int playType;
	final AndBird bird;
	
	PlaybackThread(AndBird ab) {
		bird = ab;
		// The play type is read once, so the track and buffer routine stay fixed for the whole run
		// even if PlayType changes later.
		playType = bird.PlayType;
	}
	
    @Override
	public void run() {
	    try {
	    	// Types 5-8 play through audio_mod, all others through audio
	    	if ((playType == 5) || 
	    		(playType == 6) || 
	    		(playType == 7) || 
	    		(playType == 8))
	    		bird.audio_mod.play();
	    	else
	    		bird.audio.play();
	    } catch (Exception e) {}
	    
	    int res = 0;
	    while(bird.PlayState > 1)
	    {
	    	if (playType == 8)
	    	{
	    		res = bird.MusicBuffer(bird.minSize2 / 8, bird.audio_buffer3_out);
	    		bird.audio_mod.write(bird.audio_buffer3_out, 0, bird.minSize2 / 8);
	    	}
	    	else
	    	if ((playType == 6) || (playType == 7))
	    	{
				// A negative count marks the last buffer
				int count = bird.andmusic.fillBuffer(bird.audio_buffer3);
		    	if (count < 0) 
		    	{
		    		count = -count;
		    		res = 3;
		    	}
		    	else
		    		res = 0;
		    	bird.CurrentTick += count;
		        // Each count unit covers two ints of audio_buffer3. Each int is clamped to 16 bits
		        // and written low byte first, so 40000 becomes 32767, written as bytes 0xFF then
		        // 0x7F.
		        int c = 0;
	        	for(int i = 0; i < count * 2; ++i)
	        	{
	        		int sample = bird.audio_buffer3[i];
	        		if (sample > 32767) sample = 32767;
	        		if (sample < -32768) sample = -32768;
	        		bird.audio_buffer3_out[c++] = (byte)sample;
	        		bird.audio_buffer3_out[c++] = (byte)(sample >> 8);
	        	}
	        	bird.audio_mod.write(bird.audio_buffer3_out, 0, c);
	    	}
	    	else
	    	if (playType == 5)
	    	{
	    		res = bird.ModBuffer(bird.minSize2 / 8, bird.audio_buffer2);
	    		bird.audio_mod.write(bird.audio_buffer2, 0, bird.audio_buffer2.length);
	    	}
	    	else
	    	{
	    		res = bird.SoundBuffer(bird.minSize / 8, bird.audio_buffer);
	    		bird.audio.write(bird.audio_buffer, 0, bird.audio_buffer.length);
	    	}
	    	if (res == 3)
	    		break;
	        // An interrupt during the pause leaves only this wait loop; the outer loop then checks
	        // PlayState again.
	        while (bird.PlayState == 3)
	        	try {
	        		Thread.sleep(500);
	        	} catch (InterruptedException ie) {
	        		break;
	        	}
	    }
	    if ((playType == 5) || 
	    	(playType == 6) || 
	    	(playType == 7) || 
	    	(playType == 8))
	    	bird.audio_mod.stop();
	    else
	    	bird.audio.stop();
	    bird.PlayState = 1;
	}
}

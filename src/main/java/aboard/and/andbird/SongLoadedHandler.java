/*
 * Handles message 301, which SoundFileLoaderThread sends once decoding finishes. It starts the
 * song, then looks for lyrics: first a .lrc file beside the song, then the MP3 LYRICS tag, then
 * two info lines. It then sets PlayState 2, enables the visualizer and, when there are enough
 * lines, the lyrics spinner. Finally it restarts playback from the start at full volume.
 */
package aboard.and.andbird;

import android.os.Handler;
import android.os.Message;

import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;

import java.io.File;
import java.util.StringTokenizer;

  class SongLoadedHandler extends Handler {
    final AndBird owner;
    SongLoadedHandler(AndBird owner) {
      this.owner = owner;
    }

    /**
     * Starts playback and loads the lyrics once the sound file has been decoded.
     */
    @Override
    public void handleMessage(Message response) {
  		switch (response.what) {
  			case (301):
  				 owner.MediaPlaySong(((AndSong) owner.getApplicationContext()).currentSongPath);
  				 owner.finishOpeningSoundFile();
		      	 String path = ((AndSong) owner.getApplicationContext()).currentSongPath;
			       if (path != null) {
		        	 // The extension is cut at the last dot, e.g. "/music/song.mp3" gives
		        	 // "/music/song.lrc".
		        	 String s = path.substring(0, path.lastIndexOf("."));
              owner.mLyricsStatus = owner.mLyricsParser.parseFile(s + ".lrc");
			       } else {
              owner.mLyricsStatus = -1;
			       }
			       // Status -1, from the parser or from a null path, falls back to the tag
			       // embedded in the MP3.
			       if (owner.mLyricsStatus == -1) {
	 					   MP3File tr;
        		 	try {
		        	   File dataFile = new File(((AndSong) owner.getApplicationContext()).currentSongPath);
		        	   tr = new MP3File(dataFile);
               	    String lrc = "";
			           lrc = tr.getTag().getFirst(FieldKey.LYRICS);
                  // With an empty tag, two info lines are listed, built from mSoundFile's sample
                  // rate and frame count.
                  if ("".equals(lrc)) {
                    owner.mLyricList.add("BITRATES " + owner.mSoundFile.getSampleRate());
                    owner.mLyricList.add("SAMPLERATES " + owner.mSoundFile.getFrameCount());
               	  } else {
				            owner.mLyricsParser.parseLyrics(lrc);
 	                // If parseLyrics added nothing, the tag text is listed line by line. Otherwise
 	                // status 1 marks the lyrics as parsed.
 	                if (owner.mLyricList.size() == 0) {
 	           	      	StringTokenizer st;
 		        		      // StringTokenizer skips empty tokens, so "a\n\nb" adds only "a" and
 		        		      // "b".
 		        		      st = new StringTokenizer(lrc, "\n");
 	 		        		  while (st.hasMoreTokens()) {
 		        		    	  String line = st.nextToken();
 	 		        		      owner.mLyricList.add(line);
 	                      owner.LyricsArray.add(line);
 	 		        		  }
 	           	      } else {
                    owner.mLyricsStatus = 1;
 	           	      }
               	  }
        		 	} catch (Exception ex) { }
       			}
       			// PlayState 2 is the state VisualizerDecayTask needs before it keeps running.
       			owner.PlayState=2;
         		if (owner.mVisualizer != null) owner.mVisualizer.setEnabled(true);
         	  // The lyrics spinner is enabled only when LyricsArray holds at least two lines.
         	  if (owner.LyricsArray.size() > 1)
               owner.mLyricsSpin.setEnabled(true);
         	  else
               owner.mLyricsSpin.setEnabled(false);
	          // Pausing, seeking to 0 and starting again restarts the song from its beginning.
	          owner.mp.pause();
	          owner.mp.seekTo(0);
	          owner.mp.start();		
         		owner.fade = 1;
            owner.mp.setVolume(1.0f, 1.0f);
	  			break;
  		}
    }
  }

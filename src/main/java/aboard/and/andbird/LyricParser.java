package aboard.and.andbird;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class for parsing LRC lyric files.
 * <br/>
 * <br/>
 * Create an instance of this class, and pass in a File to be parsed with
 * {@link #parseFile(File)}.
 * <br/>
 * <br/>
 * The parsed lyrics are stored as a HashMap (linesByTime) mapping Long values representing the starting time (in ms) of the lyric line
 * and a String representing the text on that line. The keys for that map are also stored, in order, in the ArrayList times.
 * <br/>
 * <br/>
 * Note: This makes the class not thread safe. Only one thread can be parsing a file at a time.
 */
public class LyricParser {

	/**
	 * Keys are Long start times in ms and values are the line text. The times list holds the same
	 * keys in time order.
	 */
	public HashMap linesByTime = new HashMap();
    public ArrayList times = new ArrayList();
    public ArrayList warnings;
    private long offsetMs = 0;
    private AndBird player;
    
    

    public LyricParser(AndBird player) 
    {
    	this.player = player;
    }
    
    /**
     * Parses the contents of a LRC lyric file.
     *
     * @param f The .lrc file on storage.
     * @return 1 if lyrics were found, -1 if there was an error or no lyrics.
     */
    public int parseFile(File f)
    {
        // These are reset on each call. The player's lyric lists are not reset, so they keep
        // growing across calls.
        linesByTime = new HashMap();
        times = new ArrayList();
        warnings = new ArrayList();
        
        
        if (!f.exists()) {
            return -1;
        }

        try {
            BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(f));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
            byte[] data = new byte[1024];
            int nRead;

            while ((nRead = inStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }

            byte[] line = buffer.toByteArray();
            buffer.close();

            inStream.close();

            //handle UTF-8 with BOM, otherwise use the application's charset
            boolean parsed = false;
            // The BOM is honoured only when more bytes follow it. A file holding just a BOM uses
            // the fallback charset.
            if (line.length > 3) {
                // Possibly UTF-8 with BOM first 3 bytes are EF BB BF - check for these bytes
                if ((line[0] == (byte) 0xEF) && (line[1] == (byte) 0xBB) && (line[2] == (byte) 0xBF)) {
                    parseLyrics(new String(line, 0, line.length, "UTF-8"));
                    parsed = true;
                }
            }
            if (!parsed) {
            	String charset;
            	// The fallback charset name is AndSong.charset. An unknown name throws
            	// UnsupportedEncodingException, which is an IOException, so the method returns -1.
            	AndSong app = (AndSong)player.getApplication();
                charset =   app.charset ;
                parseLyrics(new String(line, 0, line.length, charset));
            }
        } catch (IOException ex) {
            ex.printStackTrace ();
            return -1;
        }

        return linesByTime.size() == 0 ? -1 : 1;
    }
    
    public int parseFile(String aPath) {
        return parseFile( new File(aPath) );
    }
    
    public void parseLyrics(String text) {

        //expected text format (example): "[02:30.88][01:55.44][00:23.66]text for this timestamp"
        //regex groups         (example): [0       ][1       ][2      ][3]<-- group number
        //                                0         1         2         3

        //check for [offset:x] tag 
        Pattern offsetPattern = Pattern.compile("\\[offset:(\\d+)\\]", Pattern.CASE_INSENSITIVE);
        // offsetMs is a field added to every timestamp. It is 0 when this text has no offset tag,
        // and only non-negative values match.
        Matcher timeMatcher = offsetPattern.matcher(text);

        offsetMs = 0;
        if (timeMatcher.find()) {
            offsetMs = Long.valueOf(timeMatcher.group(1));
        }

        //error check counter
        int duplicateTagTimeSkips = 0;

        // A lyric line must start with one or more bracket groups made of digits, colons and dots.
        // Tags such as "[ar:...]" therefore do not match. Group 2 is the rest of the line.
        Pattern compileLyricsPattern = 
        		Pattern.compile("^(\\[[0-9:\\.\\[\\]]+\\])+(.*)$", Pattern.MULTILINE);
        
        // A tag like [01:23.50] gives 1*60000 + 23500 = 83500 ms, plus offsetMs.
        Pattern compileLyricsSubPattern = Pattern.compile("\\[(\\d+):([0-9\\.]+)\\]" );

        long lastMs = 0;	//last accepted start time

        //extract lyric line out of entire lyrics string
        Matcher lyricMatcher = compileLyricsPattern.matcher(text);
        while (lyricMatcher.find()) {
            //extract time tags for each lyric line
            Matcher subMatcher = compileLyricsSubPattern.matcher(lyricMatcher.group(1));

            while (subMatcher.find()) {
            	
                //check to see if lyric text or only time tag(s)
                String curLine = lyricMatcher.group(2).trim();

                // Lines that carry only time tags are skipped.
                if (curLine.length() == 0) {
                    continue;
                }

                //store the lyric line for every time tag
                
                long startMs = Long.valueOf(subMatcher.group(1))*1000*60 +
                        (long) (Float.valueOf(subMatcher.group(2)) * 1000) +
                        offsetMs;

                //error checks
                if (lastMs == startMs) {
                    duplicateTagTimeSkips++;
                }

                //full parse with time as key, and line as value; tags may come in any order, and
                //the times are sorted below
                times.add( startMs );
                linesByTime.put(startMs, curLine);
                lastMs = startMs;
                duplicateTagTimeSkips = 0;
            }

          
        }
        Collections.sort(times);
        
        // Appends the lines to the player's lists in timestamp order.
        for(int i = 0 ; i < times.size() ; i++){
			player.mLyricList.add((String) linesByTime.get(times.get(i)));
		    player.LyricsArray.add(linesByTime.get(times.get(i)));
        }
    }
}

/*
 * Picks an audio decoder by file extension. A static table maps each extension listed by the
 * registered factories to its factory. open() looks up the file's last dot-separated name part in
 * lowercase, creates a decoder from the matching factory, then hands it the progress listener and
 * the file, in that order.
 */
package aboard.and.andbird;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioDecoder 
{
	static DecoderFactory[] factories = new DecoderFactory[] { 
		Mp3Scanner.createFactory()
	};
	
	static ArrayList extensions = new ArrayList();
	static HashMap factoryByExtension = new HashMap();
	
	static {
		// If two factories list the same extension, the later factory in the array wins the map
		// entry, while the list holds the extension twice.
		for(final DecoderFactory factory : factories) {
			for(final String extension : factory.getExtensions()) {
				extensions.add(extension);	
				factoryByExtension.put(extension, factory);				
			}
		}
	}

	public static AudioDecoder open(final String path, final DoubleCondition progressListener) throws IOException 
	{
        File file = new File(path);

        if(!file.exists()) throw new FileNotFoundException(path);
        
		final String[] nameParts = file.getName().toLowerCase().split("\\.");
		
        // A name with no dot gives one part, so null; "song." also splits to one part, while
        // "Song.MP3" gives [song, mp3] and looks up "mp3".
        if(nameParts.length < 2) return null;
		
		final DecoderFactory factory = 
			(DecoderFactory) factoryByExtension.get(nameParts[nameParts.length - 1]);
		
		if(factory == null) return null;
		
		AudioDecoder audioDecoder = factory.createDecoder();
		audioDecoder.setProgressListener(progressListener);
		audioDecoder.setFile(file);
		
		return audioDecoder;
	}
	
	
	protected DoubleCondition progressListener = null;

	protected File file = null;
	
	protected AudioDecoder() {
	}
		
	public void setProgressListener(final DoubleCondition progressListener) {
		this.progressListener = progressListener;
	}
	
	public void setFile(final File file) throws IOException {
		this.file = file;
	}

	/**
	 * The base class reports 0 for these properties and null for markers.
	 */
	public int getSampleRate() {
		return 0;		
	}
	
	public int getFrameCount() {
		return 0;				
	}

	public int getSamplesPerFrame(){
		return 0;
	}
	
	public int[] getMarkers() {
		return null;
	}
	
	public int getAverageBitrate() {
		return 0;		
	}
	
	private static final char[] HEX_DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};

}

package aboard.and.andbird;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A class for filtering supported music files.
 */
class MusicFileFilter implements FilenameFilter 
{
	final AndSong owner;
	
	MusicFileFilter(final AndSong owners){
		owner = owners;
		
	}
	
	/**
	 * Accept only files with a supported music extension.
	 * @param directory the directory to scan
	 * @param filename the name of the file to check
	 */
	@Override
	public boolean accept(File directory, String filename) 

	{
		// The match is case-insensitive on the name's ending only, so "a.mid" and "A.MID" both
		// pass. The directory is not checked. ".XM" and ".IT" match only as full extensions after
		// a dot.
		return ((filename.toUpperCase().endsWith(".MID")) ||
				(filename.toUpperCase().endsWith(".IMS")) ||
				(filename.toUpperCase().endsWith(".ROL")) ||
				(filename.toUpperCase().endsWith(".MOD")) ||
				(filename.toUpperCase().endsWith(".S3M")) ||
				(filename.toUpperCase().endsWith(".XM")) ||
				(filename.toUpperCase().endsWith(".IT")) ||
				(filename.toUpperCase().endsWith(".FLAC")) ||
				(filename.toUpperCase().endsWith(".OGG")) ||
				(filename.toUpperCase().endsWith(".WAV")) ||
				(filename.toUpperCase().endsWith(".WMA")) ||
				(filename.toUpperCase().endsWith(".MSF")) ||
				(filename.toUpperCase().endsWith(".MP3")));
	}
}

/*
 * Application object that holds shared playback state read elsewhere, such as the current title
 * and path, plus a title-sorted list of song maps. Each map has "songTitle" and "songPath" keys.
 * loadDirectory rebuilds the list from directoryPath through scanDirectory, and addSong inserts
 * one entry. The static 32-slot spectrum arrays are shared across the process.
 */
package aboard.and.andbird;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AndSong extends Application{
    public String directoryPath;
    public String songTitle = "";
    public String currentSongPath;
    public String charset;
    private ArrayList songList = new ArrayList();
    public static int[] spectrumBuffer = new int[32];
    public static int[] spectrumPeaks = new int[32];
    public static String stripExtension (String str) {
		// Keeps the text before the last dot. A name with no dot makes lastIndexOf return -1, and
		// substring then throws.
		return str.substring(0, str.lastIndexOf("."));
	}
	
	public String getDirectoryPath() {
        return directoryPath;
    }
    private static final Comparator songComparator = new TitleComparator(); 
	
	public void addSong(String songName, String filePath) {
		//local variables
		HashMap songMap = new HashMap();

			songMap.put("songTitle", stripExtension(songName));
			// filePath is joined directly to the name, so it must already end with a separator.
			songMap.put("songPath", filePath + songName);

		// HashMap equality compares entries, so a song with the same title and path is not added
		// twice.
		if(!songList.contains(songMap)){
			//add the song to the song arrayList
			songList.add(songMap);
			//sort the list of songs
			Collections.sort(songList, songComparator);
		}
	}

	public static int sessionCount = 0;
	@Override
	public void onCreate() {
		super.onCreate();
	}
	public ArrayList getSongList(){
    	return songList;
    }
	
	public ArrayList loadDirectory(String directoryPath) {
		this.directoryPath = directoryPath;
		//clear the song list
		songList.clear();
		//scan the directory
		songList = scanDirectory();
		//sort the songs
		Collections.sort(songList, songComparator);
		return songList;
	}
	
	
	
	public ArrayList scanDirectory() {
	    File home = new File(directoryPath);
	    // Requires directoryPath to be set first, as loadDirectory does.
	    if (home.listFiles(new MusicFileFilter(this)).length > 0) {
	      for (File file : home.listFiles(new MusicFileFilter(this))) {
	    	HashMap songMap = new HashMap();
	    	songMap.put("songTitle", stripExtension(file.getName()));
	        songMap.put("songPath", file.getPath());
	        // Matches by map contents, so duplicates by title and path are skipped.
	        if(!songList.contains(songMap)){
	        	songList.add(songMap);
	        }
	      }
	    }
	    return songList;
	}
}

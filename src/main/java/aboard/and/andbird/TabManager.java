/*
 * Two-tab activity. One tab lists the application's shared song list from AndSong, with a context
 * menu to remove entries, set a ringtone or hand a file to another app. The other tab browses the
 * filesystem: loadDirectory fills directoryEntries with DirEntry objects typed by file extension,
 * sorts them and refreshes DirectoryAdapter, while setupViews wires the browser buttons and list
 * clicks to listener classes that receive this activity. onCreate has to create directoryAdapter
 * and find infoBar before it calls setupViews, because loadDirectory writes to both. playlistItems
 * is kept index-aligned with the song list, so one context-menu position removes the same song
 * from both.
 */
package aboard.and.andbird;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.StringTokenizer;

public class TabManager extends TabActivity implements OnTabChangeListener{

	private static final Comparator fileComparator = new DirEntryComparator();
	private TabHost tabHost;
	public ListView midiListView;
	private ListView directoryListView;
	public SimpleAdapter playlistAdapter;
	private DirectoryAdapter directoryAdapter;
	private View prevButton;
	private View selectButton;
	private View nextButton;
	private View homeButton;	
	/**
	 * Rows shown by playlistAdapter, one map per song, copied from the song list in onCreate and
	 * removed at the same index as the song list.
	 */
	ArrayList playlistItems;
	TextView infoBar;
	/**
	 * Reassigned to the application's song list in onCreate and in several context-menu actions.
	 */
	public ArrayList playlistSongs = new ArrayList();	
	/**
	 * Volume that nextStorageRoot returns next; 0 selects the fixed primary storage path.
	 */
	int storageIndex=0;
	ArrayList directoryEntries = new ArrayList();
	private String lastDir;
	/**
	 * Directory last shown by loadDirectory; null before the first load, which then falls back to
	 * AndSong's directory path.
	 */
	String currentDir;
	
   // function formatSize() 
    public static String formatSize(long size) 
    {
    	// The GB threshold is 1048576000 bytes (1000 MiB), so sizes between 1000 and 1024 MiB
    	// already show as 1GB. Anything up to 1024 bytes, including 0 and negative sizes, is
    	// reported as "1KB".
    	String fsize = null;
    	NumberFormat nf = NumberFormat.getIntegerInstance();
    	DecimalFormat decimalFormatter = new DecimalFormat("#,##0.00");    	
    	if (size >= 1048576000L)
    	{ 
    		// Integer division truncates, so 2,000,000,000 bytes gives 1GB.
    		int tmpsize = (int) (size/1048576000L); 
    		fsize = nf.format(tmpsize); 
    		fsize += "GB";    		
    	}
    	else if (size > 1048576 )
    	{ 
    		// Truncates to two decimals rather than rounding: 5,500,000 bytes is 5.245 MB, times
    		// 100 gives 524, so the result is 5.24.
    		double tmpsize = (double)size/1048576; 
    		int it = (int)(tmpsize * 100.0); 
    		double t = ((double)it)/100.0; 
    		fsize = decimalFormatter.format(t);    		
    		String mydouble = new String(fsize);    		
    		// Drops a ".00" ending, so 3 MiB plus one byte gives "3.00" and is shown as "3MB".
    		if ((mydouble.lastIndexOf(".")!=-1))
    		{
    			String cent = mydouble.substring(mydouble.length()-2, mydouble.length());    			
    			if("00".equals(cent))
    			{
    				mydouble = mydouble.substring(0, mydouble.lastIndexOf("."));
    				fsize = mydouble;    				
    			}    			
    		} 
    		fsize += "MB";    		
    	}
    	else if (size > 1024 )
    	{ 
    		// Sizes from 1025 bytes up to 1 MiB are truncated to whole KB, so 1536 bytes gives
    		// 1KB.
    		int tmpsize = (int) (size/1024); 
    		fsize = nf.format(tmpsize); 
    		fsize += "KB";
    	}
    	else
     		fsize = "1KB";
    	return fsize;
    }	
	    
	/**
	 * Cycles storageIndex through the volumes reported by getExternalFilesDirs and returns a root
	 * path ending in "/". Index 0 gives the fixed primary path; higher indexes give the first two
	 * segments of that volume's app files directory. With fewer than two volumes, or once the
	 * index passes the end, it resets to 0, so successive calls go primary, secondary, and so on,
	 * and back to primary.
	 */
	@SuppressLint("NewApi")
	String nextStorageRoot(){
	    String sToken = "";
		int i = 0;				
    	if((storageIndex >= getExternalFilesDirs(null).length) || (getExternalFilesDirs(null).length<2) ){
    		storageIndex = 0;
    	}
		if(storageIndex != 0){
			// Keep the first two path segments of the storage's files dir
			StringTokenizer st = new StringTokenizer("" + getExternalFilesDirs(null)[storageIndex++],"/");
			while (st.hasMoreElements()) {
				i++;
				String t = st.nextToken();
				// A third token is read before the loop breaks, but only the first two are
				// appended.
				if (i>2)
					break;
				sToken += "/" + t;
	    	}
		}
    	else{
    		sToken = "/storage/emulated/0";
    		storageIndex++;
    	}
		return sToken+"/";		
	}	
	
	/**
	 * Rebuilds directoryEntries for dirPath and refreshes the info bar, the list and the parent
	 * button. A null dirPath falls back to the application's configured directory.
	 */
	public void loadDirectory(String dirPath)
	{
		if(dirPath == null)
		{
			dirPath = ((AndSong)getApplication()).getDirectoryPath();			
		}
		infoBar.setText(dirPath);
		currentDir = dirPath;		
		directoryEntries.clear();
		File dir = new File(dirPath);
		// Every directory except "/" gets a ".." entry of type 0; where it ends up depends on
		// DirEntryComparator.
		if(!dirPath.equals("/")){
			DirEntry de = new DirEntry(this, 0,"..",0);
			directoryEntries.add(de);
		}
		// listFiles returns null for a path that is not a readable directory, which leaves only
		// the ".." entry.
		if(dir.listFiles() != null && dir.listFiles().length>0){
			int dirType;
			long fileSize=0;
			File[] firstLevelFiles = dir.listFiles();
			for (File file : firstLevelFiles){				
				String fName = file.getName();				
				// 0 marks a directory, -1 an unsupported file
				if (file.isDirectory())
					dirType = 0;
				else if(file.getName().toUpperCase().endsWith(".MID"))
					dirType = 1;
				else if(file.getName().toUpperCase().endsWith(".MP3"))
					dirType = 2;
				else if(file.getName().toUpperCase().endsWith(".IMS"))
					dirType = 3;
				else if(file.getName().toUpperCase().endsWith(".MSF"))
					dirType = 13;
				else if(file.getName().toUpperCase().endsWith(".ROL"))
					dirType = 4;
				else if(file.getName().toUpperCase().endsWith(".MOD"))
					dirType = 5;
				else if(file.getName().toUpperCase().endsWith(".S3M"))
					dirType = 6;
				else if(file.getName().toUpperCase().endsWith(".XM"))
					dirType = 7;
				else if(file.getName().toUpperCase().endsWith(".IT"))
					dirType = 8;
				else if(file.getName().toUpperCase().endsWith(".FLAC"))
					dirType = 9;
				else if(file.getName().toUpperCase().endsWith(".OGG"))
					dirType = 10;
				else if(file.getName().toUpperCase().endsWith(".WAV"))
					dirType = 11;
				else if(file.getName().toUpperCase().endsWith(".WMA"))
					dirType = 12;
				else
					dirType = -1;					

				if(dirType != 0)
					fileSize = file.length();
				
				DirEntry de = new DirEntry(this, dirType, fName, fileSize);
				// Files whose extension is not in the chain above (type -1) are skipped. The match
				// uses the upper-cased name, so "Song.mp3" becomes type 2.
				if(dirType != -1)
					directoryEntries.add(de);
			}
		}
		Collections.sort(directoryEntries, fileComparator);
		directoryAdapter.notifyDataSetChanged();
		// The parent button is disabled only at "/", the one directory without a ".." entry.
		if (!currentDir.equals("/")){
			prevButton.setEnabled(true);
		}
		else {
			prevButton.setEnabled(false);
		}		
	}
		
	/**
	 * Builds the info and error dialog builders, wires each browser button to its listener class,
	 * loads currentDir and then attaches the file-list click handler, which also receives the
	 * error builder.
	 */
	public void setupViews(){		
 		String aboutMsg = "[AndBird]";
		AlertDialog.Builder infobox = new AlertDialog.Builder(this)
			 .setTitle("info")
			 .setMessage(aboutMsg)			 
			 .setPositiveButton("OK", new DialogDismissListener(this));		 

				  	    		
			 AlertDialog.Builder error = new AlertDialog.Builder(this)
			 		.setTitle("error")		
			 		.setPositiveButton("OK", new AltDialogDismissListener(this));			 
			 			 			 						
 			findViewById(R.id.DirRoot).setOnClickListener(new StorageRootClickListener(this));		 					
 			View defaultFolderButton = findViewById(R.id.DirSd);
 			defaultFolderButton.setOnClickListener(new DefaultFolderClickListener(this));
 			defaultFolderButton.setOnLongClickListener(new ExternalDirLongClickListener(this));
 		    homeButton = findViewById(R.id.DirHome);
 		   homeButton.setOnClickListener(new AppFolderClickListener(this));
 			nextButton = findViewById(R.id.DirNext);
			nextButton.setOnClickListener(new NoOpClickListener(this));
			prevButton = findViewById(R.id.DirPrev);
			prevButton.setOnClickListener(new ParentDirClickListener(this, error));
		   selectButton = findViewById(R.id.DirSelect);
	 	   selectButton.setOnClickListener(new SaveClickListener(this));				
	 	   
			// Must come after prevButton is assigned, because loadDirectory enables or disables
			// it.
			loadDirectory(currentDir);		
			directoryListView.setOnItemClickListener(new FileListClickListener(this, error));		
	}	

	/**
	 * Handles the playlist menu ids 4 to 7 added in onCreateContextMenu. Ids 2 and 3 return true
	 * with no action, and any other id is passed to onOptionsItemSelected.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterContextMenuInfo menuInfo;
		File songFile;
		MediaPlayer mp;		
		switch (item.getItemId()) {
		case 2:			
		return true;
		
		case 3:
		return true;

		case 4:
			// menuInfo.position is used as the index into both the application's song list and
			// playlistItems, which keeps the two aligned for later positions.
			menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
    		playlistSongs = ((AndSong)getApplication()).getSongList();	
			playlistSongs.remove(menuInfo.position);
			playlistItems.remove(menuInfo.position);
			playlistAdapter.notifyDataSetChanged();
			return true;
    
		case 5:
    		// Clears the application's song list as well as the displayed rows.
    		playlistSongs = ((AndSong)getApplication()).getSongList();	
			playlistSongs.clear();
			playlistItems.clear();
			playlistAdapter.notifyDataSetChanged();
			return true;
		case 6:
			menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
    		String songPath = (String) ((HashMap)playlistSongs.get(menuInfo.position)).get("songPath");
    		// Only paths ending in .MP3 or .MID, in any case, are registered; both are given the
    		// audio/mp3 MIME type.
    		if(songPath.toUpperCase().endsWith(".MP3") || songPath.toUpperCase().endsWith(".MID")) {
    			songFile = new File(songPath);
    			ContentValues values = new ContentValues();
    			values.put(MediaStore.MediaColumns.DATA, songFile.getAbsolutePath());
    			values.put(MediaStore.MediaColumns.TITLE, "AndBird: "+ ((HashMap)playlistSongs.get(menuInfo.position)).get("songTitle"));
    			values.put(MediaStore.MediaColumns.SIZE, songFile.length());
    			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
    			values.put(MediaStore.Audio.Media.DURATION, 230);
    			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
    			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
    			values.put(MediaStore.Audio.Media.IS_ALARM, false);
    			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

    			Uri uri = MediaStore.Audio.Media.getContentUriForPath(songFile.getAbsolutePath());
    			// Deletes earlier rows whose title starts with "AndBird: ", so repeated use leaves
    			// only the row inserted next.
    			getContentResolver().delete(uri, MediaStore.MediaColumns.TITLE + " like \"AndBird: %\"", null);

    			// The inserted row's URI becomes the default phone ringtone.
    			Uri newUri = getContentResolver().insert(uri, values);
    			RingtoneManager.setActualDefaultRingtoneUri(
    					this,
    					RingtoneManager.TYPE_RINGTONE,
    						newUri
    						);    			
    			// Plays the default notification sound once. Any exception while setting up or
    			// starting the player is swallowed.
    			try {
    			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    			mp = new MediaPlayer();
    			mp.setDataSource(getApplicationContext(), notification);
    			mp.prepare();
    			mp.setLooping(false);
    			mp.start();
    			mp.setOnCompletionListener(new PlayerCompletionListener(this, mp));
    			} catch (Exception ex) {}
					
    		} else {
    			Toast.makeText(getApplicationContext(), songPath+" file is not supported", Toast.LENGTH_LONG).show();
    			// Unsupported types show a toast, and the result comes from onOptionsItemSelected.
    			return super.onOptionsItemSelected(item);
    		}
    		return true;
		case 7:	
			menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
				String path = (String) ((HashMap)playlistSongs.get(menuInfo.position)).get("songPath");
    		try {
    			// getLaunchIntentForPackage returns null when the package is absent, so putExtra
    			// throws and the catch shows the "not installed" toast.
    			Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage("aboard.and.torecycle");    		
    			i.putExtra("option", "add"); 
    			i.putExtra("path", path); 
    			startActivity(i);
    		}catch(Exception e){Toast.makeText(getApplicationContext(),"ToRecycle not installed.", Toast.LENGTH_LONG).show();}
    		
    		// The song is removed from the playlist whether or not the launch succeeded.
    		playlistSongs = ((AndSong)getApplication()).getSongList();	
			playlistSongs.remove(menuInfo.position);
			playlistItems.remove(menuInfo.position);
			playlistAdapter.notifyDataSetChanged();
			return true;
		default:				
			return super.onOptionsItemSelected(item);			
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Builds both tabs, fills the playlist from the application's song list and then sets up
	    // the directory browser.
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tab);

	    tabHost = getTabHost();

	    // Tab for Music Data
	    TabSpec tab1Spec = tabHost.newTabSpec("tab1");
	    tab1Spec.setContent(R.id.tab1);
	    tab1Spec.setIndicator("Music Data");
	    tabHost.addTab(tab1Spec);

	    // Tab for Directory
	    TabSpec tab2Spec = tabHost.newTabSpec("tab2");
	    tab2Spec.setContent(R.id.tab2);
	    tab2Spec.setIndicator("Directory");
	    tabHost.addTab(tab2Spec);
		
		
		
		  //Sets the height of all the tabs to 45dp.
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
	    // Converts 45dp to pixels, so at density 2.0 each tab is 90px tall.
	    int tabHeight = (int)(45 * displayMetrics.density);
	    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
	            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = tabHeight;
	    }	    
	    tabHost.setCurrentTab(0);
	    
	    // Setting Music Data Control
	    midiListView = (ListView) findViewById(R.id.MidiData);
	    // Setting Directory Control
	    directoryListView = (ListView) findViewById(R.id.listView1);
		infoBar = (TextView) findViewById(R.id.InfoBar);
	    
    	playlistItems = new ArrayList();
    	
    	// playlistItems holds the same map objects as the song list, and each row's title comes
    	// from its map's "songTitle" key.
    	playlistSongs = ((AndSong)getApplication()).getSongList();	
    	for(int i=0; i<playlistSongs.size(); i++){
    		    		
    		HashMap map = (HashMap) playlistSongs.get(i);
    		playlistItems.add(map);    		
    	}
    	playlistAdapter = new SimpleAdapter(this, playlistItems, R.layout.playlist_item, new String[] {"songTitle"}, new int[] {R.id.songTitle} );
		midiListView.setAdapter(playlistAdapter);
		registerForContextMenu(midiListView);
		midiListView.setOnItemClickListener(new SelectSongClickListener(this));
		
		directoryAdapter = new DirectoryAdapter(this, this, R.layout.directory, directoryEntries);
		directoryListView.setAdapter(directoryAdapter);
		// A null currentDir makes setupViews load the application's default directory.
		currentDir = null;
		setupViews();
		// Records the directory that setupViews just loaded.
		lastDir = currentDir;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {			
		// Only the playlist gets a context menu; its ids 4 to 7 are handled in
		// onContextItemSelected.
		if (v == midiListView) {
			menu.add(0, 4, 0, "Clear");
			menu.add(0, 5, 0, "Clear All");
			menu.add(0, 6, 0, "To RingTone");
			menu.add(0, 7, 0, "To Recycle");
			menu.setHeaderTitle("List Menu");
		}
	}
	@Override
	public void onTabChanged(String tabId) {
		
	}
}

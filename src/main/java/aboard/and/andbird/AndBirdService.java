/*
 * Keeps a foreground notification for the song the app is playing, using the current title and
 * path held by the AndSong application object. onCreate looks up startForeground and
 * stopForeground by reflection. startForegroundCompat and stopForegroundCompat call those methods
 * when found, and otherwise post or cancel a plain notification. onStart sets the static running
 * flag and calls showNotification, which shows a simple title notification. showMediaNotification
 * builds a custom layout with cover art and an album or artist label. Both show methods share a
 * lazily fetched NotificationManager and the same foreground id.
 */
package aboard.and.andbird;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AndBirdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service through this Messenger's binder, so their messages go to the
        // handler that was built with this service.
        return messenger.getBinder();
    }

      final Messenger messenger;
         {
            // This instance initializer runs before any constructor body, so messenger is set
            // before the system can call onBind.
            messenger = new Messenger(new ServiceHandler(this));
         }
    public static String getNameAfterDot(String s) {
		// Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole
		// string comes back; "/music/a.mp3" gives "mp3".
		return s.substring(s.lastIndexOf(".")+1, s.length());
	}

	/**
	 * Evaluates to -(4096 - 1) = -4095; onDestroy uses this id when it cancels or stops.
	 */
	int notificationId = -((1 << 12) - 1);

    /**
     * Parameter types given to getMethod in onCreate to find startForeground(int, Notification).
     */
    private static final Class[] startForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class[] stopForegroundSignature = new Class[] {
        boolean.class};


    private NotificationManager fallbackNotificationManager;
    /**
     * Every foreground notification from this service uses this id, so each new one replaces the
     * previous one.
     */
    private final int foregroundId = 4097;
    private Method startForegroundMethod;
    /**
     * Reused on each call instead of allocating a new argument array.
     */
    private Object[] startForegroundArgs = new Object[2];
    private Method stopForegroundMethod;
    private Object[] stopForegroundArgs = new Object[1];
    NotificationManager notificationManager;

    /**
     * Static, so other code can check it without a service reference; onStart sets it true and
     * onDestroy sets it false.
     */
    public static boolean running = false;
    int foregroundState;
    /**
     * Filled on first use by showNotification or showMediaNotification.
     */
    NotificationManager cachedNotificationManager = null;
	
    /**
    *  This is a wrapper around the new startForeground method, using the older
    *  APIs if it is not available.
    */
    void startForegroundCompat(int id, Notification notification) {
        // Both the method and fallbackNotificationManager are set in onCreate, so this must only
        // be called after onCreate has run.
        if (startForegroundMethod != null) {
        	startForegroundArgs[0] = Integer.valueOf(id);
            startForegroundArgs[1] = notification;
            try {
            	// A failed invoke is only logged; the notification is then not shown in any other
            	// way.
            	startForegroundMethod.invoke(this, startForegroundArgs);
            } catch (InvocationTargetException e) {
                Log.i("Error","Unable to invoke startForeground");
            } catch (IllegalAccessException e) {
                Log.i("Error","Unable to invoke startForeground");
            }
        } else {
            // Fallback: leave any foreground state, then post the notification as an ordinary one
            // under the same id.
            stopForeground(true);
            fallbackNotificationManager.notify(id, notification);
        }
    }
    /**
    * This is a wrapper around the new stopForeground method, using the older
    * APIs if it is not available.
    */
    void stopForegroundCompat(int id) {
        if (stopForegroundMethod != null) {
            // true makes stopForeground remove the notification as well.
            stopForegroundArgs[0] = Boolean.TRUE;
            try {
            	// Invoke failures are ignored here without logging.
            	stopForegroundMethod.invoke(this, stopForegroundArgs);
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
        	// Cancels first, because stopForeground(false) would leave the notification on screen.
        	fallbackNotificationManager.cancel(id);
            stopForeground(false);
        }
    }
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate() {
       foregroundState = 0;
       fallbackNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
       try {
          // If either lookup throws, the catch sets both methods to null, so the start and stop
          // helpers always use the same path.
          startForegroundMethod = getClass().getMethod("startForeground", startForegroundSignature);
          stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundSignature);
       } catch (NoSuchMethodException e) {
          startForegroundMethod = null;
          stopForegroundMethod = null;
       }
    }

    	@SuppressWarnings("deprecation")
		private void showNotification(Intent intent, int startId) 
    	{

    		if (cachedNotificationManager == null) {
    			cachedNotificationManager = (NotificationManager) getSystemService(
    					Context.NOTIFICATION_SERVICE); 
    		}
    			// The deprecated constructor gives the notification used below API 26; from API 26
    			// on it is replaced by the builder version below.
    			Notification notification = new Notification(R.drawable.ic_launcher,"AndBird", 0);
    			Intent notificationIntent = new Intent(getApplicationContext(), AndBird.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			PendingIntent contentIntent = this.createContentIntent();
    			String songTitle = ((AndSong) getApplicationContext()).songTitle;
    			// Nothing is posted when there is no title, so a start without a song leaves the
    			// service out of the foreground.
    			if(songTitle != null && !"".equals(songTitle)){
    	    		String contentTitle = "AndBird";
    				// Shortens long titles to 24 characters plus "...". A 30-character title
    				// becomes its first 24 characters followed by "...", 27 in all.
    				if(songTitle.length() > 24){
    					songTitle = songTitle.substring(0, 24) + "...";
    				}
    				try{
    					// setLatestEventInfo is looked up at run time because newer SDKs drop it.
    					// If the lookup fails, the error is logged and the notification keeps only
    					// its icon and ticker text.
    					Method setLatestEventInfo =
    						notification.getClass().getMethod("setLatestEventInfo", 
    						Context.class, CharSequence.class, CharSequence.class, 
    						PendingIntent.class);
    					setLatestEventInfo.invoke(notification,
    						getApplicationContext(), contentTitle, songTitle, contentIntent);
    				}catch(Exception e){
    					Log.w("Debug", "Method not found", e);
    				}
    				// From Android 8 a foreground notification needs a channel, so it is built on
    				// the same channel as the media notification.
    				if(Build.VERSION.SDK_INT>=26){
    					// Creating a channel whose id already exists does not add a second
    					// channel, so running this on every start is harmless.
    					cachedNotificationManager.createNotificationChannel(new NotificationChannel("AndBird", "AndBird", NotificationManager.IMPORTANCE_LOW));
    					notification = new Notification.Builder(getApplicationContext(), "AndBird").setSmallIcon(R.drawable.ic_launcher)
    						.setContentTitle(contentTitle).setContentText(songTitle).setContentIntent(contentIntent).build();
    				}
    			startForegroundCompat(foregroundId, notification);
    		}
    	}
    
    @SuppressWarnings("deprecation")
	final void showMediaNotification() 
    {
       if (cachedNotificationManager == null) {
    	   cachedNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
       }
                int icon = R.drawable.ic_launcher;
                Notification notification = new Notification(icon,"AndBird", 0);
                // Custom layout filled below with the cover art, the label and the title.
                RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.notification);
              //update the icon
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                	mmr.setDataSource(((AndSong) getApplicationContext()).currentSongPath);
                } catch (Exception e) {
                }
                String name = ((AndSong) getApplicationContext()).currentSongPath;
                // The label comes from the album, or else the artist, or else the text after the
                // last dot of the path. For example, with no tags, "/m/x.mp3" gives "mp3", which
                // is shown as "MP3".
                String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String label = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if(label == null) {
                	label = name == null ? null : getNameAfterDot(name);
                }
                if(album != null) {
                	label = album;
                }
                Bitmap b = null;
                byte[] pix = mmr.getEmbeddedPicture();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                if(pix != null) {
	                try {
	                	// A sample size of 4 decodes at a quarter of the width and height, which
	                	// is 1/16 of the pixels. After each OutOfMemoryError it retries at 8 and
	                	// then 16. If all three fail, b stays null and the launcher icon is used.
	                	opts.inSampleSize=4;
		                b=BitmapFactory.decodeByteArray(pix, 0, pix.length,opts);
	                } catch(OutOfMemoryError e) {
	                	e.printStackTrace();
	                	System.gc();
	                	try {
	                		opts.inSampleSize=8;
	                		b=BitmapFactory.decodeByteArray(pix, 0, pix.length,opts);
	                	} catch(OutOfMemoryError e2) {
	                		e2.printStackTrace();
	                		System.gc();
	                		try {
	                			opts.inSampleSize=16;
	                			b=BitmapFactory.decodeByteArray(pix, 0, pix.length,opts);
	                		} catch(OutOfMemoryError e3) {
	                			e3.printStackTrace();
	                			b = null;
	                		}
	                	}
	                }
                }
	            try {
	        		// The retriever is released once the tags and picture are read; errors on
	        		// release are ignored.
	        		mmr.release();
	        	} catch (Exception e) {
	        	}	
                	Intent notificationIntent = new Intent(getApplicationContext(), AndBird.class);
    				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = this.createContentIntent();
                String songTitle = ((AndSong) getApplicationContext()).songTitle;
                    // As in showNotification, nothing is posted when there is no title.
                    if(songTitle != null && !"".equals(songTitle)){
                        String contentTitle = "AndBird";
                        if(songTitle.length() > 24){
                            songTitle = songTitle.substring(0, 24) + "...";
                        }
                        if(b != null) {
            	        	contentView.setImageViewBitmap(R.id.mp3_icon,b);
                        }
                        else
                        	contentView.setImageViewBitmap(R.id.mp3_icon,
                        	BitmapFactory.decodeResource(AndBirdService.this.getResources(), R.drawable.ic_launcher)
                        	 );
                        // "AndBird" is shown when no label could be found.
                        contentView.setTextViewText(R.id.mp3_name,label==null?"AndBird":label.toUpperCase());
                        // The layout shows the full title; the shortened songTitle is used only
                        // with setLatestEventInfo.
                        contentView.setTextViewText(R.id.mp3_title, 
                        		((AndSong) getApplicationContext()).songTitle);
                        notification.contentView = contentView;
                        // Fully opaque ARGB colour, applied to both text views.
                        contentView.setTextColor(R.id.mp3_title, 0xff123456);
                        contentView.setTextColor(R.id.mp3_name, 0xff123456);
                        // Below API 26 the legacy notification goes through the reflective path
                        // and the compat start. From API 26 on, a channel-based builder is used
                        // instead.
                        if(Build.VERSION.SDK_INT<26){
                            try{
                       	        Method setLatestEventInfo = notification.getClass().getMethod("setLatestEventInfo",
                                    Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                                setLatestEventInfo.invoke(notification, getApplicationContext(), contentTitle, songTitle, contentIntent);
                            }catch(Exception e){
                                Log.w("Debug", "Method not found", e);
                            }
                            notification.contentView = contentView;
                            this.startForegroundCompat(foregroundId, notification);
                        }
                        else
                        {
    	                    Notification.Builder builder;
    	                    if(Build.VERSION.SDK_INT>=26){
    	                        // The same "AndBird" channel is used as in showNotification.
    	                        NotificationChannel notificationChannel = new NotificationChannel("AndBird", "AndBird", NotificationManager.IMPORTANCE_LOW);
    	                        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	                        manager.createNotificationChannel(notificationChannel);
    	                        builder = new Notification.Builder(getApplicationContext(), "AndBird");
    	                    }
    	                    else {
    	                        builder = new Notification.Builder(this);
    	                    }
    	                    builder.setSmallIcon(icon);
    	                    builder.setContent(contentView);
    	                    builder.setContentIntent(contentIntent);
    	                    // Calls startForeground directly, not startForegroundCompat.
    	                    startForeground(foregroundId, builder.build());
                        }
                    }
    	}
    PendingIntent createContentIntent() {
        Intent intent = new Intent(this, AndBird.class);
        
        // From API 31 on, a PendingIntent must state whether it is mutable, so FLAG_IMMUTABLE is
        // passed; earlier versions take 0. Request code 0 and the same intent make each call match
        // the same PendingIntent.
        if(Build.VERSION.SDK_INT<31){
        return PendingIntent.getActivity(this, 0, intent, 0);}
        else
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);}

    @SuppressWarnings("deprecation")
	@Override
    public void onDestroy() {
		// Cleared before the stop attempt, so the flag is false even if stopping throws.
		running = false;
        try {
        	// Picks the stop call by platform level: cancel below 16, the compat helper from 16 to
        	// 25, and stopForeground(true) from 26. Any exception is only logged.
        	if (Build.VERSION.SDK_INT < 16) {
        		notificationManager.cancel(notificationId);
        	} else if(Build.VERSION.SDK_INT <26) {
        		stopForegroundCompat(notificationId);
        	} else {
        		stopForeground(true);
        	}
		} catch (Exception e) {
			Log.e("Debug", e.toString());
		}
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Set before the notification is built; showNotification makes no use of intent or
        // startId.
        running = true;
        showNotification(intent, startId);
    }
}

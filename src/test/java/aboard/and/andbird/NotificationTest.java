/*
 * Plays songs and inspects the foreground notification that AndBirdService posts: its title and
 * label text, the size of its cover icon, its tap target, its channel, and its removal when the
 * app ends. shown() inflates the notification's remote views so the tests can look up views in
 * them.
 */
package aboard.and.andbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The media notification that AndBirdService shows for the song playing. */
public class NotificationTest extends AppTestBase {

    /**
     * Inflates the RemoteViews of the last foreground notification into a real View so
     * findViewById works on it; fails at once if the service never went into the foreground.
     */
    private View shown() {
        Notification n = shadowOf(host.service(AndBirdService.class)).getLastForegroundNotification();
        assertNotNull(n);
        return n.contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void aSongShowsItsTitleLabelAndCoverArtAndATapOpensAndBird() throws Exception {
        start("song.mp3>a.mp3", "song.mod>b.mod");
        step("click:btnPlay", "wait:200");
        // The host report line is "notification: title | label"; the MP3 shows its album tag and
        // the MOD shows "MOD".
        assertTrue(host.report("").contains("notification: a | TEST ALBUM\n"));
        View v = shown();
        // The icon is 4 pixels wide for the MP3 and 48 for the MOD, which tells the embedded
        // picture apart from the other image.
        assertEquals(4, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.mp3_icon)).getDrawable()).getBitmap().getWidth());
        Notification n = shadowOf(host.service(AndBirdService.class)).getLastForegroundNotification();
        assertEquals(AndBird.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        step("click:btnNext", "wait:200");
        assertTrue(host.report("").contains("notification: b | MOD\n"));
        v = shown();
        assertEquals(48, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.mp3_icon)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aStartWithASongKnownPostsTheForegroundNotificationOnItsChannel() throws Exception {
        start("song.mod>b.mod");
        // Restarting after playback starts must post the notification on the "AndBird" channel,
        // which has to exist in NotificationManager, with the song name "b" as its text.
        step("click:btnPlay", "wait:100", "restart");
        Notification n = shadowOf(host.service(AndBirdService.class)).getLastForegroundNotification();
        assertEquals("AndBird", n.getChannelId());
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)
                .getNotificationChannel("AndBird"));
        assertEquals("b", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theNotificationGoesWhenTheAppEnds() throws Exception {
        start("song.mod");
        step("click:btnPlay", "wait:100");
        AndBirdService service = host.service(AndBirdService.class);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Back, then Ok in the dialog, ends the app: the service must leave the foreground and no
        // longer be running.
        step("back", "button:Ok");
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(null, host.service(AndBirdService.class));
    }
}

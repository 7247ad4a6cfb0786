/*
 * Hosts the app under Robolectric, drives it with text steps and prints what the screen shows
 * after each one. open() sets up the host (the settings file with the media folder, granted
 * permissions, media durations, the media provider and the bound services) and then builds the
 * first screen. step() parses "verb:arg", acts on the showing dialog or the front screen, and
 * always ends with settle(). settle() keeps the screen stack and the service map in line with what
 * the app started, stopped or finished, and marks the run ended once the app kills its own
 * process. report() drains the collected event lines and adds toasts, notifications and audio seen
 * since the last report.
 */
package aboard.and.andbird;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import aboard.and.andbird.tracker.client.PlayerService;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in Robolectric, its host here, and performs steps on the screen in front.
 * Named so that Surefire does not run it; the README's start command runs it with JUnitCore.
 * Properties: -Dmedia (the media folder), -Dduration (ms MediaPlayer gives every source),
 * -Dactivity and -Dsong (another screen, and the song its intent names), -Dsteps (';'-separated).
 * The tests drive the app through the same host.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the open screens. The head is the front screen; a started screen is pushed
     * and a finished one is popped.
     */
    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Served services by component. A stopped service is removed, so a later start intent for it
     * is ignored rather than run on a destroyed instance.
     */
    final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Request codes of screens pushed by settle(). When such a screen finishes, only a code of 0
     * or more delivers its result to the screen below.
     */
    final Map<Activity, Integer> requests = new HashMap<>();
    /** Screens covered by another one: paused and stopped already. */
    final java.util.Set<Activity> covered = new java.util.HashSet<>();
    /**
     * Index into the shown toasts, so each toast is reported once.
     */
    private int toastsSeen;
    /**
     * The panel count at the last report. A different count means the volume panel was shown since
     * then.
     */
    private int panelsSeen;
    /**
     * The notification block last printed. It is printed again only when it changes, and as
     * "notification: none" once all notifications are gone.
     */
    private String notified = "";
    /**
     * Events gathered by settle() (closed screens, foreign intents, process end) until report()
     * prints and clears them.
     */
    private final List<String> lines = new ArrayList<>();
    /** The screen and song that open() started, for a restart. */
    private Class<? extends Activity> first;
    private String firstSong;
    /** Set once the app has killed its own process: the run ends there. */
    boolean ended;

    @Test
    public void run() throws Exception {
        String screen = System.getProperty("activity", AndBird.class.getName());
        open(Class.forName(screen).asSubclass(Activity.class), System.getProperty("media"), System.getProperty("song"));
        System.out.println(report("start"));
        // With no steps property the split yields one empty string, which isBlank skips, so only
        // the start report is printed.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) {
                step(step.trim());
                System.out.println(report(step.trim()));
                if (ended) {
                    return;
                }
            }
        }
    }

    /** The host's part, then the screen in a new process: media folder, media durations, services. */
    Activity open(Class<? extends Activity> screen, String media, String song) throws Exception {
        // Kept for restart, which calls open() with null media so the settings file written by the
        // first open stays in place.
        first = screen;
        firstSong = song;
        // Clears the killed-process record, so a restart after the app killed itself is not taken
        // as ended by the next settle().
        ShadowProcess.clearKilledProcesses();
        ended = false;
        if (media != null) {
            // The folder always ends in '/'. For example "/tmp/m" is written to andbird.dat as
            // "/tmp/m/" followed by a newline.
            String folder = media.endsWith("/") ? media : media + "/";
            Files.write(new File(app.getFilesDir(), "andbird.dat").toPath(), (folder + "\n").getBytes());
        }
        // The user allows what the app asks for at its start.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The app's data folder, where a device has it (the bundled bank is copied there).
        new File("/data/data/" + app.getPackageName()).mkdirs();
        int duration = Integer.getInteger("duration", 30000);
        // Every media source reports the same duration, 30000 ms unless -Dduration sets another.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        // Services are created here but not started. They start only when settle() finds their
        // start intents.
        serve(AndBirdService.class);
        serve(PlayerService.class);
        Intent intent = new Intent(app, screen);
        if (song != null) {
            intent.putExtra("name", song);
        }
        // setup() takes the screen through create, start and resume. settle() then runs what that
        // posted.
        screens.push(Robolectric.buildActivity(screen, intent).setup());
        settle();
        return front();
    }

    private void serve(Class<? extends Service> type) {
        // The binder from a single onBind call is registered for the service's intent, so every
        // bindService for it receives that binder.
        ServiceController<? extends Service> service = Robolectric.buildService(type).create();
        ComponentName name = new ComponentName(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), name, service.get().onBind(new Intent(app, type)));
        services.put(name, service);
    }

    /**
     * Callers must make sure the stack is not empty; peek() then returns null and get() fails.
     */
    Activity front() {
        return screens.peek().get();
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> s = services.get(new ComponentName(app, type));
        return s == null ? null : (T) s.get();
    }

    /** Runs what is due on the main looper and follows started or finished screens and services. */
    void settle() {
        // At most 20 rounds. Each round idles the main looper, runs queued service starts,
        // destroys stopped services, checks for process death, follows one started screen and one
        // finishing screen, and returns after the first round in which nothing changed.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                ServiceController<? extends Service> s = services.get(started.getComponent());
                // A start intent for a component that is not served is consumed and ignored,
                // though it still counts as a change.
                if (s != null) {
                    s.withIntent(started).startCommand(0, 1);
                }
                changed = true;
            }
            Intent stopped;
            while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> s = services.remove(stopped.getComponent());
                if (s != null) {
                    s.destroy();
                }
                changed = true;
            }
            // The ended flag makes the process-end handling and its line happen once.
            if (!ended && ShadowProcess.wasKilled(Process.myPid())) {
                // As on a device, nothing of the app runs on once it has killed its own process.
                ended = true;
                screens.clear();
                services.clear();
                lines.add("process ended");
            }
            if (screens.isEmpty()) {
                return;
            }
            // Only one started screen is taken per round; any further ones are picked up in later
            // rounds.
            ShadowActivity.IntentForResult next = shadowOf(front()).getNextStartedActivityForResult();
            if (next != null) {
                ComponentName target = next.intent.getComponent();
                // Intents for other packages are only logged, as "started " plus the intent, and
                // no screen is built for them.
                if (target != null && target.getPackageName().equals(app.getPackageName())) {
                    try {
                        Class<? extends Activity> type = Class.forName(target.getClassName()).asSubclass(Activity.class);
                        // Reordering the screen that is already in front opens no new screen.
                        // continue skips the finish check and goes on to the next round.
                        if (type.isInstance(front()) && (next.intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                            continue;
                        }
                        // The covered screen is paused and stopped and recorded, so close() only
                        // destroys it.
                        screens.peek().pause().stop();
                        covered.add(front());
                        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, next.intent).setup();
                        requests.put(c.get(), next.requestCode);
                        screens.push(c);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    lines.add("started " + next.intent);
                }
                changed = true;
            }
            // A finishing front screen is taken through pause, stop and destroy. The screen below
            // gets any requested result and then resumes.
            if (front().isFinishing()) {
                ActivityController<? extends Activity> done = screens.pop();
                Activity finished = done.get();
                done.pause().stop().destroy();
                lines.add("closed " + finished.getClass().getSimpleName());
                if (!screens.isEmpty()) {
                    Integer code = requests.remove(finished);
                    if (code != null && code >= 0) {
                        // The result reaches the screen below as an intent for the finished class,
                        // together with the finished screen's result code and data.
                        shadowOf(front()).receiveResult(new Intent(app, finished.getClass()),
                                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                    // Restart, start and resume is the path a covered screen takes back to the
                    // front.
                    screens.peek().restart().start().resume();
                    covered.remove(front());
                }
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Closes every screen and service, as when the app ends. */
    void close() {
        while (!screens.isEmpty()) {
            ActivityController<? extends Activity> c = screens.pop();
            // Covered screens are already paused and stopped, so they only need destroy; an
            // already destroyed screen is skipped.
            if (covered.remove(c.get())) {
                c.destroy();
            } else if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        services.clear();
        // Service starts and stops that the closed app asked for end with it.
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStoppedService() != null) {
        }
    }

    /** A new folder holding copies of these files from the test media ("a.mod>b.mod" renames). */
    static String media(String... names) throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        // "a.mod>b.mod" copies the resource a.mod under the name b.mod; a name without '>' keeps
        // its own name.
        for (String name : names) {
            String[] from = name.split(">");
            Files.copy(Launch.class.getResourceAsStream("/media/" + from[0]), new File(dir, from[from.length - 1]).toPath());
        }
        return dir.getPath() + "/";
    }

    /** The open dialog, if one is showing. */
    Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        Dialog d = dialog();
        // The showing dialog's window is searched first, then the front screen.
        View v = d != null && d.getWindow() != null ? d.getWindow().getDecorView().findViewById(id) : null;
        v = v != null ? v : front().findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        return v;
    }

    private ListView frontList() {
        // In a tab screen only the current tab's content is searched.
        View root = front() instanceof TabActivity ? ((TabActivity) front()).getTabHost().getCurrentView()
                : front().getWindow().getDecorView();
        for (View v : views(root)) {
            // Returns the first visible list with an adapter, in breadth-first order from the
            // root.
            if (v instanceof ListView && v.getVisibility() == View.VISIBLE && ((ListView) v).getAdapter() != null) {
                return (ListView) v;
            }
        }
        throw new IllegalStateException("no list in front");
    }

    private static List<View> views(View root) {
        // Breadth-first walk: children are appended to the list that the index is still walking,
        // and the root comes first.
        List<View> all = new ArrayList<>(Arrays.asList(root));
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) all.get(i);
                for (int c = 0; c < g.getChildCount(); c++) {
                    all.add(g.getChildAt(c));
                }
            }
        }
        return all;
    }

    /** Performs one step: click:ID, longclick:ID, menu:TITLE, button:TEXT, item:N, longitem:N,
     * tab:N, pick:ID=N, text:ID=VALUE, time:HH:MM, say:WORDS, msg:N, wait:MS, back, shot:FILE.png,
     * touch:ID=X1,Y1[,X2,Y2[,MS]], restart. */
    void step(String step) throws Exception {
        // A step without a colon, such as "back", uses the whole step as the verb and an empty
        // argument.
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "click": find(arg).performClick(); break;
            case "longclick": find(arg).performLongClick(); break;
            case "menu": menu(arg); break;
            case "button": button(arg); break;
            case "item": {
                Dialog d = dialog();
                // When the showing dialog has an item list, the item is clicked there; otherwise
                // on the front screen's list.
                if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
                    shadowOf((AlertDialog) d).clickOnItem(Integer.parseInt(arg));
                } else {
                    ListView list = frontList();
                    int n = Integer.parseInt(arg);
                    // The child view index is relative to the first visible row: item 12 with row
                    // 10 first visible gives child 2.
                    list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
                }
                break;
            }
            case "longitem": {
                ListView list = frontList();
                int n = Integer.parseInt(arg);
                // The long press goes through AbsListView's own performLongPress, with the same
                // child, position and id as item clicks use.
                ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, list, "performLongPress",
                        ReflectionHelpers.ClassParameter.from(View.class, list.getChildAt(n - list.getFirstVisiblePosition())),
                        ReflectionHelpers.ClassParameter.from(int.class, n),
                        ReflectionHelpers.ClassParameter.from(long.class, list.getItemIdAtPosition(n)));
                break;
            }
            case "pick": {
                int eq = arg.indexOf('=');
                ((android.widget.Spinner) find(arg.substring(0, eq))).setSelection(Integer.parseInt(arg.substring(eq + 1)));
                break;
            }
            case "tab": ((TabActivity) front()).getTabWidget().getChildTabViewAt(Integer.parseInt(arg)).performClick(); break;
            case "text": {
                int eq = arg.indexOf('=');
                // "text:name=Bob" fills the view with id name. "text:hello" has eq -1, so
                // substring(0) is "hello", which goes into the dialog's first EditText.
                View field = eq > 0 ? find(arg.substring(0, eq)) : views(dialog().getWindow().getDecorView()).stream()
                        .filter(v -> v instanceof EditText).findFirst().get();
                ((EditText) field).setText(arg.substring(eq + 1));
                break;
            }
            case "time": {
                TimePicker picker = (TimePicker) views(dialog().getWindow().getDecorView()).stream()
                        .filter(v -> v instanceof TimePicker).findFirst().get();
                // Both fields need two digits: "time:07:45" sets hour 7 and minute 45.
                picker.setHour(Integer.parseInt(arg.substring(0, 2)));
                picker.setMinute(Integer.parseInt(arg.substring(3, 5)));
                break;
            }
            case "say": {
                Bundle results = new Bundle();
                // The whole argument is delivered as the single recognition result to the latest
                // recognizer.
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(arg)));
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
                break;
            }
            case "msg": {
                Activity start = front();
                // Calls the front screen's own private sendToService with a Message whose what is
                // N. getDeclaredMethod finds it only when it is declared on that exact class.
                java.lang.reflect.Method send = start.getClass().getDeclaredMethod("sendToService", Message.class);
                send.setAccessible(true);
                send.invoke(start, Message.obtain(null, Integer.parseInt(arg)));
                break;
            }
            case "wait": waitFor(Long.parseLong(arg)); break;
            case "touch": {
                int eq = arg.indexOf('=');
                String[] at = arg.substring(eq + 1).split(",");
                // "touch:seek=10,5" uses the same point as the end and lasts 50 ms;
                // "touch:seek=10,5,200,5,300" drags to 200,5 over 300 ms.
                touch(find(arg.substring(0, eq)), Float.parseFloat(at[0]), Float.parseFloat(at[1]),
                        Float.parseFloat(at[at.length > 3 ? 2 : 0]), Float.parseFloat(at[at.length > 3 ? 3 : 1]),
                        at.length > 4 ? Long.parseLong(at[4]) : 50);
                break;
            }
            // Reopens the first screen and song in a fresh host state. Null media keeps the folder
            // that is already saved.
            case "restart": close(); open(first, null, firstSong); break;
            case "back": front().onBackPressed(); break;
            case "shot": shot(arg); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step settles, so the report that follows sees started and finished screens.
        settle();
    }

    /** Runs the main looper for this long, in step with the app's own threads, and draws the
     * screen in front every 20 ms as a display would (drawing itself moves Robolectric's clock, so
     * the looper only runs up to the real time elapsed). */
    void waitFor(long ms) throws InterruptedException {
        // The target moves 10 ms per real 10 ms of sleep. idleFor covers only the gap left after
        // drawing has moved the clock, and Math.max keeps that gap from going negative.
        long target = SystemClock.uptimeMillis();
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            target += 10;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, target - SystemClock.uptimeMillis())));
            settle();
            if (screens.isEmpty()) {
                return;
            }
            // Draws at t = 0, 20, 40 and so on.
            if (t % 20 == 0) {
                View root = front().getWindow().getDecorView();
                root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** A finger goes down on the view at X1,Y1 (view pixels), moves to X2,Y2 in 10 ms steps of the
     * host's clock, and lifts after MS ms. The view dispatches it to the child under the finger. */
    private void touch(View v, float x1, float y1, float x2, float y2, long ms) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Moves are interpolated by f = t/ms: with ms 50, t 10 gives f 0.2, which is one fifth of
        // the way. Moving stops if the app ends meanwhile.
        for (long t = 10; t <= ms && !ended; t += 10) {
            waitFor(10);
            float f = (float) t / ms;
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
        // The lift is always sent at the end point, even when ms is below 10 and no move was sent.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private void menu(String title) {
        Dialog d = dialog();
        // A dialog item list is searched first. Matching is by prefix, so "menu:Set" matches
        // "Settings".
        if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
            ListView list = ((AlertDialog) d).getListView();
            for (int i = 0; i < list.getCount(); i++) {
                if (String.valueOf(list.getItemAtPosition(i)).startsWith(title)) {
                    shadowOf((AlertDialog) d).clickOnItem(i);
                    return;
                }
            }
        }
        // The options menu is built fresh through the screen's own create and prepare callbacks,
        // and the first item whose title has the prefix is selected.
        RoboMenu menu = new RoboMenu(front());
        front().onCreateOptionsMenu(menu);
        front().onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (String.valueOf(item.getTitle()).startsWith(title)) {
                front().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    private void button(String text) {
        AlertDialog d = (AlertDialog) dialog();
        // Positive, negative and neutral buttons are checked in that order, and the text is
        // matched ignoring case.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button b = d.getButton(which);
            if (b != null && b.getText().toString().equalsIgnoreCase(text)) {
                b.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + text);
    }

    private void shot(String file) throws Exception {
        View root = front().getWindow().getDecorView();
        // The size is at least 1x1, because a view that has not been laid out measures zero and
        // createBitmap does not accept zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String text(Activity a, String id) {
        View v = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
        // Returns an empty string when the id names no TextView on that screen.
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
    }

    /** What the screen shows after a step: title, play state, times, lyrics, dialog, toasts, PCM. */
    String report(String step) {
        StringBuilder out = new StringBuilder("== " + step + "\n");
        for (String line : lines) {
            out.append(line).append('\n');
        }
        // Lines are cleared so that each event appears in one report only.
        lines.clear();
        if (screens.isEmpty()) {
            return out.append("no screen\n").toString();
        }
        Activity a = front();
        out.append("screen: ").append(a.getClass().getSimpleName()).append("  title: ").append(a.getTitle()).append('\n');
        if (a instanceof AndBird) {
            AndBird b = (AndBird) a;
            out.append("PlayState ").append(b.PlayState).append("  PlayType ").append(b.PlayType)
                    .append("  time ").append(text(a, "songCurrentDurationLabel")).append(" / ").append(text(a, "songTotalDurationLabel")).append('\n')
                    .append("lyrics: [").append(text(a, "Lyrics1")).append("] [").append(text(a, "Lyrics2")).append("] [")
                    .append(text(a, "Lyrics3")).append("]\n");
            // Equalizer band levels are listed only while the screen holds an equalizer.
            if (b.mEqualizer != null) {
                out.append("equalizer:");
                for (short band = 0; band < b.mEqualizer.getNumberOfBands(); band++) {
                    out.append(' ').append(b.mEqualizer.getBandLevel(band));
                }
                out.append("  ");
            }
            out.append("volume: ").append(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC))
                    .append(ShadowDeviceAudioManager.panelsShown != panelsSeen ? " (volume panel shown)" : "").append('\n');
            panelsSeen = ShadowDeviceAudioManager.panelsShown;
        }
        Dialog d = dialog();
        if (d != null) {
            out.append("dialog: ").append(shadowOf(d).getTitle());
            if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
                ListView list = ((AlertDialog) d).getListView();
                for (int i = 0; i < list.getCount(); i++) {
                    out.append(" | ").append(list.getItemAtPosition(i));
                }
            }
            out.append('\n');
        }
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        // Starts at the first toast not yet reported and reads its text from the toast's shadow.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.append("toast: ").append((Object) ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(toasts.get(toastsSeen)), "text")).append('\n');
        }
        String notices = "";
        for (Notification note : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notices += "notification: " + notice(note) + "\n";
        }
        // Printed only when the set of notifications differs from the last one printed.
        if (!notices.equals(notified)) {
            out.append(notices.isEmpty() ? "notification: none\n" : notices);
            notified = notices;
        }
        int n = 0;
        // One line per track: the channel count, then the bytes and the peak from
        // ShadowPacedAudioTrack.take().
        for (Map.Entry<AudioTrack, long[]> e : ShadowPacedAudioTrack.take().entrySet()) {
            out.append("audio ").append(n++).append(" (").append(e.getKey().getChannelCount()).append(" ch): ")
                    .append(e.getValue()[0]).append(" bytes, peak ").append(e.getValue()[1]).append('\n');
        }
        return out.toString();
    }

    /** A notification's title and text: from its extras, else the text views of its own layout. */
    private String notice(Notification note) {
        List<String> texts = new ArrayList<>();
        // Title, then text, each only when present. The layout's text views are used only when
        // both are absent.
        for (String key : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
            if (note.extras.getCharSequence(key) != null) {
                texts.add(note.extras.getCharSequence(key).toString());
            }
        }
        if (texts.isEmpty() && note.contentView != null) {
            for (View v : views(note.contentView.apply(app, null))) {
                if (v instanceof TextView) {
                    texts.add(String.valueOf(((TextView) v).getText()));
                }
            }
        }
        return String.join(" | ", texts);
    }
}

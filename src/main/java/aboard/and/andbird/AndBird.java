/*
 * Runs the player's main screen. It keeps a song list, and playSong picks a playback path from the
 * file extension. MediaPlayer mp plays MIDI and MP3, the native AndMusic library plays IMS, ROL,
 * MSF and IT, and the Java MusicDecoder plays MOD, S3M and XM. Each play method sets PlayType and
 * PlayState, rebinds the Equalizer and Visualizer to the audio session of the active player,
 * resizes the piano and waveform views, and starts a PlaybackThread or a loader thread. The
 * synchronized *Msg callbacks decode text and post it as Messages to MusicHandler. Handlers, a
 * Timer and the waveform callbacks keep the progress bar, lyrics labels and graph views in step,
 * and playSong or onDestroy must join the playback thread before the native player is closed.
 */
package aboard.and.andbird;

import aboard.and.andbird.midi.LyricsEvent;
import aboard.and.andbird.midi.NoteOffEvent;
import aboard.and.andbird.midi.NoteOnEvent;
import aboard.and.andbird.music.MusicDecoder;
import aboard.and.andbird.music.StreamSource;
import aboard.and.andbird.music.TrackEntry;
import aboard.and.andbird.tracker.Song;
import aboard.and.andbird.tracker.format.AhxFormat;
import aboard.and.andbird.tracker.format.FormatDetector;
import aboard.and.andbird.tracker.format.ModFormat;
import aboard.and.andbird.tracker.format.OctaMedLoader;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanix.adlib.AdlibActivity;
import com.rentanix.adlib.AdlibConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;

/**
 * Besides being the activity, it receives waveform view touch and draw callbacks, MediaPlayer
 * completion and progress-bar drags. It is also passed as owner to the many small listener,
 * handler and thread classes built in onCreate, which read and write its package-private fields
 * directly.
 */
public class AndBird extends AdlibActivity implements
        WaveformListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Dialog ids for showDialog; onCreateDialog builds the preset, skin, instrument and operator
     * dialogs for the 1000-range ids.
     */
    static final int DIALOG_ALOAD_FILE = 1002;
    static final int DIALOG_INS = 1004;
    static final int DIALOG_LOAD_FILE = 1000;
    static final int DIALOG_MOD = 1005;
    static final int DIALOG_SAVE_FILE = 1001;
    static final int DIALOG_USER_SKIN = 1003;
    private static final String FTYPE = ".set";
    /**
     * Progress-dialog ids 0 to 3. IDD_THREAD_PROGRESS also drives onPrepareDialog, which starts
     * the MIDI loader thread.
     */
    static final int IDD_MP3_PROGRESS = 3;
    static final int IDD_THREAD_PROGRESS = 2;
    static final int IDD_WHEEL_PROGRESS = 1;
    static final int IDD__HORIZONTAL_PROGRESS = 0;
    /**
     * Default media folder. onCreate uses it, with a trailing slash, when andbird.dat cannot be
     * read.
     */
    static final String InternalCard = "/storage/emulated/0/Download";
    public static final int LOAD_BLANK_LIST = 301;
    private static final String TAG = "Debug";
    public static final int WAVE_CHANGED = 0;
    /**
     * Overwritten in onCreate from the graph board height for the screen class, then multiplied by
     * display density to size mVisualizerView.
     */
    private static float VISUALIZER_HEIGHT_DIP = 80f;
    static final Comparator eventComparator = new SongTitleComparator();

    static {
        // Loads the AndMusic library once, when the class is initialised and before onCreate, so
        // every native method declared below can be resolved.
        System.loadLibrary("AndMusic");
    }

    EventAdapter Adapter;
    MediaRecorder AndRecorder;
    ImageButton AndroidSet;
    Handler BarHandler;
    /**
     * Playback position in native units. For IMS-family songs, dividing by TickTime gives seconds.
     * For IT and MusicDecoder songs it counts samples, and PlayIt and PlayMusic divide by 44100.
     */
    int CurrentTick;
    int FocusChanged;
    int GraphMode;
    int GraphMode2;
    int LockMode;
    int LyricMode;
    ArrayAdapter LyricsAdapter;
    ArrayList LyricsArray;
    int LyricsColor1;
    int LyricsColor2;
    int LyricsColor3;
    TextView LyricsLabel1;
    TextView LyricsLabel2;
    TextView LyricsLabel3;
    public String MediaPath;
    Handler MusicHandler;
    Intent RegIntent;
    int Repeat;
    int Set;
    int Shuffle;
    int TickTime;
    int Timer_hour;
    int Timer_min;
    int TotalTick;
    ImageButton UserSet;
    String aText;
    EditText addr;
    AlarmManager alarm;
    MusicDecoder andmusic;
    AudioTrack audio;
    short[] audio_buffer;
    short[] audio_buffer2;
    int[] audio_buffer3;
    byte[] audio_buffer3_out;
    AudioTrack audio_mod;
    AudioManager audiomanager;
    private ImageButton btnBackward;
    private ImageButton btnForward;
    private ImageButton btnNext;
    ImageButton btnPlay;
    ImageButton btnPlaylist;
    private ImageButton btnPrevious;
    ImageButton btnRepeat;
    ImageButton btnShuffle;
    /**
     * Index into items of the next MIDI event for EventIndex. PlayMp3 sets it to -1 to mark
     * playback with no event list.
     */
    int count;
    int currTime;
    int density;
    BitmapDrawable drGraph;
    /**
     * 0 while a MediaPlayer song starts muted; EventIndex raises the volume and sets it to 1 once
     * events begin to pass.
     */
    int fade;
    int h_control;
    int h_equalize;
    int h_graph;
    int h_lyrics;
    int h_piano;
    int lastLyricsId;
    ViewGroup.LayoutParams lp;
    boolean mBound;
    private float mDensity;
    private int mEndPos;
    Equalizer mEqualizer;
    public EventItem mEvent;
    String[] mFileList;
    private int mFlingVelocity;
    public int mFontSize;
    private LinearLayout mLinearLayout;
    public ListView mList;
    boolean mLoadingKeepGoing;
    long mLoadingLastUpdateTime;
    public ArrayAdapter mLyricAdapter;
    public ArrayList mLyricList;
    public ListView mLyricView;
    LyricEntry mLyrics;
    int mLyricsMode;
    public LyricParser mLyricsParser;
    Spinner mLyricsSpin;
    /**
     * Result of mLyricsParser.parseFile in PlayMid. EventIndex shows .lrc lines only when it is 1,
     * and playSong resets it to -1.
     */
    int mLyricsStatus;
    ProgressDialog mMP3ProgressDialog;
    private int mMaxPos;
    private int mOffset;
    private int mOffsetGoal;
    private int mPlayStartOffset;
    ProgressDialog mProgressDialog;
    SpeechRecognizer mRecognizer;
    public int mSongIndex;
    AudioDecoder mSoundFile;
    private int mStartPos;
    long mTime;
    private Timer mTimer;
    private boolean mTouchDragging;
    private int mTouchInitialOffset;
    private float mTouchStart;
    Visualizer mVisualizer;
    VisualizerView mVisualizerView;
    private long mWaveformTouchStartMsec;
    WaveView mWaveformView;
    private int mWidth;
    public MidiFile midifile;
    int minSize;
    int minSize2;
    EditText mlat;
    EditText mlon;
    // Media Player
    MediaPlayer mp;
    MediaPlayer mp2;
    EditText name;
    NotificationManager nm;
    long now;
    Button okButton;
    int pianoHeight;
    Thread playThread;
    PlaybackProgressThread progressThread;
    PianoView pw;
    int screenH;
    int screenW;
    long second;
    PendingIntent sender;
    TextView songCurrentDurationLabel;
    SeekBar songProgressBar;
    TextView songTotalDurationLabel;
    Spinner spinner_skin;
    File targetFile;
    TimePickerDialog timeDlg;
    int title_height;
    int totaltime;
    TimeUtils utils;
    GraphView vw;
    PowerManager.WakeLock wl;
    // Handler to update UI timer, progress bar etc,.
    Handler mHandler = new Handler();
    Handler mBarHandler = new Handler();
    Handler mSleepHandler = new Handler();
    int seekForwardTime = 5000; // 5 seconds
    int seekBackwardTime = 5000; // 5 seconds
    int currentSongIndex = -1;
    boolean isShuffle = false;
    boolean isRepeat = false;
    ArrayList songsList = new ArrayList();
    public ArrayList items = new ArrayList();
    Calendar calendar = Calendar.getInstance();
    /**
     * Equalizer band levels indexed by band number. They come from the effect1 to effect5 prefs in
     * onCreate and from LoadData, are applied in setupEqualizerFxAndUI, and SaveData writes the
     * first five back.
     */
    short[] Effect = new short[10];
    /**
     * File names, under the andbird folder, of six user skin images, read from prefs skin0 to
     * skin5. Index 0 is the graph backdrop; 1 to 5 are the track bar, piano, lyric, equalizer and
     * control backgrounds set in onWindowFocusChanged. Null means use i<n>.png if it exists,
     * otherwise the built-in look.
     */
    String[] Skin = new String[6];
    /**
     * Up to 11 instruments filled by InsUpdateMsg: display names here, the native index in
     * ins_index, and twelve parameters per row in param.
     */
    String[] InstName = new String[11];
    /**
     * The instrument currently selected. InsUpdateMsg signals the UI only for this row, and the
     * operator dialog titles use its name.
     */
    int insnum = 0;
    /**
     * Which operator parameter DIALOG_MOD edits; values 0 to 5 select the title shown, other
     * values leave the title unset.
     */
    int operator = 0;
    int[] ins_index = new int[11];
    int[] ins_volume = new int[13];
    int[][] param = new int[11][12];
    int[] volumes = new int[32];
    int[] instruments = new int[32];
    int[] keys = new int[32];
    /**
     * 1 between onResume and onPause. EventIndex removes the UI update tasks when it is 0.
     */
    int Act = 0;
    /**
     * When above 0, every play method puts the sleep time Timer_hour:Timer_min in the title bar
     * before the song name.
     */
    int Timer = 0;
    Messenger mService = null;
    int screen = 0;
    /**
     * Five circular dials shared by equalizer bands and instrument parameters. ParamBarUI and
     * setupEqualizerFxAndUI reattach their listeners, so whichever ran last decides what a dial
     * turn changes.
     */
    CircleSeekBar[] bars = new CircleSeekBar[5];
    /**
     * Path of the bundled standard.bnk once CopyBank has copied it. It is empty before that or
     * after a failed copy, and PlayIms uses it as the last bank fallback.
     */
    String copybank = "";
    /**
     * Active back end: 0 is the startup mp2 clip, 1 MIDI, 2 MP3, 3 IMS, 4 ROL, 13 MSF, 6 MOD and
     * S3M, 7 XM, 8 IT. Values above 2 mean native or decoder playback, which btnPlay, onDestroy
     * and playSong treat differently from mp.
     */
    int PlayType = 0;
    /**
     * 0 stopped, 1 while playSong switches songs (it refuses to re-enter), 2 playing, 3 paused or
     * during a native seek.
     */
    int PlayState = 0;
    /**
     * Lyrics file kind chosen by PlayIms: 0 none, 1 an .ISS or .iss file, 2 an .mlf file.
     * LyricsMsg picks its charset from it, and LyricsUpdate its highlight rule.
     */
    int issMode = 0;
    String RECORDED_FILE = "/storage/emulated/0/Download/aboard/andbird/Andbird-Record.mp3";
    boolean IsRecoring = false;
    int Recog_stat = 0;
    private ServiceConnection mConnection = new BirdServiceConnection(this);
    final int WRITE_REQUEST_CODE = 100;
    final int RECORD_REQUEST_CODE = 101;
    final int CALL_REQUEST_CODE = 102;
    private RecognitionListener listener = new VoiceRecognitionListener(this);
    /**
     * Notification id for showNotify, so repeated posts replace one notification instead of
     * stacking.
     */
    int _ID = -4095;
    final int MENU_CHAR = Menu.FIRST;
    final int MENU_LOAD = Menu.FIRST + 1;
    final int MENU_PLOAD = Menu.FIRST + 2;
    final int MENU_PSAVE = Menu.FIRST + 3;
    final int MENU_ALOAD = Menu.FIRST + 4;
    final int MENU_LOCK = Menu.FIRST + 5;
    final int MENU_SKIN = Menu.FIRST + 6;
    final int MENU_TIME = Menu.FIRST + 7;
    /**
     * Folder for preset files, skin images, the shared bank and recordings. The code creates it on
     * demand before listing or saving.
     */
    private File SetPath = new File("/storage/emulated/0/Download/aboard/andbird");
    /**
     * Row picked in the single-choice dialogs; each of them resets it to -1 when built.
     */
    int radioSelection = -1;
    /**
     * 1 only while setupEqualizerFxAndUI fills in the dials, 0 otherwise.
     */
    int Eq = 0;
    Bitmap Bmap = null;
    /**
     * Values of the two version bits of an MPEG audio frame header as rawDataSize extracts them.
     */
    final int MPEG_VERSION1 = 3;
    final int MPEG_VERSION2 = 2;
    final int MPEG_VERSION2_5 = 0;
    // Bitrates in kbps, indexed by [version/layer][bitrate index]
    final int[][] BITRATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448, -1},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, -1},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, -1},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256, -1},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, -1}};
    // Sample rates, indexed by [version][sample rate index]
    final int[][] SAMPLERATES = {{11025, 12000, 8000, -1}, {-1, -1, -1, -1}, {22050, 24000, 16000, -1},
            {44100, 44800, 32000, -1}};
    /**
     * MidiLoadHandler is handed to PlaybackProgressThread in onPrepareDialog. Each handler here is
     * built with this activity as its owner.
     */
    final Handler MidiLoadHandler = new LoadProgressHandler(this);
    final Handler Mp3LoadHandler = new ScanProgressHandler(this);
    public Handler handler = new SongLoadedHandler(this);
    /**
     * The play methods send it message 0 when GraphMode2 is 0.
     */
    Handler mVisualizerHandler = new VisualizerHandler(this);
    // UI update timer task
    Runnable mUpdateTimeTask = new ProgressUpdateTask(this);
    /**
     * Posted and removed together with mUpdateTimeTask wherever playback starts, pauses or seeks.
     */
    Runnable mBarTask = new VisualizerDecayTask(this);

    /** This is called from main thread to update GUI. */
    private synchronized void EventMsg(byte[] msgbyte) {
        // Decodes the event text as KSC5601 and posts it to MusicHandler with arg1 0. If decoding
        // fails the empty string is still posted; a null array posts nothing.
        if( msgbyte != null )
        {
            String values="";

            try {
                values = new String( msgbyte, "KSC5601" );

            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = MusicHandler.obtainMessage();
            msg.arg1 = 0;
            msg.obj  = values;
            MusicHandler.sendMessage(msg);
        }
    }

    private synchronized void EventView() {
    }

    /**
     * Stores one instrument's name and twelve parameters. When i is the selected instrument
     * insnum, it then posts arg1 4 to MusicHandler so the UI refreshes. Indexes above 10 are
     * dropped because InstName, ins_index and param hold 11 rows.
     */
    private synchronized void InsUpdateMsg(byte[] msgbyte, int i, int idx, int p1, int p2, int p3, int c1, int c2, int c3, int m1, int m2, int m3, int o1, int o2, int o3) {
        if( msgbyte != null )
        {
            String values="";

            if( i>10)
            {
                return;
            }

            try {
                values = new String( msgbyte, "KSC5601" );
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // The name is stored before the range check: i 2 with "Piano" gives "03.  Piano",
                // so an instrument whose values are rejected still shows its new name. A negative
                // i throws here and the catch returns.
                InstName[i] = String.format("%02d.  %s", i + 1, values );
                // Any of these values above 15 rejects the update and leaves the old parameter row
                // in place.
                if( p1 > 15 || p2 > 15 || p3 > 15 ||
                    c1 > 15 || c2 > 15 || c3 > 15 ||
                    m1 > 15 || m2 > 15 || m3 > 15 ||
                    o1 > 15 )
                    return;
            } catch (Exception e) {
                return;
            }
            ins_index[i] = idx;
            param[i][0] = p1;
            param[i][1] = p2;
            param[i][2] = p3;
            param[i][3] = c1;
            param[i][4] = c2;
            param[i][5] = c3;
            param[i][6] = m1;
            param[i][7] = m2;
            param[i][8] = m3;
            param[i][9] = o1;
            param[i][10] = o2;
            param[i][11] = o3;

            if( i == insnum )
            {
                Message msg = MusicHandler.obtainMessage();
                msg.arg1 = 4;
                MusicHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Posts a lyrics line to MusicHandler with arg1 1. The text is decoded as KSC5601 when issMode
     * is 1 (.ISS files) and as UTF-8 otherwise, and a failed decode still posts an empty string.
     */
    private synchronized void LyricsMsg(byte[] msgbyte) {
        if( msgbyte != null )
        {
            String values="";

            try {
                if( issMode == 1 )
                    values = new String( msgbyte, "KSC5601" );
                else
                    values = new String( msgbyte, "UTF-8" );

            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = MusicHandler.obtainMessage();
            msg.arg1 = 1;
            msg.obj  = values;
            MusicHandler.sendMessage(msg);
        }
    }

    /**
     * Posts arg1 2 to MusicHandler, with the KSC5601-decoded text in obj and p in arg2; a decode
     * failure sends an empty string.
     */
    private synchronized void LyricsUpdateMsg(byte[] msgbyte, int p) {
        if( msgbyte != null )
        {
            String values="";

            try {
                values = new String( msgbyte, "KSC5601" );

            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = MusicHandler.obtainMessage();
            msg.obj  = values;
            msg.arg1 = 2;
            msg.arg2 = p;
            MusicHandler.sendMessage(msg);
        }
    }

    /**
     * Points the five dials at instrument parameters: each gets the current lock mode, a zero
     * position through setProgressQuietly, and an OperatorParamListener for its own index. A null
     * dial throws, which is logged and stops the loop for the remaining dials.
     */
    private void ParamBarUI() {
        short i;
        try {
            for (i = 0; i < 5; i++) {
                bars[i].lockMode = LockMode;
                bars[i].setProgressQuietly(0);
                bars[i].setSeekBarChangeListener(new OperatorParamListener( this, i ) );
                bars[i].invalidate();
            }
        } catch (Exception e) {
            Log.e("AndBird", "ParamBarUI: " + e.toString());
        }
    }

    /**
     * Cancels the 60 ms Timer that setupVisualizerFxAndUI starts, and clears mTimer so the next
     * setup makes a fresh one. Callers release the Equalizer themselves.
     */
    private void RemoveEqualizerFxAndUI()
    {
    	if ( mTimer != null ) {
            mTimer.cancel();
            mTimer = null;
    	}
    }

    /**
     * Parses a leading integer and ignores the rest. For example "  12ab" is trimmed to "12ab",
     * builds "012" and gives 12. "-5" gives -5, while "" or "x" give 0 because digits starts as
     * "0".
     */
    public static int atoi(String strValue) {
        int i;
        String digit;
        String digits = "0";
        strValue = strValue.trim();
        for (i = 0; i < strValue.length(); i++) {
            digit = strValue.substring(i, i + 1);
            if (digit.equals("0") || digit.equals("1") || digit.equals("2") || digit.equals("3")
                    || digit.equals("4") || digit.equals("5") || digit.equals("6") || digit.equals("7")
                    || digit.equals("8") || digit.equals("9")) {
                digits = digits + digit;
            } else if (digit.equals("-") && i == 0)
                digits = "-";
            else
                break;
        }
        // A lone "-" leaves digits as "-", and parseInt then throws NumberFormatException; so does
        // a digit run too long for an int. Some callers wrap atoi in try blocks, others do not.
        return Integer.parseInt(digits);
    }

    /**
     * On Android 11 (R) and later it only queries isFileGranted; nothing is requested and no
     * result is returned.
     */
    public static void checkFilePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isFileGranted(context)) {
            isFileGranted(context);
        }
    }

    /**
     * Round-trips the text through ISO-8859-1. Text made only of Latin-1 characters comes back
     * unchanged, such as "abc" giving "abc". Any character outside Latin-1 makes the encoder throw
     * a CharacterCodingException, and the method returns null.
     */
    private static String convertCharset(String str) {
        //문자열을 iso-8859-1 형식으로 변환.
        Charset cs = Charset.forName("ISO-8859-1");
        CharsetDecoder decoder = cs.newDecoder();
        CharsetEncoder encoder = cs.newEncoder();
        String result;

        try {
            result = decoder.decode(encoder.encode(CharBuffer.wrap(str))).toString();
        } catch (CharacterCodingException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Runs once a sound file is decoded. It gives the file to mWaveformView and copies the view's
     * start, end, frame count and offset into the scroll fields that updateDisplay and trap work
     * on.
     */
    final void finishOpeningSoundFile() {
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.setDensity(mDensity);
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        mMaxPos = mWaveformView.getFrameCount();
        mOffset = mWaveformView.getOffset();
        mOffsetGoal = mOffset;
        mTouchDragging = false;
        // The goal ends at 0 although it was just set to mOffset. Once PlayState reaches 2,
        // updateDisplay replaces it with a target centred on the playback position.
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        updateDisplay();
    }

    /**
     * Text after the last dot. "a/b.mp3" gives "mp3", a name ending in "." gives null, and a path
     * with no dot gives the whole path because lastIndexOf returns -1.
     */
    public static String getExtension(String path) {
        String ext = path.substring(path.lastIndexOf(".") + 1, path.length());
        return TextUtils.isEmpty(ext) ? null : ext;
    }

    /**
     * With withoutExtension the result keeps the leading slash, so "/m/song.mid" gives "/song";
     * otherwise it gives "song.mid".
     */
    public static String getFileName(String path, boolean withoutExtension) {
        return withoutExtension ? path.substring(path.lastIndexOf("/"), path.lastIndexOf("."))
                : path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Environment.isExternalStorageManager exists only from API 30. The Throwable catch also
     * covers the missing-method error on older systems and reports false there.
     */
    private static boolean isFileGranted(Context context) {
        try {
            return Environment.isExternalStorageManager();
        } catch (Throwable e) {
            return false;
        }
    }

    private void loadBlankList() {
    }

    /**
     * Fills mFileList with the preset names that SetFileFilter accepts in SetPath, for the Load
     * Preset dialog. If the folder cannot be created the list is empty.
     */
    final void loadFileList() {
        try {
            SetPath.mkdirs();
        } catch (SecurityException e) {
        }
        if (SetPath.exists()) {
            mFileList = SetPath.list(new SetFileFilter(this));
        } else {
            mFileList = new String[0];
        }
    }

    /**
     * Same as loadFileList but filtered by ImageFileFilter, for the User Skin dialog.
     */
    private void loadImageFileList() {
        try {
            SetPath.mkdirs();
        } catch (SecurityException e) {
        }
        if (SetPath.exists()) {
            mFileList = SetPath.list(new ImageFileFilter(this));
        } else {
            mFileList = new String[0];
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled and decodes the file on SoundFileLoaderThread.
     * mLoadingKeepGoing is set true before the thread starts.
     */
    private synchronized void loadMP3(File file) {
        mLoadingLastUpdateTime = System.currentTimeMillis();
        mLoadingKeepGoing = true;
        mMP3ProgressDialog = new ProgressDialog(this);
        mMP3ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mMP3ProgressDialog.setTitle("Loading ...");
        // The back key cannot dismiss it; the cancel listener runs only if cancel() is called in
        // code.
        mMP3ProgressDialog.setCancelable(false);
        mMP3ProgressDialog.setOnCancelListener(new LoadCancelListener(this));
        mMP3ProgressDialog.show();
        LoadProgressListener progressListener = new LoadProgressListener(this);
        // Decoding runs on the new thread, so the UI thread stays free to draw the progress
        // dialog.
        new SoundFileLoaderThread(this, file, progressListener).start();
    }

    // Size of the frame data that follows a 4-byte MPEG audio frame header
    private int rawDataSize(long header) {
        // Frame body size in bytes for a 4-byte header in the low 32 bits of header. Each field is
        // taken by shifting it to the top of a 32-bit window, masking off higher bits, then
        // shifting right. Shifting left by 11 drops the 11 sync bits, and shifting right by 30
        // keeps the next two.
        int sampleRateIndex = 0;
        int version = (int) ((header << 11 & 0xffffffffL) >> 30);
        int layer = (int) ((header << 13 & 0xffffffffL) >> 30);
        int bitrateIndex = (int) ((header << 16 & 0xffffffffL) >> 28);
        int sampleRateBits = (int) ((header << 20 & 0xffffffffL) >> 30);
        int padding = (int) ((header << 22 & 0xffffffffL) >> 31);
        int bitrateRow;
        // The version and layer pair picks a BITRATES row: (3,3) row 0, (3,2) row 1, (3,1) row 2,
        // (2,3) row 3, (2,2) and (2,1) row 4. Any other pair, including version 0, uses row 0.
        if (version == 3 && layer == 3) {
            bitrateRow = 0;
        } else if (version == 3 && layer == 2) {
            bitrateRow = 1;
        } else if (version == 3 && layer == 1) {
            bitrateRow = 2;
        } else if (version == 2 && layer == 3) {
            bitrateRow = 3;
        } else if (version == 2 && (layer == 2 || layer == 1)) {
            bitrateRow = 4;
        } else {
            bitrateRow = 0;
        }
        int sampleRateRow;
        // Version 3 reads SAMPLERATES row 3, version 2 row 2, and versions 0 and 1 both read row
        // 0.
        if (version == 3) {
            sampleRateRow = 3;
        } else if (version == 2) {
            sampleRateRow = 2;
        } else if (version == 0) {
            sampleRateRow = 0;
        } else {
            sampleRateRow = 0;
        }
        // Sample-rate bits 0 to 2 select that column; a value of 3 leaves the index at 0.
        if (sampleRateBits == 0) {
            sampleRateIndex = 0;
        }
        if (sampleRateBits == 1) {
            sampleRateIndex = 1;
        }
        if (sampleRateBits == 2) {
            sampleRateIndex = 2;
        }
        int bitrate = BITRATES[bitrateRow][bitrateIndex];
        int sampleRate = SAMPLERATES[sampleRateRow][sampleRateIndex];
        // Version 3 uses factor 144 and others 72. For example, version 3, layer 1, bitrate index
        // 9 and rate bits 0 give 128 kbps at 44100 Hz: 144 * 128 * 1000 / 44100 = 417 after
        // integer division. With no padding and minus the 4 header bytes, the result is 413.
        return (version == 3 ? 144 : 72) * bitrate * 1000 / sampleRate + padding - 4;
    }

    private long readUnsignedInt(RandomAccessFile file) throws IOException {
        return 0L | file.readInt();
    }

    private void removeBlankList() {
    }

    /**
     * Sets the scroll target without redrawing, so the view can ease toward it later. It does
     * nothing while a finger drags. The target is clamped so half a screen still fits before
     * mMaxPos: with mMaxPos 1000 and mWidth 400, a request of 900 becomes 800, and a negative
     * request becomes 0.
     */
    private void setOffsetGoalNoUpdate(int offset) {
        if (mTouchDragging) {
            return;
        }

        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    /**
     * Builds a new Equalizer on the audio session of whichever player PlayType names. It maps up
     * to five bands onto the dials, applies the saved Effect level of each band, then enables the
     * effect. Any failure is logged and the dials keep their previous listeners.
     */
    final void setupEqualizerFxAndUI() {
  		short i,j,BandCount,minEQ,maxEQ;

  		try {
    		if(mEqualizer != null)
    			mEqualizer.release();

      		// PlayType 0 is the startup mp2 clip; 3, 4 and 13 use the mono AudioTrack audio;
      		// values above 4 use the stereo audio_mod; 1 and 2 use mp.
      		if( PlayType == 0 ) {
      			mEqualizer = new Equalizer( 0, mp2.getAudioSessionId());
      	    } else if( PlayType == 3 || PlayType == 4 || PlayType == 13 ) {
  		    	mEqualizer = new Equalizer( 0, audio.getAudioSessionId());
      		} else if( PlayType > 4 ) {
      		    mEqualizer = new Equalizer( 0, audio_mod.getAudioSessionId());
  		    } else {
      			mEqualizer = new Equalizer( 0, mp.getAudioSessionId());
      		}

            BandCount= mEqualizer.getNumberOfBands();
            // When the device has more than five bands, the loop starts at band BandCount - 5, and
            // the five dials show the last five bands.
            if(BandCount > 5)
            	i=(short)(BandCount-5);
            else i=0;
            // Dial position is the band level minus minEQ, so a range of -1500 to 1500 gives dials
            // of 0 to 3000, and a saved level of 300 shows as 1800.
            minEQ=mEqualizer.getBandLevelRange()[0];
        	maxEQ=mEqualizer.getBandLevelRange()[1];

            mp.setAuxEffectSendLevel( 1.0f );

            // Eq stays 1 while the loop sets progress and listeners, and goes back to 0 before the
            // effect is enabled.
            Eq=1;
            for(j=i;j<BandCount;j++)
            {
        		bars[j-i].lockMode = LockMode;
        		bars[j-i].setMaxProgress( maxEQ - minEQ );
        		// Band j comes from Effect[j], so a device with ten bands reads Effect[5] to
        		// Effect[9] onto dials 0 to 4.
        		mEqualizer.setBandLevel((short) j, Effect[j]);
        		bars[j-i].setProgress(Effect[j]-minEQ);
        		bars[j-i].setSeekBarChangeListener(new EqualizerBandListener( this, j, minEQ) );
        		bars[j-i].invalidate();
            }
            Eq=0;
      		mEqualizer.setEnabled(true);
    	  }catch(Exception e) {
    		Log.e("AndBird", "Equalizer: "+e.toString());
    	  }
  	}

  	/**
  	 * Replaces the Visualizer with one on the active player's session and starts the Timer that
  	 * feeds it to the view. The session is audio for 3, 4 and 13, audio_mod above 4, and mp
  	 * otherwise. PlayType must already hold the new song's type.
  	 */
  	private void setupVisualizerFxAndUI() {
  		if ( mVisualizer != null )
  			mVisualizer.release();

  		try {
  	  		if( PlayType == 3 || PlayType == 4 || PlayType == 13 )
  	  			mVisualizer = new Visualizer(audio.getAudioSessionId());
  	  		else if( PlayType > 4 )
  	  		    mVisualizer = new Visualizer(audio_mod.getAudioSessionId());
  			else
  				mVisualizer = new Visualizer(mp.getAudioSessionId());
  		}
  		catch(Exception e)
  		{
  			Log.d("Debug", "Andbird "+e.toString());
  			// Without a Visualizer (on a device, when the record permission is denied) the song
  			// plays without the graph.
  			mVisualizer = null;
  			return;
  		}

        // Uses the largest capture size the platform allows.
        int[] range = Visualizer.getCaptureSizeRange();
        mVisualizer.setCaptureSize( range[ 1 ] );

        mTimer = new Timer();
        // VisualizerTask first runs at once and then every 60 ms on the Timer thread.
        // RemoveEqualizerFxAndUI and onDestroy cancel it.
        mTimer.scheduleAtFixedRate(new VisualizerTask(this), 0, 60);

   	 	mVisualizerView.setColorBlue();
  	}

    /**
     * Posts an ongoing notification that reopens this activity. It uses the old Notification
     * constructor, with the event info set by reflection.
     */
    private void showNotify() {
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, "AndBird", System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // From Android 12 (S) a PendingIntent must declare mutability, so FLAG_IMMUTABLE is passed
        // there and 0 on older systems.
        PendingIntent intent = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                ? PendingIntent.getActivity(this, 0, new Intent(this, AndBird.class), 0)
                : PendingIntent.getActivity(this, 0, new Intent(this, AndBird.class), PendingIntent.FLAG_IMMUTABLE);
        try {
            // setLatestEventInfo is absent from newer platform versions. Calling it by reflection
            // lets the code build everywhere, and when the lookup fails only a warning is logged
            // before the notification is posted.
            notification.getClass()
                    .getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class,
                            PendingIntent.class)
                    .invoke(notification, getApplicationContext(), "AndBird", "", intent);
        } catch (Exception e) {
            Log.w("Debug", "Method not found", e);
        }
        nm.notify(_ID, notification);
    }

    /**
     * Clamps a waveform offset to 0 through mMaxPos. For example, -30 gives 0, and 1200 with
     * mMaxPos 1000 gives 1000.
     */
    private int trap(int pos) {
        if (pos < 0)
            return 0;
        if (pos > mMaxPos)
            return mMaxPos;
        return pos;
    }

    /**
     * Moves the waveform while a song plays. It centres the target on the playback pixel, then
     * either continues a fling or eases mOffset toward the goal. It then pushes the range to the
     * view and asks for a redraw. Outside PlayState 2 or 3 nothing happens.
     */
    private synchronized void updateDisplay() {
        int step = 0;
        if (PlayState >= 2) {
            // Playback time in ms, shifted by mPlayStartOffset and turned into a waveform x. The
            // goal puts that x in the middle of the view.
            int now = mp.getCurrentPosition() + mPlayStartOffset;
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            setOffsetGoalNoUpdate(frames - mWidth / 2);
            if (!mTouchDragging) {
                if (mFlingVelocity != 0) {
                    // A fling moves by a thirtieth of its speed and slows by 80 each call. For
                    // example, 500 moves 16 pixels and leaves 420, a speed between -80 and 80
                    // stops, and hitting either end stops it.
                    int offsetDelta = mFlingVelocity / 30;
                    if (mFlingVelocity > 80) {
                        mFlingVelocity -= 80;
                    } else if (mFlingVelocity < -80) {
                        mFlingVelocity += 80;
                    } else {
                        mFlingVelocity = 0;
                    }
                    mOffset = offsetDelta + mOffset;
                    if (mOffset + mWidth / 2 > mMaxPos) {
                        mOffset = mMaxPos - mWidth / 2;
                        mFlingVelocity = 0;
                    }
                    if (mOffset < 0) {
                        mOffset = 0;
                        mFlingVelocity = 0;
                    }
                    mOffsetGoal = mOffset;
                } else {
                    // Easing steps a tenth of the gap, or 1 when the gap is 10 or less. For
                    // example, a gap of 55 moves 5, 7 moves 1, and -25 moves -2, so the view slows
                    // as it arrives.
                    int offsetDelta = mOffsetGoal - mOffset;
                    if (offsetDelta > 10) {
                        step = offsetDelta / 10;
                    } else if (offsetDelta > 0) {
                        step = 1;
                    } else if (offsetDelta < -10) {
                        step = offsetDelta / 10;
                    } else if (offsetDelta < 0) {
                        step = -1;
                    }
                    mOffset = step + mOffset;
                }
            }
            mWaveformView.setRange(mStartPos, mEndPos, mOffset);
            mWaveformView.invalidate();
        }
    }

  	/**
  	 * Copies the bundled standard.bnk asset into the app's data folder the first time, and records
  	 * that path in copybank for PlayIms. A file already present with data is kept. On an
  	 * IOException copybank goes back to empty, so the next call tries again.
  	 */
  	public void CopyBank() {
        if( copybank == "" ) {
            copybank = "/data/data/"+getPackageName()+"/standard.bnk";
            File bank = new File(copybank);	// import from assets

            if( bank.length() <= 0 ) {
                byte[] buffer;
                InputStream is;

                AssetManager am = this.getResources().getAssets();
                try {
                    is = am.open("standard.bnk", AssetManager.ACCESS_STREAMING);
                    // available() is used as the whole asset size, and a single read() fills the
                    // buffer.
                    long size = is.available();

                    if( bank.length() <= 0 ){
                        buffer = new byte[((int) size)];
                        is.read(buffer);
                        is.close();

                        bank.createNewFile();
                        FileOutputStream fos = new FileOutputStream(bank);
                        fos.write(buffer);
                        fos.close();
                    }
                } catch (IOException e) {
                    Toast.makeText(this, "standard.bnk Error", Toast.LENGTH_LONG).show();
                    copybank="";
                }
            }
        }
  	}

    /**
     * Divides by the density factor densityDpi / 160. At 480 dpi the factor is 3, so 90 gives 30;
     * the result is truncated.
     */
    public int DPFromPixel(int pixel){
    	DisplayMetrics metrics = getResources().getDisplayMetrics();

    	return (int) (pixel/(metrics.densityDpi / 160f));
    }

    public void EventAdd(String time, String track, String type, String text) {
    }

    /**
     * Steps the display for the current play time in ms. With .lrc lyrics loaded (mLyricsStatus 1)
     * it only updates the three labels. Otherwise, while count is a valid event index, it applies
     * the event at count to the piano and bar graph or the lyric labels, and advances count once
     * its time has passed. It returns 1 only when playing and an event was passed, so the caller
     * can tell that the list scrolled.
     */
    public int EventIndex(long currentDuration) {
    	int Scrolled = 0;

			if( mLyricsStatus == 1 )
		    {
		    	// getLyricsContext finds the last line that started before this time.
		    	mLyrics = getLyricsContext( currentDuration );
	            // The labels are rewritten only when the line's tick changes, not on every call.
	            if( lastLyricsId != mLyrics.tick )
	            {
	            	lastLyricsId = mLyrics.tick;

	            LyricsLabel1.setText(mLyrics.tickText);
	            LyricsLabel2.setText(mLyrics.timeText);
	            LyricsLabel3.setText(mLyrics.text);
	    		}
			} else
				if( count != -1 )
				{
					// Each call handles just this one event, so a burst of events due together
					// drains over several calls.
					EventItem m = (EventItem) items.get(count);

	                mTime = (long)atoi(m.clock);

					// A note-off clears that channel's key on the piano view.
					if (m.event.getClass().equals(NoteOffEvent.class))
					{
						int ch = ((NoteOffEvent) m.event).getChannel();
						pw.notes[ch] = 0;
					}

					if (m.event.getClass().equals(NoteOnEvent.class)) {
						int ch = ((NoteOnEvent) m.event).getChannel();
						int value = ((NoteOnEvent) m.event).getVelocity();
						int code  = ((NoteOnEvent) m.event).getNote();
						pw.notes[ch] = code;

						// A note-on lights its key and raises the channel's bar to three times the
						// velocity if that is higher, capped at 280. For example, velocity 60
						// gives 180, and 100 gives 280 instead of 300.
						if (value * 3 > vw.heights[ch]) {
							vw.heights[ch] = value * 3;
							if (vw.heights[ch] > 280)
								vw.heights[ch] = 280;
							}
					}

					if (m.event.getClass().equals(LyricsEvent.class) && m.text != null && m.text != "" )
					{
						int     cnt = 0, cnt2 = 0;
						String remain = "";

						aText = m.text;

						try {
							aText = aText.replaceAll(",", " ");
							StringTokenizer st = new StringTokenizer( aText );
							cnt = atoi( st.nextToken() );
							cnt2 = atoi( st.nextToken() );
							remain = st.nextToken();
						} catch (Exception e) {
						}
						// The current line goes in the middle label; labels 1 and 3 get the lines
						// before and after it, or blank when there is none.
						if( cnt < mLyricList.size() )
						{
				    	aText = (String) mLyricList.get(cnt);
				        SpannableStringBuilder builder = new SpannableStringBuilder();

				        SpannableString highlighted = new SpannableString(aText);
				        highlighted.setSpan(new ForegroundColorSpan( LyricsColor3 ), cnt2, cnt2+remain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				        builder.append(highlighted);
				        LyricsLabel2.setText(builder);
				        }

				    	if( cnt > 0 )
				    	{
				    		if( cnt-1 < mLyricList.size() ) {
				    			aText = (String) mLyricList.get(cnt-1);
				    			LyricsLabel1.setText(aText);
				    		} else {
				    			LyricsLabel1.setText("");
				    		}
				    	}
				    	if( cnt+1 < mLyricList.size() ) {
				    		aText = (String) mLyricList.get(cnt+1);
				    		LyricsLabel3.setText(aText);
				    	} else {
				    		LyricsLabel3.setText("");
				    	}
					}

					int scrolledNow;
					// Only events whose time is already behind currentDuration are consumed; a
					// later event leaves count unchanged.
					if (mTime < currentDuration) {
						// The first event restarts mp from 0 muted while playing, clears the
						// labels and list, advances count to 1 and returns 0. The next calls then
						// step through the rest.
						if ( count == 0 ) {
							if( PlayState == 2 )
							{
					    		mp.setVolume(0, 0); // 0(Mute), 1(Max)
					    		fade=0;

							    mp.seekTo(0);
			    				mp.start();

								LyricsLabel1.setText("");
								LyricsLabel2.setText("");
								LyricsLabel3.setText("");

					            mList.setSelection( 0 );

							    count++;
					        }
   							return Scrolled;
			    		}

				    	// Playback began muted with fade 0, and the volume comes back to full once
				    	// the second event passes.
				    	if( fade == 0 )
				    	{
				    		mp.setVolume(1, 1); // 0(Mute), 1(Max)
				    		fade=1;
				    	}

						if (Act == 0) {
							mHandler.removeCallbacks(mUpdateTimeTask);
							mBarHandler.removeCallbacks(mBarTask);
				    	}
						count++;

						// Past the last event, count stays on the last index and no scroll is
						// reported.
						if( count > items.size()-1 )
						{
							count = items.size()-1;
							scrolledNow = 0;
						}
						else scrolledNow = 1;
					} else {
						scrolledNow = 0;
					}

			        if( PlayState == 2 ) {
		            	mList.setSelection( count );
		            	Scrolled = scrolledNow;
			        }
            }

        return Scrolled;
    }

	public native byte[] GetComposer();

	public native int GetCurrentTick();

    public native int GetLyrics();

	public native int GetMusicCurrentTick();

	public native byte[] GetMusicTitle();

	public native int GetMusicTotalTick();

	public native byte[] GetSinger();

	public native int GetTickTime();

	public native byte[] GetTitle();

	public native int GetTotalTick();

	public native byte[] GetWriter();

	void LoadData()
    {
    }

    /**
     * Reads one band level per line into Effect, storing each as pref effect1, effect2 and so on.
     * mCard 0 reads the app's private files, and any other value reads SetPath. An eleventh line
     * overruns Effect's 10 slots and ends the read silently, keeping what was read. An active
     * equalizer is then rebuilt so the new levels apply.
     */
    void LoadData(int mCard, String fName)
    {
        int    seq=0;
    	BufferedReader in;
        try {
        	if( mCard == 0 )
            	in = new BufferedReader(new FileReader(getFilesDir().toString()+"/"+fName));
        	else
        		in = new BufferedReader(new FileReader(SetPath+"/"+fName));
           	String str;

            str = in.readLine();
            while(str != null)
            {
                Effect[seq]=(short)atoi(str);
        		Prefs.putInt(getApplicationContext(), "effect" + (seq+1),Effect[seq]);
            	seq++;
                str = in.readLine();
            }
            in.close();
        }catch(Exception e) {
        }
        if( mEqualizer != null )
        {
    		mEqualizer.release();
    		setupEqualizerFxAndUI();
    	}
    }

    /**
     * Draws three lyric lines around a 1-based line, with the current one highlighted in cyan. For
     * issMode 1 only the last character of msg is highlighted. Otherwise msg is a number, with the
     * column in the hundreds and the length below them: "305" highlights 5 characters from column
     * 3. A line of -1 changes nothing.
     */
    void LyricsUpdate(int line, String msg) {
        if (line != -1) {
            int length;
            int pos;
            if (issMode == 1) {
                pos = msg.length() - 1;
                length = 1;
            } else {
                pos = 0;
                try {
                    int value = atoi(msg);
                    length = value % 100;
                    pos = value / 100;
                } catch (Exception e) {
                    length = 0;
                }
            }
            try {
                // The line before the current one goes to the top label.
                if (mLyricList.size() > line - 1) {
                    String text = (String) mLyricList.get(line - 1);
                    int spaces = 0;
                    // Leading spaces are counted and the same number is appended, keeping an
                    // indented line balanced when centred.
                    for (int k = 0; k < text.length() && text.charAt(k) == ' '; k++) {
                        spaces++;
                    }
                    for (int k = 0; k < spaces; k++) {
                        text = text + " ";
                    }
                    LyricsLabel1.setText(text);
                }
            } catch (Exception e) {
                LyricsLabel1.setText("");
            }
            try {
                if (mLyricList.size() > line) {
                    String text = (String) mLyricList.get(line);
                    int spaces = 0;
                    for (int k = 0; k < text.length() && text.charAt(k) == ' '; k++) {
                        spaces++;
                    }
                    for (int k = 0; k < spaces; k++) {
                        text = text + " ";
                    }
                    // The highlight is applied only when the line is long enough for its start;
                    // otherwise the middle label keeps its old text.
                    if (text.length() >= pos + 1) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        SpannableString highlighted = new SpannableString(text);
                        highlighted.setSpan(new ForegroundColorSpan(Color.CYAN), pos, pos + length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(highlighted);
                        LyricsLabel2.setText(builder);
                    }
                }
            } catch (Exception e) {
                LyricsLabel2.setText("");
            }
            try {
                if (mLyricList.size() > line + 1) {
                    String text = (String) mLyricList.get(line + 1);
                    int spaces = 0;
                    for (int k = 0; k < text.length() && text.charAt(k) == ' '; k++) {
                        spaces++;
                    }
                    for (int k = 0; k < spaces; k++) {
                        text = text + " ";
                    }
                    LyricsLabel3.setText(text);
                    return;
                }
                LyricsLabel3.setText("");
            } catch (Exception e) {
                LyricsLabel3.setText("");
            }
        }
    }

    /**
     * Plays a playlist entry through mp, starting muted with fade 0, and restarts the progress
     * tasks. A bad data source shows a toast and returns before mp is prepared; other failures are
     * only printed.
     */
    public void MediaPlaySong(int songIndex) {
        String songPath = (String) ((HashMap<?, ?>) songsList.get(songIndex)).get("songPath");
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBarHandler.removeCallbacks(mBarTask);
        mLyricAdapter.notifyDataSetChanged();
        for (int i = 0; i < 16; i++) {
            vw.heights[i] = 0;
            pw.notes[i] = 0;
        }
        LyricsLabel1.setText("");
        LyricsLabel2.setText("");
        LyricsLabel3.setText("");
        try {
            mp.reset();
            try {
                mp.setDataSource(songPath);
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "Media DataSource IOException", Toast.LENGTH_LONG).show();
                return;
            }
            fade = 0;
            mp.setVolume(0, 0);
            mp.prepare();
            mp.start();
            btnPlay.setImageResource(R.drawable.btn_pause);
            songProgressBar.setProgress(0);
            songProgressBar.setMax(100);
            updateProgressBar();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as MediaPlaySong(int) for a direct path instead of a playlist index.
     */
    public void MediaPlaySong(String path) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBarHandler.removeCallbacks(mBarTask);
        mLyricAdapter.notifyDataSetChanged();
        for (int i = 0; i < 16; i++) {
            vw.heights[i] = 0;
            pw.notes[i] = 0;
        }
        LyricsLabel1.setText("");
        LyricsLabel2.setText("");
        LyricsLabel3.setText("");
        try {
            mp.reset();
            try {
                mp.setDataSource(path);
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "Media DataSource IOException", Toast.LENGTH_LONG).show();
                return;
            }
            fade = 0;
            mp.setVolume(0, 0);
            mp.prepare();
            mp.start();
            btnPlay.setImageResource(R.drawable.btn_pause);
            songProgressBar.setProgress(0);
            songProgressBar.setMax(100);
            updateProgressBar();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	public native int ModBuffer(int Index, short[] Buffer);

	public native int MusicBuffer(int Index, byte[] Buffer);

	public native void MusicClose();

	public native int MusicOpen(String path, int type);

    /**
     * Multiplies by densityDpi / 160, so 30 dp at 480 dpi gives 90 px; the result is truncated.
     */
    public int PixelFromDP(int DP){
    	DisplayMetrics metrics = getResources().getDisplayMetrics();

    	return (int) (DP*(metrics.densityDpi / 160f));
    }

    /**
     * Short tag shown in the title bar for a PlayType, such as 7 giving "XM". Unlisted types give
     * "unKnown".
     */
    String PlayExt(int type) {
        String ext;
        switch (type) {
            case 1:
                ext = "MI";
                break;
            case 2:
                ext = "MP";
                break;
            case 3:
                ext = "IM";
                break;
            case 4:
                ext = "RO";
                break;
            case 5:
                ext = "MO";
                break;
            case 6:
                ext = "S3";
                break;
            case 7:
                ext = "XM";
                break;
            case 8:
                ext = "IT";
                break;
            case 13:
                ext = "MS";
                break;
            default:
                ext = "unKnown";
                break;
        }
        return ext;
    }

    /**
     * Opens an IMS, ROL or MSF song in the native player with an instrument bank and optional
     * lyrics file. It then fills the title, lyric spinner, times and graph state, and starts
     * PlaybackThread. It returns 0 on success, and -1 with PlayState 0 when SoundOpen fails.
     */
    public int PlayIms(int songIndex, int TYPE) {
        String FName = (String) ((HashMap<?, ?>) songsList.get(songIndex)).get("songPath");
        for (int i = 0; i < 11; i++) {
            InstName[i] = String.format("%02d.  ", i + 1);
        }

        // Instrument bank: <song>.BNK, <song>.bnk, shared standard.bnk, then the bundled copy
        String bankFile = "";
        String bankLower = "";
        String bankDefault = "";
        int extensionPosition = FName.lastIndexOf(".");
        if (extensionPosition != -1) {
            bankFile = FName.substring(0, extensionPosition) + ".BNK";
            bankLower = FName.substring(0, extensionPosition) + ".bnk";
            bankDefault = "/storage/emulated/0/Download/aboard/andbird/standard.bnk";
        }
        // The bank is the first file with data among <song>.BNK, <song>.bnk and the shared
        // standard.bnk in the andbird folder, else the copy CopyBank made. A song path with no dot
        // skips straight to the CopyBank copy.
        if (new File(bankFile).length() <= 0) {
            if (new File(bankLower).length() > 0) {
                bankFile = bankLower;
            } else if (new File(bankDefault).length() > 0) {
                bankFile = bankDefault;
            } else {
                bankFile = copybank;
            }
        }

        String lyricsFile = "";
        String lyricsLower = "";
        String mlfLower = "";
        int lyricsExtPosition = FName.lastIndexOf(".");
        if (lyricsExtPosition != -1) {
            lyricsFile = FName.substring(0, lyricsExtPosition) + ".ISS";
            lyricsLower = FName.substring(0, lyricsExtPosition) + ".iss";
            mlfLower = FName.substring(0, lyricsExtPosition) + ".mlf";
        }
        // .ISS, then .iss, sets issMode 1; an .mlf file sets issMode 2. With none of them the
        // native player gets an empty lyrics path.
        issMode = 0;
        if (new File(lyricsFile).length() > 0) {
            issMode = 1;
        } else if (new File(lyricsLower).length() > 0) {
            issMode = 1;
            lyricsFile = lyricsLower;
        } else if (new File(mlfLower).length() > 0) {
            issMode = 2;
            lyricsFile = mlfLower;
        } else if (new File("").length() > 0) {
            issMode = 2;
            lyricsFile = "";
        } else {
            lyricsFile = "";
        }

        // The native type is TYPE minus 3: IMS 3 gives 0, ROL 4 gives 1, MSF 13 gives 10.
        if (SoundOpen(FName, bankFile, lyricsFile, TYPE - 3) != -1) {
            String title;
            // Only IMS files read an embedded title. Other types show the playlist title.
            if (TYPE == 3) {
                title = "";
                try {
                    byte[] msgbyte = GetTitle();
                    title = new String(msgbyte, "KSC5601");
                } catch (Exception e) {
                }
            } else {
                title = "";
            }
            if (title.trim().length() > 0) {
                if (Timer > 0)
                    setTitle("AndBird " + String.format("%02d:%02d", Timer_hour, Timer_min) + " - " + title);
                else
                    setTitle("AndBird - " + PlayExt(TYPE) + " : " + title);
            } else if (Timer > 0) {
                setTitle("AndBird " + String.format("%02d:%02d", Timer_hour, Timer_min) + " - "
                        + ((HashMap<?, ?>) songsList.get(songIndex)).get("songTitle"));
            } else {
                setTitle("AndBird - " + PlayExt(TYPE) + " : "
                        + ((HashMap<?, ?>) songsList.get(songIndex)).get("songTitle"));
            }
            // The lyric spinner is usable only when the native player reports lyrics.
            if (GetLyrics() != 0)
                mLyricsSpin.setEnabled(true);
            else
                mLyricsSpin.setEnabled(false);
            CurrentTick = GetCurrentTick();
            TotalTick = GetTotalTick();
            TickTime = GetTickTime();
            LyricsLabel1.setText("");
            LyricsLabel2.setText("");
            LyricsLabel3.setText("");
            for (int i = 0; i < 16; i++) {
                vw.heights[i] = 0;
                vw.buffer[i] = 0;
                pw.notes[i] = 0;
            }
            // Ticks are turned into seconds by TickTime. For example, 12000 ticks at 100 per
            // second is 120 s, shown as "02:00". A TickTime of 0 would throw ArithmeticException
            // here.
            totaltime = TotalTick / TickTime;
            currTime = CurrentTick / TickTime;
            songProgressBar.setMax(TotalTick);
            songTotalDurationLabel.setText(String.format("%02d:%02d", totaltime / 60, totaltime % 60));
            songCurrentDurationLabel.setText(String.format("%02d:%02d", 0, 0));
            btnPlay.setImageResource(R.drawable.btn_pause);
            now = second = SystemClock.uptimeMillis();
            PlayState = 2;
            PlayType = TYPE;
            // PlayType must hold TYPE before these two calls, since both pick the AudioTrack
            // session from it.
            setupEqualizerFxAndUI();
            setupVisualizerFxAndUI();
            if (mVisualizer != null) mVisualizer.setEnabled(true);
            // With GraphMode2 set the skin bitmap becomes the graph backdrop; otherwise message 0
            // goes to the visualizer handler.
            if (GraphMode2 > 0) {
                Bmap = drGraph.getBitmap();
            } else {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = null;
                mVisualizerHandler.sendMessage(msg);
            }
            // The waveform is collapsed to zero height with no top margin, and the piano gets its
            // saved height back after MP3 playback hid it.
            lp = mWaveformView.getLayoutParams();
            lp.height = 0;
            mWaveformView.setLayoutParams(lp);
            lp = pw.getLayoutParams();
            lp.height = pianoHeight;
            pw.setLayoutParams(lp);
            ViewGroup.MarginLayoutParams mgParams = (ViewGroup.MarginLayoutParams) mWaveformView.getLayoutParams();
            mgParams.setMargins(mgParams.leftMargin, 0, mgParams.rightMargin, mgParams.bottomMargin);
            mWaveformView.setLayoutParams(mgParams);
            // The playback thread starts only after PlayState is 2 and the effects are bound.
            // BarHandler gets its first tick 100 ms later.
            playThread = new Thread(new PlaybackThread(this));
            playThread.start();
            BarHandler.sendEmptyMessageDelayed(0, 100);
            return 0;
        }
        PlayState = 0;
        return -1;
    }

    /**
     * Opens an IT song through MusicOpen and starts PlaybackThread like PlayIms. When MusicOpen
     * fails, PlayState goes to 0 and nothing else changes.
     */
    public void PlayIt(int songIndex, int TYPE) {
        String FName = (String) ((HashMap<?, ?>) songsList.get(songIndex)).get("songPath");
        for (int i = 0; i < 11; i++) {
            InstName[i] = String.format("%02d.  ", i + 1);
        }
        if (MusicOpen(FName, TYPE) != -1) {
            String title = "";
            try {
                byte[] msgbyte = GetMusicTitle();
                title = new String(msgbyte, "KSC5601");
            } catch (Exception e) {
            }
            if (title.trim().length() > 0) {
                if (Timer > 0)
                    setTitle("AndBird " + String.format("%02d:%02d", Timer_hour, Timer_min) + " - " + title);
                else
                    setTitle("AndBird - " + PlayExt(TYPE) + " : " + title);
            } else if (Timer > 0) {
                setTitle("AndBird " + String.format("%02d:%02d", Timer_hour, Timer_min) + " - "
                        + ((HashMap<?, ?>) songsList.get(songIndex)).get("songTitle"));
            } else {
                setTitle("AndBird - " + PlayExt(TYPE) + " : "
                        + ((HashMap<?, ?>) songsList.get(songIndex)).get("songTitle"));
            }
            LyricsArray.clear();
            mLyricsSpin.setEnabled(true);
            CurrentTick = GetMusicCurrentTick();
            TotalTick = GetMusicTotalTick();
            LyricsLabel1.setText("");
            LyricsLabel2.setText("");
            LyricsLabel3.setText("");
            for (int i = 0; i < 16; i++) {
                vw.heights[i] = 0;
                vw.buffer[i] = 0;
                pw.notes[i] = 0;
            }
            // Positions count samples at 44100 per second, so 2646000 gives 60 s, shown as
            // "01:00".
            totaltime = TotalTick / 44100;
            songProgressBar.setMax(TotalTick);
            songTotalDurationLabel.setText(String.format("%02d:%02d", totaltime / 60, totaltime % 60));
            songCurrentDurationLabel.setText(String.format("%02d:%02d", 0, 0));
            btnPlay.setImageResource(R.drawable.btn_pause);
            now = second = SystemClock.uptimeMillis();
            PlayState = 2;
            // PlayType 8 routes seeking to SetMusicPosition and closing to MusicClose.
            PlayType = 8;
            setupEqualizerFxAndUI();
            setupVisualizerFxAndUI();
            if (mVisualizer != null) mVisualizer.setEnabled(true);
            if (GraphMode2 > 0) {
                Bmap = drGraph.getBitmap();
            } else {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = null;
                mVisualizerHandler.sendMessage(msg);
            }
            lp = mWaveformView.getLayoutParams();
            lp.height = 0;
            mWaveformView.setLayoutParams(lp);
            lp = pw.getLayoutParams();
            lp.height = pianoHeight;
            pw.setLayoutParams(lp);
            ViewGroup.MarginLayoutParams mgParams = (ViewGroup.MarginLayoutParams) mWaveformView.getLayoutParams();
            mgParams.setMargins(mgParams.leftMargin, 0, mgParams.rightMargin, mgParams.bottomMargin);
            mWaveformView.setLayoutParams(mgParams);
            playThread = new Thread(new PlaybackThread(this));
            playThread.start();
            BarHandler.sendEmptyMessageDelayed(0, 100);
            return;
        }
        PlayState = 0;
    }

	/**
	 * Loads a MIDI file for mp playback with the piano and event list. Files above 600000 bytes,
	 * or ones MidiFile rejects, set PlayState 0 and return. An .lrc file beside the song, found
	 * through currentSongPath, is parsed for lyrics before the loader dialog starts.
	 */
	public void PlayMid( int songIndex, int TYPE ) {
		String FName = (String) ((HashMap<?, ?>)songsList.get(songIndex)).get("songPath");

		if(Timer > 0) setTitle("AndBird " + String.format("%02d:%02d", Timer_hour, Timer_min) + " - " + ((HashMap<?, ?>)songsList.get(songIndex)).get("songTitle") );
		else setTitle("AndBird - " + ((HashMap<?, ?>)songsList.get(songIndex)).get("songTitle") );

		now = SystemClock.uptimeMillis();

		try {
      		File mFile = new File(FName);
      	    if( mFile.length() > 600000 )
      	    	throw( new IOException() );
      		// count is reset before parsing, so EventIndex starts from the first event of the new
      		// file.
      		count = 0;
      		midifile = new MidiFile(this, mFile );

      	} catch (Exception e) {
     		System.err.println(e);
     		PlayState = 0;
      		return;
      	}

        // PlayType is set before the setup, so the equalizer binds to mp and not to mp2.
        PlayType=1;
    	setupEqualizerFxAndUI();
    	setupVisualizerFxAndUI();
        if (mVisualizer != null) mVisualizer.setEnabled(true);

        if( GraphMode2 > 0 )
        {
        	Bmap = drGraph.getBitmap();
        }

        lp = mWaveformView.getLayoutParams();
	   	lp.height = 0;
	   	mWaveformView.setLayoutParams(lp);

	   	lp = pw.getLayoutParams();
	    lp.height = pianoHeight;
	    pw.setLayoutParams(lp);
	   	ViewGroup.MarginLayoutParams mgParams = (ViewGroup.MarginLayoutParams) mWaveformView.getLayoutParams();
	   	mgParams.setMargins(mgParams.leftMargin, 0 ,mgParams.rightMargin, mgParams.bottomMargin);
	   	mWaveformView.setLayoutParams(mgParams);

        // "/m/a.mid" gives "/m/a.lrc". mLyricsStatus then tells EventIndex whether to show .lrc
        // lines or lyric events.
        String lrcFileName = ((AndSong) getApplicationContext()).currentSongPath;
        lrcFileName = lrcFileName.substring(0, lrcFileName.lastIndexOf(".")) + ".lrc";

        mLyricsStatus = mLyricsParser.parseFile( lrcFileName );

		// showDialog calls onPrepareDialog immediately, which clears the lists and starts
		// PlaybackProgressThread.
		showDialog(IDD_THREAD_PROGRESS);
	}

    /**
     * Opens a song in the native player with no bank or lyrics file, using TYPE minus 3 as its
     * type. It otherwise starts playback like PlayIms, and returns -1 with PlayState 0 when
     * SoundOpen fails.
     */
    public int PlayMod(int songIndex, int TYPE) {
        String FName = (String) ((HashMap<?, ?>) songsList.get(songIndex)).get("songPath");
        for (int i = 0; i < 11; i++) {
            InstName[i] = String.format("%02d.  ", i + 1);
        }
        if (SoundOpen(FName, "", "", TYPE - 3) != -1) {
            String title = "";
            try {
                byte[] msgbyte = GetTitle();
                title = new String(msgbyte, "KSC5601");
            } catch (Exception e) {
            }
            if (title.trim().length() > 0) {
                if (Timer > 0)
                    setTitle("AndBird " + String.format("%02d:%02d", Timer_hour, Timer_min) + " - " + title);
                else
                    setTitle("AndBird - " + PlayExt(TYPE) + " : " + title);
            } else if (Timer > 0) {
                setTitle("AndBird " + String.format("%02d:%02d", Timer_hour, Timer_min) + " - "
                        + ((HashMap<?, ?>) songsList.get(songIndex)).get("songTitle"));
            } else {
                setTitle("AndBird - " + PlayExt(TYPE) + " : "
                        + ((HashMap<?, ?>) songsList.get(songIndex)).get("songTitle"));
            }
            LyricsArray.clear();
            mLyricsSpin.setEnabled(true);
            CurrentTick = GetCurrentTick();
            TotalTick = GetTotalTick();
            LyricsLabel1.setText("");
            LyricsLabel2.setText("");
            LyricsLabel3.setText("");
            for (int i = 0; i < 16; i++) {
                vw.heights[i] = 0;
                vw.buffer[i] = 0;
                pw.notes[i] = 0;
            }
            // The length is divided by 88200, so 5292000 gives 60 s, shown as "01:00".
            totaltime = TotalTick / 88200;
            songProgressBar.setMax(TotalTick);
            songTotalDurationLabel.setText(String.format("%02d:%02d", totaltime / 60, totaltime % 60));
            songCurrentDurationLabel.setText(String.format("%02d:%02d", 0, 0));
            btnPlay.setImageResource(R.drawable.btn_pause);
            now = second = SystemClock.uptimeMillis();
            PlayState = 2;
            PlayType = TYPE;
            setupEqualizerFxAndUI();
            setupVisualizerFxAndUI();
            if (mVisualizer != null) mVisualizer.setEnabled(true);
            if (GraphMode2 > 0) {
                Bmap = drGraph.getBitmap();
            } else {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = null;
                mVisualizerHandler.sendMessage(msg);
            }
            lp = mWaveformView.getLayoutParams();
            lp.height = 0;
            mWaveformView.setLayoutParams(lp);
            lp = pw.getLayoutParams();
            lp.height = pianoHeight;
            pw.setLayoutParams(lp);
            ViewGroup.MarginLayoutParams mgParams = (ViewGroup.MarginLayoutParams) mWaveformView.getLayoutParams();
            mgParams.setMargins(mgParams.leftMargin, 0, mgParams.rightMargin, mgParams.bottomMargin);
            mWaveformView.setLayoutParams(mgParams);
            playThread = new Thread(new PlaybackThread(this));
            playThread.start();
            BarHandler.sendEmptyMessageDelayed(0, 100);
            return 0;
        }
        PlayState = 0;
        return -1;
    }

    /**
     * Sets up MP3 playback: it hides the piano and shows the waveform at the piano's height, binds
     * the effects to mp, and takes the embedded cover as the graph bitmap. loadMP3 then decodes
     * the file behind a progress dialog. The event list is hidden and count is -1, since MP3 has
     * no events.
     */
    public void PlayMp3(int songIndex, int TYPE) {
        String FName = (String) ((HashMap<?, ?>) songsList.get(songIndex)).get("songPath");
        if (Timer > 0)
            setTitle("AndBird " + String.format("%02d:%02d", Timer_hour, Timer_min) + " - "
                    + ((HashMap<?, ?>) songsList.get(songIndex)).get("songTitle"));
        else
            setTitle("AndBird - " + ((HashMap<?, ?>) songsList.get(songIndex)).get("songTitle"));
        now = SystemClock.uptimeMillis();
        lp = pw.getLayoutParams();
        lp.height = 0;
        pw.setLayoutParams(lp);
        lp = mWaveformView.getLayoutParams();
        lp.height = pianoHeight;
        mWaveformView.setLayoutParams(lp);
        ViewGroup.MarginLayoutParams mgParams = (ViewGroup.MarginLayoutParams) mWaveformView.getLayoutParams();
        // The waveform's top margin depends on the screen class from getDeviceDisplay: classes 0
        // and 1 use DPFromPixel values, 5 uses 190 px, and the rest 110 px.
        if (screen == 0) {
            mgParams.setMargins(mgParams.leftMargin, DPFromPixel(30), mgParams.rightMargin, mgParams.bottomMargin);
        } else if (screen == 1) {
            mgParams.setMargins(mgParams.leftMargin, DPFromPixel(70), mgParams.rightMargin, mgParams.bottomMargin);
        } else if (screen == 5) {
            mgParams.setMargins(mgParams.leftMargin, 190, mgParams.rightMargin, mgParams.bottomMargin);
        } else {
            mgParams.setMargins(mgParams.leftMargin, 110, mgParams.rightMargin, mgParams.bottomMargin);
        }
        mWaveformView.setLayoutParams(mgParams);
        findViewById(R.id.eventlist).setVisibility(View.INVISIBLE);
        // PlayType is set before the setup, so the equalizer binds to mp and not to mp2.
        PlayType = 2;
        setupEqualizerFxAndUI();
        setupVisualizerFxAndUI();
        if (mVisualizer != null) mVisualizer.setEnabled(true);
        for (int i = 0; i < 16; i++) {
            vw.heights[i] = 0;
            vw.buffer[i] = 0;
            pw.notes[i] = 0;
        }
        File file = new File(FName);
        count = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(FName);
        } catch (Exception e) {
        }
        byte[] picture = null;
        try {
            // With GraphMode 0 the embedded picture is never read, so the skin bitmap is used.
            if (GraphMode == 0)
                picture = null;
            else
                picture = retriever.getEmbeddedPicture();
        } catch (Exception e) {
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (picture != null) {
            try {
                // The first decode reads only the size, to choose a sample size. For example, a
                // 1200x1200 cover in a 300x150 view gives min(4, 8) = 4, decoded at 300x300. If
                // memory runs out the skin bitmap is used.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                int sampleSize = Math.min(outWidth / mVisualizerView.getWidth(),
                        outHeight / mVisualizerView.getHeight());
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPurgeable = true;
                options.inDither = false;
                Bmap = BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                Bmap = null;
            }
        }
        if (Bmap == null) {
            Bmap = drGraph.getBitmap();
        }
        try {
            retriever.release();
        } catch (Exception e) {
        }
        // The loader runs last, after the views and effects are ready.
        loadMP3(file);
    }

    /**
     * Same as PlayMp3(int, int) for a direct path; the title bar shows the whole path.
     */
    public void PlayMp3(String FName) {
        if (Timer > 0)
            setTitle("AndBird " + String.format("%02d:%02d", Timer_hour, Timer_min) + " - " + FName);
        else
            setTitle("AndBird - " + FName);
        now = SystemClock.uptimeMillis();
        lp = pw.getLayoutParams();
        lp.height = 0;
        pw.setLayoutParams(lp);
        lp = mWaveformView.getLayoutParams();
        lp.height = pianoHeight;
        mWaveformView.setLayoutParams(lp);
        ViewGroup.MarginLayoutParams mgParams = (ViewGroup.MarginLayoutParams) mWaveformView.getLayoutParams();
        if (screen == 0) {
            mgParams.setMargins(mgParams.leftMargin, DPFromPixel(30), mgParams.rightMargin, mgParams.bottomMargin);
        } else if (screen == 1) {
            mgParams.setMargins(mgParams.leftMargin, DPFromPixel(70), mgParams.rightMargin, mgParams.bottomMargin);
        } else if (screen == 5) {
            mgParams.setMargins(mgParams.leftMargin, 190, mgParams.rightMargin, mgParams.bottomMargin);
        } else {
            mgParams.setMargins(mgParams.leftMargin, 110, mgParams.rightMargin, mgParams.bottomMargin);
        }
        mWaveformView.setLayoutParams(mgParams);
        findViewById(R.id.eventlist).setVisibility(View.INVISIBLE);
        PlayType = 2;
        setupEqualizerFxAndUI();
        setupVisualizerFxAndUI();
        if (mVisualizer != null) mVisualizer.setEnabled(true);
        for (int i = 0; i < 16; i++) {
            vw.heights[i] = 0;
            vw.buffer[i] = 0;
            pw.notes[i] = 0;
        }
        File file = new File(FName);
        count = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(FName);
        } catch (Exception e) {
        }
        byte[] picture = null;
        try {
            if (GraphMode == 0)
                picture = null;
            else
                picture = retriever.getEmbeddedPicture();
        } catch (Exception e) {
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (picture != null) {
            try {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                int sampleSize = Math.min(outWidth / mVisualizerView.getWidth(),
                        outHeight / mVisualizerView.getHeight());
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPurgeable = true;
                options.inDither = false;
                Bmap = BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                Bmap = null;
            }
        }
        if (Bmap == null) {
            Bmap = drGraph.getBitmap();
        }
        try {
            retriever.release();
        } catch (Exception e) {
        }
        loadMP3(file);
    }

    /**
     * Plays MOD, S3M or XM through the Java MusicDecoder at 44100 Hz, subsong 0. Its subsong names
     * fill the lyric spinner, and PlaybackThread starts with the graph views reset. A file that
     * fails to open or decode leaves PlayState and PlayType at 0.
     */
    public void PlayMusic(int songIndex, int TYPE) {
        PlayState = 2;
        PlayType = TYPE;
        CurrentTick = 0;
        String FName = (String) ((HashMap<?, ?>) songsList.get(songIndex)).get("songPath");
        try {
            InputStream in = new FileInputStream(new File(FName));
            // The input stream is closed right after the decoder is built and subsong 0 selected.
            andmusic = new MusicDecoder(new StreamSource(in), 44100);
            andmusic.selectSubsong(0);
            in.close();
        } catch (Exception e) {
            PlayState = 0;
            PlayType = 0;
            return;
        }
        TotalTick = andmusic.getTotalSamples();
        songProgressBar.setMax(TotalTick);
        totaltime = TotalTick / 44100;
        songTotalDurationLabel.setText(String.format("%02d:%02d", totaltime / 60, totaltime % 60));
        songCurrentDurationLabel.setText(String.format("%02d:%02d", 0, 0));
        // Holds the activity lock while the title and spinner list change, the same lock the
        // synchronized callbacks and updateDisplay take.
        synchronized (this) {
            CurrentTick = 0;
            String title = andmusic.getTitle();
            if (title.trim().length() > 0) {
                if (Timer > 0)
                    setTitle("AndBird " + String.format("%02d:%02d", Timer_hour, Timer_min) + " - " + title);
                else
                    setTitle("AndBird - " + PlayExt(TYPE) + " : " + title);
            } else if (Timer > 0) {
                setTitle("AndBird " + String.format("%02d:%02d", Timer_hour, Timer_min) + " - "
                        + ((HashMap<?, ?>) songsList.get(songIndex)).get("songTitle"));
            } else {
                setTitle("AndBird - " + PlayExt(TYPE) + " : "
                        + ((HashMap<?, ?>) songsList.get(songIndex)).get("songTitle"));
            }
            LyricsArray.clear();
            mLyricsSpin.setEnabled(true);
            TrackEntry[] subsongs = andmusic.getSubsongs();
            int length = subsongs.length;
            for (int i = 0; i < length; i++) {
                // Each entry is the subsong index and its name right-aligned in 22 columns; for
                // example, subsong 0 named "Intro" shows as "[00] - " followed by 17 spaces and
                // "Intro".
                LyricsArray.add(String.format("[%02d] - %22s", i, subsongs[i].name));
            }
        }
        LyricsLabel1.setText("");
        LyricsLabel2.setText("");
        LyricsLabel3.setText("");
        for (int i = 0; i < 16; i++) {
            vw.heights[i] = 0;
            vw.buffer[i] = 0;
            pw.notes[i] = 0;
        }
        now = second = SystemClock.uptimeMillis();
        PlayState = 2;
        setupEqualizerFxAndUI();
        setupVisualizerFxAndUI();
        if (mVisualizer != null) mVisualizer.setEnabled(true);
        if (GraphMode2 > 0) {
            Bmap = drGraph.getBitmap();
        } else {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = null;
            mVisualizerHandler.sendMessage(msg);
        }
        lp = mWaveformView.getLayoutParams();
        lp.height = 0;
        mWaveformView.setLayoutParams(lp);
        lp = pw.getLayoutParams();
        lp.height = pianoHeight;
        pw.setLayoutParams(lp);
        ViewGroup.MarginLayoutParams mgParams = (ViewGroup.MarginLayoutParams) mWaveformView.getLayoutParams();
        mgParams.setMargins(mgParams.leftMargin, 0, mgParams.rightMargin, mgParams.bottomMargin);
        mWaveformView.setLayoutParams(mgParams);
        playThread = new Thread(new PlaybackThread(this));
        playThread.start();
        BarHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Writes the first five Effect levels, one per line, in the format LoadData reads. mCard 0
     * writes to app-private storage, and any other value writes to SetPath. Errors are printed and
     * a partial file may remain.
     */
    void SaveData(int mCard, String fName)
    {
    	FileOutputStream out;

        try {
        	if( mCard == 0 )
            	out = openFileOutput(fName, MODE_PRIVATE);
        	else
        	{
        		SetPath.mkdirs();
        		out = new FileOutputStream (SetPath+"/"+fName);
        	}
            // For example, levels 300, -200, 0, 0 and 100 give "300\n-200\n0\n0\n100\n".
            String value = String.format("%d\n%d\n%d\n%d\n%d\n", Effect[0],Effect[1],Effect[2],Effect[3],Effect[4]);
            out.write(value.getBytes());
            out.close();
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }

	public native int SetMusicPosition(int Loc);

    public native int SetParam( int instrument, int insIndex, int Mode1, int Key1, int numFreq1, int L1, int A1, int R1, int Mode2, int Key2, int numFreq2, int L2, int A2, int R2 );

	public native int SetParamPitch(int mSel, int value);

	public native int SetParamTempo(int Channel, int Tickrate);

	public native int SetParamVolume(int mSel, int value);

	public native int SetPosition(int Loc);

	public native void SongIndex( int Index );

	public native int SoundBuffer(int Index, short[] Buffer);

	public native void SoundClose();

	public native int SoundOpen(String path, String paramsFile, String lyricsFile, int Type);

	public native int UpdateLyrics();

	/**
	 * Writes the whole buffer to audio, blocking the calling thread. A return of 0 sleeps 1 ms and
	 * retries, a negative return logs and drops the rest, and partial writes continue from where
	 * they stopped.
	 */
	public void audioWriteByteBuffer(byte[] buffer)
	{
		 int pos = 0;
		 while (pos < buffer.length) {
		    int written = audio.write( buffer, pos, buffer.length - pos);

		    if (written > 0) {
		            pos += written;
		    } else if (written == 0) {
		            try {
		              Thread.sleep(1);
		            } catch (InterruptedException ie) {
		            }
		    } else {
		            Log.w("Debug", "SDL audio: error return from write(byte)");
		            break;
		    }
		  }
	}

	/**
	 * Short-sample version of audioWriteByteBuffer, with the same retry and error rules.
	 */
	public void audioWriteShortBuffer(short[] buffer)
	{
		 int pos = 0;
		 while (pos < buffer.length) {
		    int written = audio.write( buffer, pos, buffer.length - pos);
		    if (written > 0) {
		            pos += written;
		    } else if (written == 0) {
		            try {
		              Thread.sleep(1);
		            } catch (InterruptedException ie) {
		            }
		    } else {
		            Log.w("Debug", "SDL audio: error return from write(short)");
		            break;
		    }
		  }
	}

	 /**
     * functions to change Playing and Pausing song
     * */
    void btnPlay(){
    	// Native and decoder types toggle between PlayState 2 and 3 on their AudioTrack. The
    	// playback thread keeps running while PlayState is 3.
    	if( PlayType > 2 )
    	{
     		if( PlayState == 3 )
    		{
    			PlayState =2;
    			btnPlay.setImageResource(R.drawable.btn_pause);
	       		if( PlayType==3 || PlayType==4 || PlayType==13 )
	    			audio.play();
	       		else if( PlayType>4 )
	       			audio_mod.play();
     		}else{
    			PlayState =3;
    	       	if( PlayType==3 || PlayType==4 || PlayType==13 )
    	       		audio.pause();
    	       	else if( PlayType>4 )
    	       		audio_mod.pause();
    	        btnPlay.setImageResource(R.drawable.btn_play);
    		}
    	} else {
	   	     // check for already playing
		     if(mp.isPlaying()) {
		         // Pausing mp also removes the UI update tasks, so the clock and bars freeze until
		         // resume reposts them.
		         if(mp!=null){
		        	 mp.pause();
		        	 // Changing button image to play button
		        	 PlayState = 3;
			         mHandler.removeCallbacks(mUpdateTimeTask);
			         mBarHandler.removeCallbacks(mBarTask);
		        	 btnPlay.setImageResource(R.drawable.btn_play);
		        }
		   	} else if( PlayState == 0 && songsList.size()!= 0 )
		   	{
		   			// Play with nothing loaded starts the first song in the list.
		   			playSong( 0 );
		            currentSongIndex=0;

  		   	} else {
		   		// Resume song
		   		if( mp!=null && (PlayState == 3 || songsList.size()!= 0 ))
		   		{
		   			// Resuming mp restarts the progress tasks 100 ms later, and for MP3 also
		   			// redraws the waveform.
		   			PlayState = 2;
		   			mp.start();
		   			// Changing button image to pause button
		   			mHandler.postDelayed(mUpdateTimeTask, 100);
		   			mBarHandler.postDelayed(mBarTask, 100);
		   		    btnPlay.setImageResource(R.drawable.btn_pause);
		   		    if( PlayType==2 )	{
		  		    	mWaveformView.invalidate();
		  		    	if( Build.VERSION.SDK_INT > 11 )
		  		    	{
		  		    		mWaveformView.animate();
		  		    	}
		  		    }
		   		}
		  	  }
    	}
    }

	/**
	 * Width in pixels of the default display; Display.getSize is used above Android 3.1
	 * (HONEYCOMB_MR1).
	 */
	int getDisplayWidth(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = 0;

		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			Point size = new Point();
			display.getSize(size);

			width = size.x;
		} else {
			width = display.getWidth();  // deprecated
		}

		return(width);
	}

	/**
	 * Sorts the display into screen classes 0 to 5 by its short side, which the layout code uses
	 * for fixed sizes. It also stores screenW as the short side and screenH as the long one, and
	 * sets title_height from the density.
	 */
	public int getDeviceDisplay() {
        int ReturnValue = 0;

        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int width = 0, height = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);

            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth(); // deprecated
            height = display.getHeight(); // deprecated
        }
        Log.w(TAG,"Screen  : " + width + " " + height);

    	DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.densityDpi;
	    switch(density){
	      case DisplayMetrics.DENSITY_LOW:
	         title_height = 24;
	         break;
	      case DisplayMetrics.DENSITY_MEDIUM:
	         title_height = 32;
	         break;
	      case DisplayMetrics.DENSITY_HIGH:
	         title_height = 48;
	         break;
	      default :
	         title_height = 48;
	         break;
	      }

        // Portrait examples: 720x1280 fails each earlier test and gives 3 through width > 660.
        // 800x1280 gives 4, and 1080x1920 gives 5.
        if (width < height) {
            if( width < 480 ) {
                ReturnValue = 0;
                screenH = height;
                screenW = width;
            } else if( width < 600 ){
                ReturnValue = 1;
                screenH = height;
                screenW = width;
            } else if( width <= 660 ){
                ReturnValue = 2;
                screenH = height;
                screenW = width;
            } else if( width == 800 && height >= 1200){
                ReturnValue = 4;
                screenH = height;
                screenW = width;
            } else if( width > 800 && height >= 1200){
                ReturnValue = 5;
                screenH = height;
                screenW = width;
            } else if( width > 660 )
            {
                ReturnValue = 3;
                screenH = height;
                screenW = width;
            } else {
                ReturnValue = 1;
                screenH = height;
                screenW = width;
            }
        } else {
            // Landscape uses the height as the short side. Exactly 480 gives 1 and 1280x800 gives
            // 4; there is no landscape class 5.
            if( height < 480 ) {
                ReturnValue = 0;
                screenH = width;
                screenW = height;
            } else if( height <= 480 ){
                ReturnValue = 1;
                screenH = width;
                screenW = height;
            } else if( height <= 660 ){
                ReturnValue = 2;
                screenH = width;
                screenW = height;
            } else if( height == 800 && width == 1280){
                ReturnValue = 4;
                screenH = width;
                screenW = height;
            } else if( height > 660 ){
                ReturnValue = 3;
                screenH = width;
                screenW = height;
            } else {
                ReturnValue = 1;
                screenH = width;
                screenW = height;
            }
        }

        return ReturnValue;
    }

	/**
	 * Binary search of items for the event whose range, from its time up to the next event's time,
	 * holds currentDuration. items must be in ascending time order. Times are parsed with atoi on
	 * every probe. For times 0, 100, 200, 300 and t = 250, the first probe at index 2 matches and
	 * returns 2. The last event's range has no end. An empty list returns 0, and so does a time
	 * before the first event.
	 */
	public int getEventIndex(long currentDuration) {
		int startTime ,endTime;
		int min, max, mid;

		// max starts at items.size(), one past the last index; the mid + 1 check below keeps every
		// probe in range.
		min = 0;
		max =  items.size();

		while (min <= max) {
			mid = (min + max) / 2;
			// The last event has no following event to compare with, so it is returned directly.
			if (mid + 1 >= items.size())
				return mid;

			startTime = atoi(((EventItem) items.get(mid)).clock);
			endTime = atoi(((EventItem) items.get(mid + 1)).clock);

			if (currentDuration >= startTime && currentDuration < endTime) {
				return mid;
			} else if (currentDuration >= endTime) {
				min = mid + 1;
			} else {
				max = mid - 1;
			}
		}

		return 0;
	}

	public LyricEntry getLyricsContext(long dTime) {
		int i;
		long lineTime;

		String prevLyrics = "";
		String nextLyrics = "";

		for (i = mLyricsParser.times.size() - 1; i >= 0; --i) {
			lineTime = ((Long) mLyricsParser.times.get(i)).longValue();
			if (lineTime >= dTime) {
				continue;
			} else {
				String prev = prevLyrics;
				if (i > 0) {
					prev = (String) mLyricsParser.linesByTime
							.get(mLyricsParser.times.get(i - 1));
				}

				String currLyrics = (String) mLyricsParser.linesByTime
						.get(mLyricsParser.times.get(i));

				String next = nextLyrics;
				if (i < mLyricsParser.times.size() - 1) {
					next = (String) mLyricsParser.linesByTime
							.get(mLyricsParser.times.get(i + 1));
				}

				// The first argument is the line index, which EventIndex compares against
				// lastLyricsId to detect a line change.
				return new LyricEntry(this, i, prev, currLyrics, next);
			}
		}

		return new LyricEntry(this, -100, "", "", "");
	}

	public native int getModChannel(int[] octa, int[] note2, int[] length);

	public native int getMusicChannel(int[] octa, int[] note2, int[] length);

    /**
     * Top of the window's visible frame, which is the status bar height when the window sits under
     * it.
     */
    public int getStatusBarHeight() {
		Rect rectangle = new Rect();
    	Window window = getWindow();
    	window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

    	return rectangle.top;
    }

    /**
     * Distance from the status bar's bottom to the content view's top, that is the title or action
     * bar height.
     */
    public int getTitleBarHeight() {
	    int viewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
	    return (viewTop - getStatusBarHeight());
	}

    /**
     * Binds an ad platform adapter class, then picks the ad key by whether the device language is
     * Korean.
     */
    protected void initAds() {
        AdlibConfig.getInstance().bindPlatform("ADMOB", "aboard.and.andbird.ads.SubAdlibAdViewAdmob");
        if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
            setAdlibKey("YOUR_ADLIB_KEY_KO");
            Log.i("Locale", "ko");
        } else {
            setAdlibKey("YOUR_ADLIB_KEY");
            Log.i("Locale", "ex");
        }
    }

    public void makeToast(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the resultCode is checked: a result of 100 with a songIndex extra plays that song.
     * Missing extras are ignored.
     */
    @Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == 100) {
    		try {
    		    currentSongIndex = data.getExtras().getInt("songIndex");
            	playSong(currentSongIndex);
		    } catch (Exception e) {}
  		}
    }

    /**
     * The exit action is on the negative button labelled "Ok", and the positive button labelled
     * "Cancel" does nothing.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Program Alert");
        builder.setMessage("Exit?");
        builder.setNegativeButton("Ok", new ExitDialogListener(this));
        builder.setPositiveButton("Cancel", new CancelNoOpListener(this));
        builder.show();
    }

    // OnCompletionListener, to play the next song when previous one finished
	@Override
	public void onCompletion(MediaPlayer player)
	{
		// Repeat replays the current song, shuffle picks any index (possibly the same song),
		// otherwise it plays the next song, wrapping to the first. An empty list only sets
		// PlayState to 0.
		PlayState = 0;

		if(songsList.size() == 0)
  		{

  		}
  		else if(isRepeat)
  		{
  			// repeat is on play same song again
   			playSong(currentSongIndex);
  		}
  		else if(isShuffle)
  		{
  			// shuffle is on - play a random song
  		    Random rand = new Random();
  		    currentSongIndex = rand.nextInt(songsList.size());
  		    playSong(currentSongIndex);
  		}
  		else if(currentSongIndex < (songsList.size() - 1))
  		{
  			// play next song
   			playSong(currentSongIndex + 1);
  			currentSongIndex = currentSongIndex + 1;
  		}
  		else
  		{
  			// play first song
  			playSong(0);
  			currentSongIndex = 0;
  		}
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the whole screen. It requests permissions, sorts the display into a screen class,
        // creates the AudioTracks, and loads skins, colours, presets and the song folder from
        // prefs. It sizes the dials, graph and piano for the screen class and binds the service.
        // An equalizer is created on the mp2 clip, so the dials work before any song plays.
        super.onCreate(savedInstanceState);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
        {
            checkFilePermission(this);
        }

        // Android 12 (S) and later also ask for phone state and notifications; Android 6 (M) to 11
        // ask for storage and audio recording only.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.POST_NOTIFICATIONS,
                    }, CALL_REQUEST_CODE);
        } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
            }, CALL_REQUEST_CODE);
        }

    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.player);
        screen = getDeviceDisplay();
    	Log.w(TAG,"Screen  : " + screen + " " + screenW + " " + screenH);

    	try {
    		SetPath.mkdirs();
    	} catch (SecurityException e) {
    	}

        PlayState=0;

    	GraphMode=0;
    	GraphMode2=0;
    	mLyricsMode=0;
   		LockMode=0;

        FocusChanged=0;

        // Font sizes outside -20 to 20 are reset to 0.
        mFontSize = Prefs.getInt(getApplicationContext(), "size");
        if( mFontSize < -20 || mFontSize > 20 )
        	mFontSize = 0;

        for(int i=0;i<5;i++)
       	{
       		bars[i]=null;
        }

        // All player buttons
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnForward = (ImageButton) findViewById(R.id.btnForward);
        btnBackward = (ImageButton) findViewById(R.id.btnBackward);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnPlaylist = (ImageButton) findViewById(R.id.btnPlaylist);
        btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
        btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        LyricsLabel1= (TextView) findViewById(R.id.Lyrics1);
        LyricsLabel2= (TextView) findViewById(R.id.Lyrics2);
        LyricsLabel3= (TextView) findViewById(R.id.Lyrics3);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
    	mLyricsSpin = (Spinner) findViewById(R.id.LyricsSpin);

    	songCurrentDurationLabel.setOnClickListener(new RecordButtonClickListener(this));
    	songTotalDurationLabel.setOnLongClickListener(new RecordToggleLongClickListener(this));
    	songTotalDurationLabel.setOnClickListener(new RecordClickListener(this));

    	// Create Buffer Hardware Resource for Mod
        minSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audio = new AudioTrack (AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM );

        minSize2 = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audio_mod = new AudioTrack (AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, minSize2, AudioTrack.MODE_STREAM );

        // Buffers are an eighth of the minimum track size in shorts. The byte buffer is twice the
        // int buffer's length.
        audio_buffer  = new short[minSize/8];
        audio_buffer2 = new short[minSize2/8];
        audio_buffer3 = new int[minSize2];
        audio_buffer3_out = new byte[audio_buffer3.length * 2];

        if( copybank == "" )
        	CopyBank();

        MusicHandler = new UiMessageHandler( this );
    	now = SystemClock.uptimeMillis();

        BarHandler = new ProgressTickHandler( this );

    	AndroidSet = (ImageButton) findViewById( R.id.AndroidSet );
    	AndroidSet.setBackgroundColor(Color.TRANSPARENT);
    	AndroidSet.setOnClickListener(new EqualizerPresetClickListener(this));

    	UserSet = (ImageButton) findViewById( R.id.UserSet );
    	UserSet.setBackgroundColor(Color.TRANSPARENT);
    	UserSet.setOnClickListener(new UserPresetClickListener(this));

    	Skin[0]=null;
    	Skin[1]=null;
    	Skin[2]=null;
    	Skin[3]=null;
    	Skin[4]=null;
    	Skin[5]=null;

    	Skin[0] = Prefs.getString(getApplicationContext(),"skin0");
        Skin[1] = Prefs.getString(getApplicationContext(),"skin1");
        Skin[2] = Prefs.getString(getApplicationContext(),"skin2");
        Skin[3] = Prefs.getString(getApplicationContext(),"skin3");
        Skin[4] = Prefs.getString(getApplicationContext(),"skin4");
        Skin[5] = Prefs.getString(getApplicationContext(),"skin5");

    	File f = new File("/storage/emulated/0/Download/aboard/andbird/i0.png");

        // The graph backdrop comes from the pref skin, then i0.png in the andbird folder, then the
        // bundled back1 drawable.
        if( Skin[0] != null )
        {
        	drGraph = new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/"+Skin[0]);
        	Bmap = drGraph.getBitmap();
        } else if( f.exists() ){
        	drGraph = new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/i0.png");
        	Bmap = drGraph.getBitmap();
        } else {
        	drGraph = (BitmapDrawable) getResources().getDrawable( R.drawable.back1 );
        }

    	// Missing prefs give 0, meaning a flat band.
    	Effect[0] = (short) Prefs.getInt(getApplicationContext(),"effect1");
		Effect[1] = (short) Prefs.getInt(getApplicationContext(),"effect2");
        Effect[2] = (short) Prefs.getInt(getApplicationContext(),"effect3");
        Effect[3] = (short) Prefs.getInt(getApplicationContext(),"effect4");
        Effect[4] = (short) Prefs.getInt(getApplicationContext(),"effect5");

    	// Getting Shuffle and Repeat information
        isShuffle = Prefs.getBoolean(getApplicationContext(),"shuffle");
        if( isShuffle )
        	btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);

        isRepeat = Prefs.getBoolean(getApplicationContext(),"repeat");
        if( isRepeat )
        	btnRepeat.setImageResource(R.drawable.btn_repeat_focused);

        GraphMode = Prefs.getInt(getApplicationContext(),"graphmode");
        GraphMode2 = Prefs.getInt(getApplicationContext(),"graphmode2");
        mLyricsMode = Prefs.getInt(getApplicationContext(),"lyricmode");
        LockMode = Prefs.getInt(getApplicationContext(),"lockmode");
    	((AndSong) getApplication()).charset = Prefs.getString(getApplicationContext(),"charset");
    	// A missing charset pref defaults to euc-kr.
    	if( ((AndSong) getApplication()).charset == null )
    		((AndSong) getApplication()).charset = "euc-kr";

    	// A stored colour of 0 counts as unset and falls back to white, gray and cyan. Label 2,
    	// the current line, uses colour 1, and labels 1 and 3 use colour 2.
    	LyricsColor1 = Prefs.getInt(getApplicationContext(),"color1");
    	if( LyricsColor1 == 0 )
    		LyricsColor1 = Color.WHITE;
    	LyricsColor2 = Prefs.getInt(getApplicationContext(),"color2");
    	if( LyricsColor2 == 0 )
    		LyricsColor2 = Color.GRAY;
    	LyricsColor3= Prefs.getInt(getApplicationContext(),"color3");
       	if( LyricsColor3 == 0 )
    		LyricsColor3 = Color.CYAN;

    	LyricsLabel1.setTextColor(LyricsColor2);
    	LyricsLabel2.setTextColor(LyricsColor1);
    	LyricsLabel3.setTextColor(LyricsColor2);

   		audiomanager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
    	mLyricsParser = new LyricParser(this);

    	// The first line of andbird.dat in app storage names the media folder.
    	try {
    		BufferedReader inCard = new BufferedReader(new FileReader(getFilesDir().toString() + "/andbird.dat" ));
            MediaPath = inCard.readLine();
            inCard.close();
    	} catch( Exception e ) {
    		MediaPath = InternalCard + "/";
    	}
    	// If the folder cannot be listed, the app's external files folder is tried; if that also
    	// fails songsList stays as it was.
    	try {
	        songsList = ((AndSong) getApplication()).loadDirectory(MediaPath);
        } catch (Exception e) {
    	    try {
                MediaPath = "/storage/emulated/0/Android/Data/aboard.and.andbird/files/";
                songsList = ((AndSong) getApplication()).loadDirectory(MediaPath);
            } catch (Exception e2) {
            }
    	}

    	RelativeLayout ll = (RelativeLayout) findViewById(R.id.mainroot);
    	// LayoutResizeTask runs after the root layout has been laid out.
    	ll.post(new LayoutResizeTask(this));

	    // Each dial is a square an eighth of the long screen side; for example, 1920 gives 240 px.
	    bars[0]= (CircleSeekBar) findViewById(R.id.bar1);
	    lp = bars[0].getLayoutParams();
	    lp.width = screenH/8;
	    lp.height = screenH/8;
		bars[0].setLayoutParams(lp);
		bars[0].lockMode = LockMode;

	    bars[1]= (CircleSeekBar) findViewById(R.id.bar2);
	    lp = bars[1].getLayoutParams();
	    lp.width = screenH/8;
	    lp.height = screenH/8;
		bars[1].setLayoutParams(lp);
		bars[1].lockMode = LockMode;

	    bars[2]= (CircleSeekBar) findViewById(R.id.bar3);
	    lp = bars[2].getLayoutParams();
	    lp.width = screenH/8;
	    lp.height = screenH/8;
		bars[2].setLayoutParams(lp);
		bars[2].lockMode = LockMode;

	    bars[3]= (CircleSeekBar) findViewById(R.id.bar4);
	    lp = bars[3].getLayoutParams();
	    lp.width = screenH/8;
	    lp.height = screenH/8;
		bars[3].setLayoutParams(lp);
		bars[3].lockMode = LockMode;

	    bars[4]= (CircleSeekBar) findViewById(R.id.bar5);
	    lp = bars[4].getLayoutParams();
	    lp.width = screenH/8;
	    lp.height = screenH/8;
		bars[4].setLayoutParams(lp);
		bars[4].lockMode = LockMode;

		LinearLayout ll2 = (LinearLayout) findViewById(R.id.songEvent);
		// This height is provisional; onWindowFocusChanged recomputes it.
		h_equalize = screenH/4;
		ll2.getLayoutParams().height = h_equalize;
		ll2.requestLayout();

		mList =  (ListView) findViewById(R.id.eventlist);
		mList.setVisibility(View.INVISIBLE);

		FrameLayout llGraph =  (FrameLayout) findViewById(R.id.GraphBoard);
		Log.w(TAG,"Screen  : " + screen + " " + screenW + " " + screenH + " " + DPFromPixel(1));

		// The graph board gets a fixed size per screen class, and VISUALIZER_HEIGHT_DIP follows
		// its height. Class 1 keeps the layout's own size, and 1080x1920 screens get a 660x390
		// board.
		if( screen==0 )
        {
            lp = llGraph.getLayoutParams();
            lp.width = 202;
            lp.height = 90;
            VISUALIZER_HEIGHT_DIP = DPFromPixel(lp.height);
            llGraph.setLayoutParams(lp);
        } else if( screen==1 ) {
            lp = llGraph.getLayoutParams();
            VISUALIZER_HEIGHT_DIP = DPFromPixel(lp.height);
        } else if( screen==2 ) {
            lp = llGraph.getLayoutParams();
            lp.width = 580;
            lp.height = 195;
            VISUALIZER_HEIGHT_DIP = DPFromPixel(lp.height);
            llGraph.setLayoutParams(lp);
		  	ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) llGraph.getLayoutParams();
		  	params2.setMargins(( screenW - 580 )/2, 10, 0, 20);
			llGraph.setLayoutParams(params2);
		} else if( screen==3 ) {
			lp = llGraph.getLayoutParams();
			lp.width = 660;
			lp.height = 195;
			VISUALIZER_HEIGHT_DIP = DPFromPixel(lp.height);

		    if( screenW==1080 && screenH==1920 ) {
				lp.width = 660;
				lp.height = 390;
				VISUALIZER_HEIGHT_DIP = DPFromPixel(lp.height);
			}

		    llGraph.setLayoutParams(lp);
		} else if( screen==4 ) {
			lp = llGraph.getLayoutParams();
			lp.width = 660;
			lp.height = 195;
			VISUALIZER_HEIGHT_DIP = DPFromPixel(lp.height);
			llGraph.setLayoutParams(lp);
		} else if( screen==5 ) {
			lp = llGraph.getLayoutParams();
			lp.width = 1320;
			lp.height = 390;
			VISUALIZER_HEIGHT_DIP = DPFromPixel(lp.height);

		    if( screenW==1080 && screenH==1920 ) {
				lp.width = 660;
				lp.height = 390;
				VISUALIZER_HEIGHT_DIP = DPFromPixel(lp.height);
			}

			llGraph.setLayoutParams(lp);
        }

		// The bar graph view and a vertical layout with the visualizer are stacked in the same
		// frame.
		vw = new GraphView( this, this );
		llGraph.addView(vw);

		mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		llGraph.addView(mLinearLayout);

		// Add the visualize view
		mVisualizerView = new VisualizerView(this, this);
		mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int)(VISUALIZER_HEIGHT_DIP * getResources().getDisplayMetrics().density)));
		mLinearLayout.addView(mVisualizerView);

		mVisualizerView.setOnTouchListener(new SwipeTouchListener(this));
		mVisualizerView.setOnLongClickListener(new VolumeLongClickListener(this));

		// The waveform starts at zero height, and PlayMp3 opens it; its callbacks come back to
		// this activity.
		mWaveformView = (WaveView) findViewById(R.id.waveform);
		lp = mWaveformView.getLayoutParams();
		lp.height = 0;
		lp.width = screenW;
		mWaveformView.setLayoutParams(lp);
		mWaveformView.setListener(this);

		// The lyric list view is shrunk to nothing and hidden. mLyricList still holds lines for
		// the three lyric labels.
		mLyricView = (ListView) findViewById(R.id.LyricList);
		mLyricList = new ArrayList();

    	if( screen == 0 )
			mLyricAdapter = new ArrayAdapter( this, R.layout.lyric_item0, mLyricList );
    	else
    		mLyricAdapter = new ArrayAdapter( this, R.layout.lyric_item1, mLyricList );

		mLyricView.setAdapter( mLyricAdapter );
		lp = mLyricView.getLayoutParams();
		lp.width = 0;
		lp.height = 0;
		mLyricView.setLayoutParams(lp);
		mLyricView.setVisibility(View.INVISIBLE);

		pw = new PianoView( this, this );

		FrameLayout llPiano =  (FrameLayout) findViewById(R.id.PianoBoard);

		// Fixed piano size and margins per screen class. pianoHeight keeps the height for the play
		// methods to restore.
		if( screen==0 ) {
			lp = llPiano.getLayoutParams();
			lp.width = 315;
			lp.height = 19;
			// pianoHeight is kept so the play methods can restore the piano after MP3 playback
			// has collapsed it.
			pianoHeight = 19;
			llPiano.setLayoutParams(lp);
		   	ViewGroup.MarginLayoutParams mPiano = (ViewGroup.MarginLayoutParams) llPiano.getLayoutParams();
		   	mPiano.setMargins(mPiano.leftMargin, 5, mPiano.rightMargin, 8);
		   	llPiano.setLayoutParams(mPiano);
		} else if( screen==2 ) {
			lp = llPiano.getLayoutParams();
			lp.width = 551;
			lp.height = 80;
			pianoHeight = 80;
			llPiano.setLayoutParams(lp);
		   	ViewGroup.MarginLayoutParams mPiano = (ViewGroup.MarginLayoutParams) llPiano.getLayoutParams();
		   	mPiano.setMargins(mPiano.leftMargin, 10, mPiano.rightMargin, 10);
		   	llPiano.setLayoutParams(mPiano);
		} else if( screen==3 ) {
			lp = llPiano.getLayoutParams();
			lp.width = 660;
			lp.height = 80;
			pianoHeight = 80;
			llPiano.setLayoutParams(lp);
		   	ViewGroup.MarginLayoutParams mPiano = (ViewGroup.MarginLayoutParams) llPiano.getLayoutParams();
		   	mPiano.setMargins(mPiano.leftMargin, 20, mPiano.rightMargin, 20);
		   	llPiano.setLayoutParams(mPiano);
		} else if( screen==4 ) {
			lp = llPiano.getLayoutParams();
			lp.width = 660;
			lp.height = 80;
			pianoHeight = 80;
			llPiano.setLayoutParams(lp);
		   	ViewGroup.MarginLayoutParams mPiano = (ViewGroup.MarginLayoutParams) llPiano.getLayoutParams();
		   	mPiano.setMargins(mPiano.leftMargin, 20, mPiano.rightMargin, 20);
		   	llPiano.setLayoutParams(mPiano);
		} else if( screen==5 ) {
			lp = llPiano.getLayoutParams();
			lp.width = 1322;
			lp.height = 160;
			pianoHeight = 160;
			llPiano.setLayoutParams(lp);
		   	ViewGroup.MarginLayoutParams mPiano = (ViewGroup.MarginLayoutParams) llPiano.getLayoutParams();
		   	mPiano.setMargins(mPiano.leftMargin, 20, mPiano.rightMargin, 20);
		   	llPiano.setLayoutParams(mPiano);
		} else {
			lp = llPiano.getLayoutParams();
			lp.width = 470;
			lp.height = 39;
			pianoHeight = lp.height;
			llPiano.setLayoutParams(lp);
		   	ViewGroup.MarginLayoutParams mPiano = (ViewGroup.MarginLayoutParams) llPiano.getLayoutParams();
		   	mPiano.setMargins(mPiano.leftMargin, 0, mPiano.rightMargin, 10);
		   	llPiano.setLayoutParams(mPiano);
		}

		llPiano.addView(pw);

  		for (int i=0; i<16; i+=1)
		{
    		vw.heights[i] = 0;
    		pw.notes[i] = 0;
		}

        initAds();

        setAdsContainer(R.id.ads);

       	// The event list adapter shows items, the MIDI events filled by the loader thread.
       	Adapter = new EventAdapter(this, this, items);
        mList.setAdapter(Adapter);

        // Bound for messaging through mConnection and also started, so the service stays up after
        // unbinding.
        bindService(new Intent(this, AndBirdService.class), mConnection, Context.BIND_AUTO_CREATE);
        startService(new Intent(this, AndBirdService.class));

        mp = new MediaPlayer();
        utils = new TimeUtils();

        // The startup clip is started and stopped at once. PlayType 0 then binds the first
        // Equalizer to mp2's session.
        mp2=new MediaPlayer();
        mp2=MediaPlayer.create(this, R.raw.andbird);
        mp2.setLooping(false);
        mp2.start();
        mp2.stop();
        PlayType=0;
        setupEqualizerFxAndUI();

    	// The lyric spinner is hidden with a single "Lyrics" entry; play methods refill and enable
    	// it.
    	mLyricsSpin.setVisibility(View.INVISIBLE);
 		LyricsArray = new ArrayList();
 		LyricsArray.add("Lyrics");
		mLyricsSpin.setEnabled(false);
		mLyricsSpin.setSelection(0);
		LyricsAdapter = new ArrayAdapter( this, R.layout.spinner_item, LyricsArray );
    	mLyricsSpin.setAdapter( LyricsAdapter );
    	mLyricsSpin.setOnItemSelectedListener(new LyricsSpinnerSelectListener(this) );

    	// Listeners
        songProgressBar.setOnSeekBarChangeListener(this);

		btnPlay.setOnClickListener(new PlayPauseClickListener(this));
		btnForward.setOnClickListener(new SeekForwardClickListener(this));
		btnBackward.setOnClickListener(new SeekBackwardClickListener(this));
		btnNext.setOnClickListener(new NextClickListener(this));
		btnPrevious.setOnClickListener(new PrevClickListener(this));
		btnRepeat.setOnClickListener(new RepeatClickListener(this));
		btnShuffle.setOnClickListener(new ShuffleClickListener(this));
		btnPlaylist.setOnClickListener(new PlaylistClickListener(this));
		btnPlaylist.setOnLongClickListener(new RecognizeLongClickListener(this));

		// Speech recognition for free-form input in the device language, with results going to
		// VoiceRecognitionListener.
		mRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		RegIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        RegIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
        RegIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        RegIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mRecognizer.setRecognitionListener( listener );

        Recog_stat=0;
    }

    /**
     * Builds dialogs by id. The progress ids store their dialog in mProgressDialog or
     * mMP3ProgressDialog for later updates. The list dialogs show mFileList, so the caller must
     * fill it before showDialog. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        EditText input = new EditText(this);
        InputFilter[] Filters = new InputFilter[1];
        Dialog dialog;

        switch (id) {
            case IDD__HORIZONTAL_PROGRESS:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMessage("Loading ...");
                dialog = mProgressDialog;
                break;

            case IDD_WHEEL_PROGRESS:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage("Loading ...");
                dialog = mProgressDialog;
                break;

            case IDD_THREAD_PROGRESS:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMessage("Loading ...");
                dialog = mProgressDialog;
                break;

            case IDD_MP3_PROGRESS:
                mMP3ProgressDialog = new ProgressDialog(this);
                mMP3ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mMP3ProgressDialog.setMessage("Loading ...");
                dialog = mMP3ProgressDialog;
                break;

            // The preset dialog has OK on the negative button and Cancel on the positive, like the
            // exit dialog.
            case DIALOG_LOAD_FILE:
                radioSelection = -1;
                ad.setTitle("Load Preset");
                ad.setNegativeButton("OK", new LoadSelectedFileListener(this))
                        .setNeutralButton("Delete", new DeleteSelectedFileListener(this))
                        .setPositiveButton("Cancel", new DismissFileDialogListener(this))
                        .setSingleChoiceItems(mFileList, -1, new RadioSelectionListener(this));
                dialog = ad.show();
                break;

            // Preset names are one line of at most 14 characters.
            case DIALOG_SAVE_FILE:
                input.setSingleLine();
                Filters[0] = new InputFilter.LengthFilter(14);
                input.setFilters(Filters);

                ad.setTitle("Save Preset");
                ad.setView(input);
                ad.setPositiveButton("Ok", new SaveNameListener(this, input));
                ad.setNegativeButton("Cancel", new CloseDialogListener(this));
                dialog = ad.show();
                break;

            case DIALOG_ALOAD_FILE:
                radioSelection = -1;
                ad.setTitle("Android Preset");
                ad.setNegativeButton("OK", new ApplyEqualizerPresetListener(this))
                        .setPositiveButton("Cancel", new DismissEqualizerDialogListener(this))
                        .setSingleChoiceItems(mFileList, -1, new RadioSelectListener(this));
                dialog = ad.show();
                break;

            // Offers six skin slots in a spinner beside the image files from loadImageFileList.
            case DIALOG_USER_SKIN: {
                radioSelection = -1;
                ad.setTitle("User Skin");
                View v = LayoutInflater.from(this).inflate(R.layout.spinner, null);
                spinner_skin = (Spinner) v.findViewById(R.id.spinner_skin);
                ArrayList skinList = new ArrayList();
                skinList.add("Skin-0");
                skinList.add("Skin-1");
                skinList.add("Skin-2");
                skinList.add("Skin-3");
                skinList.add("Skin-4");
                skinList.add("Skin-5");
                ArrayAdapter skinAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, skinList);
                skinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_skin.setAdapter(skinAdapter);
                spinner_skin.setOnItemSelectedListener(new NoOpItemSelectedListener(this));
                ad.setView(v);
                ad.setPositiveButton("OK", new SkinApplyListener(this))
                        .setNeutralButton("None", new SkinResetListener(this))
                        .setNegativeButton("Cancel", new DismissDialogListener(this))
                        .setSingleChoiceItems(mFileList, -1, new RadioSelectListener(this));
                dialog = ad.show();
                break;
            }

            case DIALOG_INS:
                radioSelection = -1;
                ad.setTitle("Instrument");
                ad.setPositiveButton("OK", new SelectInstrumentListener(this))
                        .setNegativeButton("Cancel", new DismissInstrumentDialogListener(this))
                        .setSingleChoiceItems(mFileList, -1, new RadioSelectListener(this));
                dialog = ad.show();
                break;

            // The title names the selected instrument and the operator parameter being edited; an
            // operator outside 0 to 5 leaves the title unset.
            case DIALOG_MOD:
                radioSelection = -1;
                switch (operator) {
                    case 0:
                        ad.setTitle(InstName[insnum] + "  -  AttackRate");
                        break;
                    case 1:
                        ad.setTitle(InstName[insnum] + "  -  DecayRate");
                        break;
                    case 2:
                        ad.setTitle(InstName[insnum] + "  -  FreqMultiplier");
                        break;
                    case 3:
                        ad.setTitle(InstName[insnum] + "  -  SustainLevel");
                        break;
                    case 4:
                        ad.setTitle(InstName[insnum] + "  -  ReleaseRate");
                        break;
                    case 5:
                        ad.setTitle(InstName[insnum] + "  -  OutputLevel");
                        break;
                    default:
                        break;
                }
                ad.setPositiveButton("OK", new SelectOperatorListener(this))
                        .setNegativeButton("Cancel", new DismissOperatorDialogListener(this))
                        .setSingleChoiceItems(mFileList, -1, new RadioSelectListener(this));
                dialog = ad.show();
                break;

            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * Menu item order is fixed here; onPrepareOptionsMenu rebuilds the same list each time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
  	    boolean result = super.onCreateOptionsMenu(menu);

        menu.add(0, MENU_ALOAD, 0, "Base Preset");
  	    menu.add(0, MENU_PLOAD, 0, "Load Preset");
        menu.add(0, MENU_PSAVE, 0, "Save Preset");
        menu.add(0, MENU_LOAD, 0, "PlayList");
        menu.add(0, MENU_LOCK, 0, "Setting Lock");
        menu.add(0, MENU_SKIN, 0, "User Skin");
        menu.add(0, MENU_TIME, 0, "Sleep Timer");
        menu.add(0, MENU_CHAR, 0, "Setting Lyrics: "+((AndSong) getApplication()).charset );

  	    return result;
    }

	/**
	 * Stops native playback by setting PlayState 0 and joining the thread before MusicClose or
	 * SoundClose. It then cancels the visualizer Timer, stops and unbinds the service, and removes
	 * the UI tasks. It releases the effects, players, AudioTracks, recorder and recognizer in that
	 * order. Finally it kills the process.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if( PlayType > 2 ) {
			PlayState = 0;
            if (playThread != null && playThread.isAlive()) {
                try {
                    playThread.join();
                } catch (InterruptedException ie) {
                }
            }
            if (PlayType == 8)
                MusicClose();
            else
                SoundClose();
		}

	    if (mTimer != null) {
	        mTimer.cancel();
	        mTimer = null;
	    }

		stopService(new Intent(this, AndBirdService.class));

		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}

		mHandler.removeCallbacks(mUpdateTimeTask);
		mBarHandler.removeCallbacks(mBarTask);

    	if ( mVisualizer != null ) {
    		mVisualizer.release();
    	}

	   	if( mEqualizer != null )
    	{
    		mEqualizer.release();
       		RemoveEqualizerFxAndUI();
    	}

    	if(mp != null)
        {
    		if (mp.isPlaying())
                mp.stop();
            mp.release();
        }

     	if(mp2 != null)
            mp2.release();

      	if(audio != null)
            audio.release();

      	if(audio_mod != null)
            audio_mod.release();

      	if (AndRecorder != null) { // Check if mediarecord object exists.
     		try {
     			AndRecorder.stop();
     		}catch(Exception e){
     			Log.w("Debug", "RecordEnd : ", e);
     		}
     		AndRecorder.release();
     		AndRecorder = null;
        }

		if(mRecognizer != null )
        {
        	 mRecognizer.destroy();
        }

		// The process ends here, so no state survives into a new activity instance.
		android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Handles the options menu. Preset and skin items refresh mFileList before showing their
     * dialog, the lock item toggles LockMode on all dials and saves it, and the sleep timer opens
     * a 24-hour time picker.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){
  	    super.onMenuItemSelected(featureId, item);
	    switch(item.getItemId()){

	    case MENU_CHAR: {
		    LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		    View layout = inflater.inflate(R.layout.dialog, (ViewGroup)findViewById(R.id.layout_root) );

		    EditText eName = (EditText) layout.findViewById(R.id.dlgName);
		    EditText eColor1a = (EditText) layout.findViewById(R.id.Color1_R);
		    EditText eColor1b = (EditText) layout.findViewById(R.id.Color1_G);
		    EditText eColor1c = (EditText) layout.findViewById(R.id.Color1_B);
		    EditText eColor2a = (EditText) layout.findViewById(R.id.Color2_R);
		    EditText eColor2b = (EditText) layout.findViewById(R.id.Color2_G);
		    EditText eColor2c = (EditText) layout.findViewById(R.id.Color2_B);
		    EditText eColor3a = (EditText) layout.findViewById(R.id.Color3_R);
		    EditText eColor3b = (EditText) layout.findViewById(R.id.Color3_G);
		    EditText eColor3c = (EditText) layout.findViewById(R.id.Color3_B);
		    EditText eSize = (EditText) layout.findViewById(R.id.FontSize);

            eSize.setText("" + mFontSize );

		    ((TextView) layout.findViewById(R.id.Color1_T)).setOnClickListener(new SetWhiteColorListener(this, eColor1a, eColor1b, eColor1c));
		    ((TextView) layout.findViewById(R.id.Color2_T)).setOnClickListener(new SetGrayColorListener(this, eColor2a, eColor2b, eColor2c));
		    ((TextView) layout.findViewById(R.id.Color3_T)).setOnClickListener(new SetCyanColorListener(this, eColor3a, eColor3b, eColor3c));

		    AlertDialog.Builder ad = new AlertDialog.Builder(this);
		    ad.setTitle("Setting Lyrics");
		    ad.setView(layout);
		    eName.setText( ((AndSong) getApplication()).charset );
		    eColor1a.setText("" + Color.red(LyricsColor1) );
		    eColor1b.setText("" + Color.green(LyricsColor1) );
		    eColor1c.setText("" + Color.blue(LyricsColor1) );
		    eColor2a.setText("" + Color.red(LyricsColor2) );
		    eColor2b.setText("" + Color.green(LyricsColor2) );
		    eColor2c.setText("" + Color.blue(LyricsColor2) );
		    eColor3a.setText("" + Color.red(LyricsColor3) );
		    eColor3b.setText("" + Color.green(LyricsColor3) );
		    eColor3c.setText("" + Color.blue(LyricsColor3) );

		    ad.setPositiveButton("Close", new ConfirmNoOpListener(this));
		    ad.setNegativeButton("Save", new ApplySettingsListener(this, eName, eColor1a, eColor1b, eColor1c,
		            eColor2a, eColor2b, eColor2c, eColor3a, eColor3b, eColor3c, eSize));
		    ad.create().show();
		    break;
	    }

	    case MENU_LOAD:
			startActivityForResult(new Intent(getApplicationContext(), TabManager.class), 100);
			break;

	    case MENU_PLOAD:
		    loadFileList();
		    showDialog(DIALOG_LOAD_FILE);
		    break;

	    case MENU_PSAVE:
		    showDialog(DIALOG_SAVE_FILE);
		    break;

	    case MENU_ALOAD: {
	        if( mEqualizer == null )
	    	    return false;

		    // Up to ten preset names fill the list. With five presets, slots 5 to 9 keep the
		    // labels "6" to "10". No equalizer, or one with no presets, ends the handler early
		    // with false.
		    String[] AndroidPreset = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
		    short numberOfPresets = mEqualizer.getNumberOfPresets();
		    if( numberOfPresets == 0 )
	        	return false;

		    for( short i=0; i<numberOfPresets; i++ ) {
		        if( i > 9 )
		        	break;
		        AndroidPreset[i] = mEqualizer.getPresetName(i);
		    }
		    mFileList = AndroidPreset;
		    showDialog(DIALOG_ALOAD_FILE);
		    break;
	    }

  	    case MENU_LOCK:
			if( LockMode == 0 ) {
				LockMode = 1;
				Toast.makeText(getApplicationContext(), "Setting Lock = On", Toast.LENGTH_LONG).show();
				for(int i=0;i<5;i++)
			   	{
			   		if( bars[i] != null )
			   		{
			   			bars[i].lockMode = 1;
			   			bars[i].invalidate();
			   		}
			    }
			} else {
				LockMode = 0;
				Toast.makeText(getApplicationContext(), "Setting Lock = Off", Toast.LENGTH_LONG).show();
				for(int i=0;i<5;i++)
			   	{
			   		if( bars[i] != null )
			   		{
			   			bars[i].lockMode = 0;
			   			bars[i].invalidate();
			   		}
			    }
			}
			Prefs.putInt(getApplicationContext(),"lockmode", LockMode);
		    break;

	    case MENU_SKIN:
		    loadImageFileList();
		    showDialog(DIALOG_USER_SKIN);
		    break;

	    case MENU_TIME:
		    calendar = Calendar.getInstance();
			timeDlg = new TimePickerDialog(this, new SleepTimerListener(this),
			        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
	        timeDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ResetTimerListener(this));
	        timeDlg.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", timeDlg);
			timeDlg.show();
		    break;

		default:
		    return true;
	    }
    	return true;
    }

  	/** Called when the activity loses its priority */
  	@Override
  	protected void onPause()
  	{
  		// Releases the wake lock taken in onResume; Act 0 lets EventIndex drop the UI update
  		// tasks.
  		super.onPause();

        Act = 0;
  		wl.release();
  	}

  	/**
  	 * Runs on each showDialog. For the MIDI loader it clears items and mLyricList, zeroes the bar,
  	 * and starts a fresh PlaybackProgressThread that reports through MidiLoadHandler.
  	 */
  	@Override
  	protected void onPrepareDialog(int id, Dialog dialog) {
  		switch(id) {
   		case IDD_THREAD_PROGRESS:
  	         items.clear();
  	         mLyricList.clear();
  	         mProgressDialog.setProgress(0);
  	         progressThread = new PlaybackProgressThread(this, MidiLoadHandler);
  	         progressThread.start();
  	         break;

  		case IDD_MP3_PROGRESS:
  			items.clear();
  			mLyricList.clear();
  	         break;

  	    default:
  	         break;
      	}
  	}

    /**
     * Rebuilding the menu each time keeps the charset in the last item's label current.
     */
    @Override
  	public boolean onPrepareOptionsMenu(Menu menu) {
  		boolean result = super.onCreateOptionsMenu(menu);
  		menu.clear();

        menu.add(0, MENU_ALOAD, 0, "Base Preset");
  	  	menu.add(0, MENU_PLOAD, 0, "Load Preset");
        menu.add(0, MENU_PSAVE, 0, "Save Preset");
        menu.add(0, MENU_LOAD, 0, "PlayList");
        menu.add(0, MENU_LOCK, 0, "Setting Lock");
        menu.add(0, MENU_SKIN, 0, "User Skin");
        menu.add(0, MENU_TIME, 0, "Sleep Timer");
        menu.add(0, MENU_CHAR, 0, "Setting Lyrics: "+((AndSong) getApplication()).charset );
  		return result;
  	}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

	/**
	 * Each grant is read by position in grantResults, which follows the order of the permissions
	 * requested.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    // On Android 12 and later three grants are checked, otherwise two. A denial closes the
	    // activity.
	    switch (requestCode) {
	        case WRITE_REQUEST_CODE:
	        	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
							&& grantResults[2] == PackageManager.PERMISSION_GRANTED) {
						break;
					}
					finish();
					break;
				}
		        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
		            break;
		        }
		        finish();
	            break;
	        default:
	            break;
	    }
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	/**
	 * A new dim-screen wake lock is taken on every resume and released in onPause; failures are
	 * ignored.
	 */
	@Override
	protected void onResume() {
        super.onResume();
 		Act=1;

	    try {
			PowerManager pm = (PowerManager) this.getSystemService( Context.POWER_SERVICE);
		    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
	    	wl.acquire();
	    } catch (Exception e) {
	    }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	/**
	 * While the thumb is dragged, the UI tasks are removed so they do not move it back.
	 */
	@Override
   	public void onStartTrackingTouch(SeekBar seekBar) {
		if( PlayState >= 2 )
 		{
			mHandler.removeCallbacks(mUpdateTimeTask);
		    mBarHandler.removeCallbacks(mBarTask);
  		}
   	}

	/**
     * When user stops moving the progress hanlder
     * */
   	@Override
   	public void onStopTrackingTouch(SeekBar seekBar) {
   		// Seeks in the player that owns the track. IT uses SetMusicPosition, MOD, S3M and XM use
   		// MusicDecoder, other native types use SetPosition, and MIDI and MP3 use mp. PlayState is
   		// held at 3 during a native seek, then set back, so a paused song stays paused.
   		if( PlayType != 2 && PlayType != 1 )
   		{
	   		// For native types the song is held at PlayState 3 during the seek, and the earlier
	   		// state then comes back.
	   		if( PlayState > 1 ) {
	   			int heldState = PlayState;
	   			PlayState = 3;

	             	if( PlayType==8)
	             		CurrentTick = SetMusicPosition( seekBar.getProgress() );
	             	else if( PlayType==6 || PlayType==7 )
	             		CurrentTick = andmusic.seek( seekBar.getProgress());
	             	else
	             		SetPosition(seekBar.getProgress());

	       		PlayState = heldState;
	   		}
   		} else {
		 	if( PlayState >= 2 )
			 {
			 	mHandler.removeCallbacks(mUpdateTimeTask);
		    	mBarHandler.removeCallbacks(mBarTask);

			 	// The MIDI and MP3 seek is a share of mp's duration computed by
			 	// utils.scaleByPercent from the bar's progress.
			 	int totalDuration = mp.getDuration();
			 	int currentPosition = utils.scaleByPercent(seekBar.getProgress(), totalDuration );

  		    	LyricsLabel1.setText("");
  		    	LyricsLabel2.setText("");
  		    	LyricsLabel3.setText("");
  				// The event cursor jumps to the event covering the new time. MP3 playback, with
  				// count -1, has no events and is skipped.
  				if( count != -1 )
                	count = getEventIndex(currentPosition );

			 	// forward or backward to certain seconds
                mp.seekTo(currentPosition);

			 	// update timer progress again
  		    	updateProgressBar();
			 }
	   	}
	}

    /**
     * Lays out the screen areas once, on the first focus change, using the real bar heights.
     * h_rate is the screen height minus the title, status, 51 dp and 130 dp bands. With screenH
     * 1920, status 63, title 0 and 480 dpi, h_rate is 1920 - 63 - 153 - 390 = 1314. The track bar
     * then gets 328 + 164 = 492, the piano 164, and the lyrics and equalizer 328 each.
     */
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (FocusChanged == 1) {
			super.onWindowFocusChanged(hasFocus);
			return;
		}
		FocusChanged = 1;

		int titleBarHeight = getTitleBarHeight();
		int statusBarHeight = getStatusBarHeight();
		int h_rate = screenH - titleBarHeight - statusBarHeight - PixelFromDP(51) - PixelFromDP(130);
		fade=0;

    	LinearLayout llMp = (LinearLayout) findViewById( R.id.Trackbar );
    	h_graph = llMp.getLayoutParams().height = h_rate/4 + h_rate/8;
    	int     TopH;
    	// On class 0 the track bar is raised to at least 100 px, and the extra comes off the
    	// equalizer area. For example, 80 becomes 100 and takes 20 from it.
    	if( screen == 0 && h_graph < 100 )
    	{
    		TopH = 100 - h_graph;
       		llMp.getLayoutParams().height = 100;
     		h_graph = 100;
    	} else {
    		TopH = 0;
    	}

        if( Skin[1] != null )
        	llMp.setBackgroundDrawable( new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/"+Skin[1]) );
        else if( new File("/storage/emulated/0/Download/aboard/andbird/i1.png").exists() )
        	llMp.setBackgroundDrawable( new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/i1.png") );

        llMp.requestLayout();

		LinearLayout llPiano = (LinearLayout) findViewById( R.id.player_piano_bg );

		h_piano = llPiano.getLayoutParams().height = h_rate/8;
    	if( Skin[2] != null )
    		llPiano.setBackgroundDrawable( new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/"+Skin[2]) );
        else if( new File("/storage/emulated/0/Download/aboard/andbird/i2.png").exists() )
        	llPiano.setBackgroundDrawable( new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/i2.png") );
        llPiano.requestLayout();

        LinearLayout llLyric = (LinearLayout) findViewById( R.id.player_Lyric_bg );
        llLyric.setOnLongClickListener( new LyricsLongClickListener(this) );

        if( screen == 1 )
	    	h_lyrics = llLyric.getLayoutParams().height = PixelFromDP(80);
        else
        	h_lyrics = llLyric.getLayoutParams().height = h_rate/4;

       	// On class 1 the lyrics use a fixed 80 dp. The difference from h_rate/4 is taken from the
       	// equalizer area.
       	int     TopH2 = h_lyrics - h_rate/4;

        if( Skin[3] != null )
        	llLyric.setBackgroundDrawable( new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/"+Skin[3]) );
        else if( new File("/storage/emulated/0/Download/aboard/andbird/i3.png").exists() )
        	llLyric.setBackgroundDrawable( new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/i3.png") );
        llLyric.requestLayout();

    	LinearLayout llGraph = (LinearLayout) findViewById( R.id.songEvent );
    	h_equalize = llGraph.getLayoutParams().height = h_rate/4 - TopH - TopH2;
        if( Skin[4] != null)
        	llGraph.setBackgroundDrawable( new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/"+Skin[4]) );
        else if( new File("/storage/emulated/0/Download/aboard/andbird/i4.png").exists() )
        	llGraph.setBackgroundDrawable( new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/i4.png") );
        llGraph.requestLayout();

    	LinearLayout llControl = (LinearLayout) findViewById( R.id.player_control );
    	h_control = llControl.getLayoutParams().height = PixelFromDP(130); // Player Buttons
        if( Skin[5] != null)
        	llControl.setBackgroundDrawable( new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/"+Skin[5]) );
        else if( new File("/storage/emulated/0/Download/aboard/andbird/i5.png").exists() )
        	llControl.setBackgroundDrawable( new BitmapDrawable("/storage/emulated/0/Download/aboard/andbird/i5.png") );
        llControl.requestLayout();

    	lp = mLyricsSpin.getLayoutParams();

    	// The lyric spinner height depends on the screen class; class 0 hides it with height 0.
    	if( screen == 0 ) {
    		// Spinner gone
    		lp.height = 0;
    	} else if( screen == 5 ) {
            lp.height = PixelFromDP(30);
    	} else if( screen == 4 ) {
            lp.height = PixelFromDP(50);
    	} else if( screen == 3 ) {
    		lp.height = PixelFromDP(30);
    	} else {
    		lp.height = PixelFromDP(20);
    	}
        mLyricsSpin.setLayoutParams(lp);

        for(int i=0;i<5;i++)
       	{
       		if( bars[i] != null )
                bars[i].invalidate();
        }

  		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Reads length bytes from startchar, one char per byte. ASCII maps to itself, while bytes from
	 * 0x80 up are sign-extended to chars U+FF80 to U+FFFF. Reading past the array throws.
	 */
	public String parseParam(byte msg[], int startchar, int length)
	{
		int ch, i;
	    String result = "";

	    for (i=0; i<length; ++i) {
	        ch = msg[startchar++];
	        result += ((char) ch);
	    }
	    return result;
	}

	/**
	 * Switches to the playlist entry at songIndex, unless a switch is already running (PlayState
	 * 1) or the list is empty. It stops and closes the old back end, recreates mp, and clears
	 * graphs, effects and lyrics. It then tells the bound service and calls the play method for
	 * the file's extension. Unknown extensions go through the MP3 path.
	 */
	public void playSong(int songIndex) {
		// Play song
		if (PlayState != 1 && songsList.size() != 0 && songIndex >= 0) {
		PlayState = 1;
		// The playback thread must finish before MusicClose or SoundClose, so it is joined first.
		if( PlayType > 2 ) {
            if (playThread != null && playThread.isAlive()) {
                try {
                    playThread.join();
                } catch (InterruptedException ie) {
                }
            }
            if (PlayType == 8)
                MusicClose();
            else
                SoundClose();
    	}

		// A released MediaPlayer cannot be reused, so a new one is made and gets the completion
		// listener again.
		if( mp != null ) {
			if ( mp.isPlaying() )
				mp.stop();
			mp.release();
			mp = new MediaPlayer();
			mp.setOnCompletionListener(this);
		}

		PlayType=0;

		if( songIndex < 0 )
			songIndex = 0;

		System.gc();
		count=0;

        mSongIndex = songIndex;

	    for (int i=0; i<16; i+=1)
	    {
      		vw.heights[i] = 0;
      		vw.buffer[i] = 0;
     		pw.notes[i] = 0;
    	}

        if( mWaveformView.soundFile != null )
            mWaveformView.setPlayback(0);

       	mWaveformView.soundFile = null;

      	midifile = null;
      	Bmap = null;

      	// Path and title are published on the application object, where PlayMid reads the path
      	// back to find the .lrc file.
      	String str = (String)((HashMap<?, ?>)songsList.get(mSongIndex)).get("songPath");
        ((AndSong) getApplicationContext()).songTitle = (String)((HashMap<?, ?>)songsList.get(mSongIndex)).get("songTitle");
        ((AndSong) getApplicationContext()).currentSongPath = str;

	    // Message 1 goes to the service through mService only while it is bound; a remote failure
	    // is printed.
	    if( mBound ) {
			Message msg = Message.obtain(null, 1, 0, 0);
			try {
			        mService.send(msg);
	   		} catch (RemoteException e) {
			        e.printStackTrace();
	      	}
	    }

	    // The old Visualizer and Equalizer are released before the next play method binds new ones
	    // to its player.
	    if ( mVisualizer != null ) {
            mVisualizerView.clearColor();
    		mVisualizer.release();
    		mVisualizer = null;
    	}

       	if( mEqualizer != null )
    	{
    		mEqualizer.release();
    		RemoveEqualizerFxAndUI();
    		mEqualizer = null;
        }

       	mLyricsStatus = -1;
        items.clear();
        mLyricList.clear();

    	LyricsArray.clear();
		LyricsArray.add("Lyrics");
		mLyricsSpin.setSelection(0);

		int result;
		// Extensions are matched case-insensitively.
		if( str.toUpperCase().endsWith(".MID") ) {
			PlayMid(mSongIndex,1);
			result = 0;
	    } else if( str.toUpperCase().endsWith(".MP3") ) {
			PlayMp3(mSongIndex,2);
			result = 0;
		} else if( str.toUpperCase().endsWith(".IMS") ) {
			result = PlayIms(mSongIndex,3);
		} else if( str.toUpperCase().endsWith(".ROL") ) {
			result = PlayIms(mSongIndex,4);
        } else if( str.toUpperCase().endsWith(".MSF") ) {
            result = PlayIms(mSongIndex,13);
		} else if( str.toUpperCase().endsWith(".MOD") ) {
	   		// The MOD file is read whole and offered to each format detector, and each match shows
	   		// a toast with its result. Playback then goes through MusicDecoder no matter what the
	   		// detectors found. A short read or failure sets PlayState 0 and returns.
	   		List<FormatDetector> detectors = new ArrayList<FormatDetector>();
    		detectors.add(new AhxFormat());
    		detectors.add(new OctaMedLoader());
    		detectors.add(new ModFormat());

    		File mFile = new File(str);
    		byte[] data = new byte[(int) mFile.length()];

    		try {
    		    InputStream in = new FileInputStream(mFile);
    		    if (in.read(data) != data.length) {
    		        in.close();
    		        Log.e("MOD", "Not all bytes read");
    		        PlayState = 0;
    		        return;
    		    }
    		    in.close();
    		} catch (Exception e) {
    		    Log.e("MOD", e.getMessage(), e);
    		    PlayState = 0;
    		    return;
    		}

    	    for( FormatDetector detector : detectors) {
    	        if (!detector.matches(data))
    	            continue;
    	        Song song = detector.load(data);
    	        if (song == null) {
    	            Toast.makeText(this, "Failed to load as " + detector.getName(), Toast.LENGTH_SHORT).show();
    	        } else {
                	song.comment = "";
                	Toast.makeText(this,"format"+song.author,Toast.LENGTH_SHORT).show();
    	        }
    	    }
    		PlayMusic(mSongIndex, 6);
    		result = 0;
      	} else if( str.toUpperCase().endsWith(".S3M") ) {
      		PlayMusic(mSongIndex, 6);
      		result = 0;
    	} else if( str.toUpperCase().endsWith(".XM") ) {
        	PlayMusic(mSongIndex, 7);
        	result = 0;
		} else if( str.toUpperCase().endsWith(".IT") ) {
			PlayIt(mSongIndex, 8);
			result = 0;
        } else {
			PlayMp3(mSongIndex,0);
			result = 0;
		}
		// Only the native openers can return -1; the others report failure through PlayState
		// themselves.
		if( result == -1 )
			PlayState = 0;
		}
	}

	/**
	 * Same teardown as playSong(int) for a direct file path, always played through the MP3 path;
	 * no list or index check is made. The title is the file name with its extension.
	 */
	public void playSong(String str) {
		// Play song
		if (PlayState != 1) {
		PlayState = 1;
		if( PlayType > 2 ) {
			 if ( playThread != null && playThread.isAlive() ) {
			    try {
			      playThread.join();
			    } catch (InterruptedException ie) {}
			 }

			 if (PlayType==8)
	            MusicClose();
            else
	            SoundClose();
        }
		if( mp != null ) {
				if ( mp.isPlaying() )
					mp.stop();
				mp.release();
				mp = new MediaPlayer();
				mp.setOnCompletionListener(this);
		}

		PlayType=0;

		System.gc();
		count=0;
        for (int i=0; i<16; i+=1)
	 	{
      		vw.heights[i] = 0;
      		vw.buffer[i] = 0;
     		pw.notes[i] = 0;
		}

        if( mWaveformView.soundFile != null )
       		mWaveformView.setPlayback(0);
       	mWaveformView.soundFile = null;

      	midifile = null;
      	Bmap = null;
        ((AndSong) getApplicationContext()).songTitle = getFileName(str, false);
        ((AndSong) getApplicationContext()).currentSongPath = str;
	    if( mBound ) {
			Message msg = Message.obtain(null, 1, 0, 0);
			try {
			        mService.send(msg);
			} catch (RemoteException e) {
			        e.printStackTrace();
			}
	    }

	    if ( mVisualizer != null ) {
            mVisualizerView.clearColor();
            mVisualizer.release();
    		mVisualizer = null;
    	}

       	if( mEqualizer != null )
    	{
    		mEqualizer.release();
    		RemoveEqualizerFxAndUI();
    		mEqualizer = null;
        }

       	mLyricsStatus = -1;
       	items.clear();
       	mLyricList.clear();
    	LyricsArray.clear();
		LyricsArray.add("Lyrics");
		mLyricsSpin.setSelection(0);
		PlayMp3( str );
        }
	}

	// Print Stack Trace to String
    public String printStackTraceToString(Throwable e) {
	    // Builds the exception text followed by one tab-indented "at" line per stack frame. If
	    // building fails, only e.toString() is returned.
	    StringBuffer sb = new StringBuffer();
	    try {
	    	sb.append(e.toString());
	    	sb.append("\n");
	    	StackTraceElement[] stackTrace = e.getStackTrace();
	        for (int i = 0; i < stackTrace.length; i++) {
	            sb.append("\tat ");
	            sb.append(stackTrace[i].toString());
	            sb.append("\n");
	        }
	    }
	    catch (Exception e2) {
	        return e.toString();
	    }
	    return sb.toString();
    }

    /**
     * Runs the full onDestroy teardown, which ends with the process being killed.
     */
    public void screen_off() {
        onDestroy();
    }

    /**
     * Update timer on seekbar
     * */
    public void updateProgressBar() {
        // Both tasks first run 100 ms from now.
        mHandler.postDelayed(mUpdateTimeTask, 100);
        mBarHandler.postDelayed(mBarTask, 100);
    }

    /**
     * Each draw records the view width, then steps the scroll while it has not reached its goal,
     * while playing, or during a fling.
     */
    @Override
    public void waveformDraw() {
        mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mOffset) {
            updateDisplay();
        } else if (PlayState == 2) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * A fling starts coasting from the current offset; the sign is flipped so a leftward swipe
     * scrolls forward.
     */
    @Override
    public void waveformFling(float vx) {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        mFlingVelocity = (int) -vx;
        updateDisplay();
    }

    /**
     * A touch shorter than 300 ms counts as a tap and seeks mp to the time under the finger. The
     * tapped x plus mOffset becomes milliseconds, and mPlayStartOffset is taken off.
     */
    @Override
    public void waveformTouchEnd() {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        // A short tap seeks to the touched position
        if (System.currentTimeMillis() - mWaveformTouchStartMsec < 300) {
            int seekMsec = mWaveformView.pixelsToMillisecs((int) (mTouchStart + mOffset));
            mp.seekTo(seekMsec - mPlayStartOffset);
        }
    }

    /**
     * Drags move opposite to the finger from the offset at touch start. For example, starting at
     * offset 100 and x 300, moving to x 250 gives 150, clamped by trap.
     */
    @Override
    public void waveformTouchMove(float x) {
        mOffset = trap((int) (mTouchInitialOffset + (mTouchStart - x)));
        updateDisplay();
    }

    /**
     * Dragging stops easing and any fling, and the start time is kept to tell taps from drags.
     */
    @Override
    public void waveformTouchStart(float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;
        mWaveformTouchStartMsec = System.currentTimeMillis();
    }
}

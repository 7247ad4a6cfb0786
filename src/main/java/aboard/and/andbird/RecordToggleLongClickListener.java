/*
 * Toggles microphone recording on each long press. The state is shared with RecordStopInfoListener
 * through AndBird's IsRecoring flag, its AndRecorder and the duration label's color. Starting
 * releases any old recorder, then sets up a new one for AAC in MPEG-4 at 44100 Hz and 96000 bit/s,
 * capped at one hour, writing to a timestamped file. Stopping stops and releases the recorder, and
 * RecordStopInfoListener does the same when the one-hour cap is reached.
 */
package aboard.and.andbird;

import android.media.MediaRecorder;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

class RecordToggleLongClickListener implements View.OnLongClickListener {
    final AndBird activity;

    RecordToggleLongClickListener(final AndBird activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(final View v) {

        if (!activity.IsRecoring) {

            activity.IsRecoring = true;
            // Red marks the recording state, and cyan (0xFF00FFFF) marks idle.
            activity.songTotalDurationLabel.setTextColor(0xFFFF0000);

            // Releases any leftover recorder before creating a new one. It may not be recording,
            // so a failed stop is ignored.
            if (activity.AndRecorder != null) {
                try {
                    activity.AndRecorder.stop();
                } catch (final RuntimeException e) {
                }
                activity.AndRecorder.release();
                activity.AndRecorder = null;
            }

            // The setters follow MediaRecorder's required order: audio source, output format,
            // encoder settings, output file, prepare and start. Calling them in another order
            // makes them throw.
            activity.AndRecorder = new MediaRecorder();
            activity.AndRecorder
                    .setAudioSource(MediaRecorder.AudioSource.MIC);
            activity.AndRecorder
                    .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            activity.AndRecorder
                    .setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            activity.AndRecorder.setAudioSamplingRate(44100);
            activity.AndRecorder.setAudioEncodingBitRate(96000);
            // 3,600,000 ms is one hour. Reaching it sends MAX_DURATION_REACHED to
            // RecordStopInfoListener.
            activity.AndRecorder.setMaxDuration(3600000);
            activity.AndRecorder
                    .setOnInfoListener(new RecordStopInfoListener(this));

            final Date regDate = new Date();
            // The name has one-second resolution, so two recordings started in the same second get
            // the same file name.
            final SimpleDateFormat sdfDate = new SimpleDateFormat(
                    "yyMMdd-HHmmss");

            activity.RECORDED_FILE = String
                    .format("/storage/emulated/0/Download/aboard/andbird/Andbird-Record-%s.mp3",
                            sdfDate.format(regDate.getTime()));

            // The toast formats the same Date as the file name, so the two timestamps match.
            Toast.makeText(activity.getApplicationContext(),
                    "Recording Start " + sdfDate.format(regDate.getTime()),
                    Toast.LENGTH_LONG).show();

            // A failed prepare or start releases the recorder and sets the state and label back,
            // so the next long press starts again.
            try {
                activity.AndRecorder
                        .setOutputFile(activity.RECORDED_FILE);
                activity.AndRecorder.prepare();
                activity.AndRecorder.start();

            } catch (final Exception e) {
                Log.e("Debug", "RecordStart : ", e);
                activity.AndRecorder.release();
                activity.AndRecorder = null;
                activity.IsRecoring = false;
                activity.songTotalDurationLabel.setTextColor(0xFF00FFFF);
            }
        } else {

            // The flag and label are reset before the recorder check, so the display returns to
            // idle even when there is no recorder.
            activity.IsRecoring = false;
            activity.songTotalDurationLabel.setTextColor(0xFF00FFFF);
            Toast.makeText(activity.getApplicationContext(),
                    "Recording End", Toast.LENGTH_LONG).show();

            if (null == activity.AndRecorder) {
                // With no recorder, returning false leaves the long press unconsumed.
                return false;
            }
            // stop() can throw if no audio was captured. The exception is only logged, and the
            // recorder is released either way.
            try {
                activity.AndRecorder.stop();
            } catch (final Exception e) {
                Log.w("Debug", "RecordEnd : ", e);
            }
            activity.AndRecorder.release();
            activity.AndRecorder = null;
        }

        // Returning true consumes the long press.
        return true;
    }
}

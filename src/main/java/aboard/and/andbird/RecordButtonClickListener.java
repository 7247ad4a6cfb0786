package aboard.and.andbird;

import android.media.MediaRecorder;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Tap toggle for recording. Same setup as the long press, but it always writes to one fixed path.
 */
class RecordButtonClickListener implements View.OnClickListener {
	final AndBird activity;

	RecordButtonClickListener(final AndBird activity){
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		if(!activity.IsRecoring){
			activity.IsRecoring = true;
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

			activity.AndRecorder = new MediaRecorder();
			// MediaRecorder requires source, then format, then encoder before the other settings
			// and the output file.
			activity.AndRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			activity.AndRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			activity.AndRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			activity.AndRecorder.setAudioSamplingRate(44100);
			activity.AndRecorder.setAudioEncodingBitRate(96000);
			activity.AndRecorder.setMaxDuration(3600000);
			activity.AndRecorder.setOnInfoListener(new RecordButtonStopInfoListener(this));

			activity.RECORDED_FILE = "/storage/emulated/0/Download/aboard/andbird/Andbird-Record.mp3";
			Toast.makeText(activity.getApplicationContext(), "Recording Start ",Toast.LENGTH_LONG).show();

			// A failed start releases the recorder and sets the state and label back, so the next
			// tap starts again.
			try {
				activity.AndRecorder.setOutputFile(activity.RECORDED_FILE);
				activity.AndRecorder.prepare();
				activity.AndRecorder.start();
			} catch (final Exception e) {
				Log.e("Debug", "RecordStart : ", e);
				activity.AndRecorder.release();
				activity.AndRecorder = null;
				activity.IsRecoring = false;
				activity.songTotalDurationLabel.setTextColor(0xFF00FFFF);
			}
		}else {
			activity.IsRecoring = false;
			activity.songTotalDurationLabel.setTextColor(0xFF00FFFF);
			Toast.makeText(activity.getApplicationContext(), "Recording End", Toast.LENGTH_LONG).show();
			// With no recorder only the state resets. stop() errors are only logged, and the
			// recorder is released either way.
			if(activity.AndRecorder != null){
				try{
					activity.AndRecorder.stop();
				}catch(final Exception e){
					Log.w("Debug", "RecordEnd : ", e);
				}
				activity.AndRecorder.release();
				activity.AndRecorder = null;
			}
		}
	}
}

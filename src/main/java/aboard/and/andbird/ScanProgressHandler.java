package aboard.and.andbird;

import android.os.Handler;
import android.os.Message;

import java.util.Collections;

/**
 * A positive arg1 carries a EventItem in obj, which is appended. A negative or zero arg1 is only a
 * count.
 */
class ScanProgressHandler extends Handler {
    final AndBird bird;

    ScanProgressHandler(AndBird andBird) {
      bird = andBird;
    } // ScanProgressHandler constructor

    @Override
    public void handleMessage(Message msg) {
      int total = msg.arg1;
      if (total > 0) {
        EventItem songInfo = (EventItem) msg.obj;
        bird.items.add(songInfo);
      } else {
        total = -total;
      }
      bird.mProgressDialog.setProgress(total);
      // When the count reaches progressThread.totalEvents, the dialog closes, the list is sorted and
      // refreshed, and playback starts; the spinner is enabled only for more than one lyric.
      if ((total == bird.progressThread.totalEvents)) {
        bird.dismissDialog(2);
        bird.progressThread.setState(0);
        Collections.sort(bird.items, AndBird.eventComparator);
        bird.Adapter.notifyDataSetChanged();
        bird.mLyricAdapter.notifyDataSetChanged();
        bird.MediaPlaySong(bird.mSongIndex);
        bird.PlayState = 2;
        if (bird.LyricsArray.size() > 1) {
          bird.mLyricsSpin.setEnabled(true);
        } else {
          bird.mLyricsSpin.setEnabled(false);
        }
      }
    }// handleMessage
  }

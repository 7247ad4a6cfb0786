package aboard.and.andbird;

import android.os.Handler;
import android.os.Message;

import java.util.Collections;

/**
 * A positive arg1 carries a EventItem in obj, which is appended. A negative or zero arg1 is only a
 * count.
 */
class LoadProgressHandler extends Handler {
    final AndBird bird;

    LoadProgressHandler(AndBird andBird) {
      bird = andBird;
    } // LoadProgressHandler constructor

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
      // When the count reaches progressThread.totalEvents, dialog 2 closes, the list is sorted and
      // refreshed, and playback starts at mSongIndex.
      if ((total == bird.progressThread.totalEvents)) {
        bird.dismissDialog(2);
        bird.progressThread.setState(0);
        Collections.sort(bird.items, AndBird.eventComparator);
        bird.Adapter.notifyDataSetChanged();
        bird.mLyricAdapter.notifyDataSetChanged();
        bird.MediaPlaySong(bird.mSongIndex);
        if (bird.LyricsArray.size() > 1) {
          bird.mLyricsSpin.setEnabled(true);
        } else {
          bird.mLyricsSpin.setEnabled(false);
        }
        bird.PlayState = 2;
      }
    } // handleMessage
  }

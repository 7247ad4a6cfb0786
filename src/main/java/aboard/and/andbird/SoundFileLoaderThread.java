/*
 * Background thread that decodes the file through AudioDecoder.open, reporting progress to the
 * given callback, and stores the result in owner.mSoundFile. It then closes the progress dialog,
 * clears the keep-going flag and sends message 301 to owner.handler.
 */
package aboard.and.andbird;

import android.os.Message;

import java.io.File;

    class SoundFileLoaderThread extends Thread {
    	final AndBird owner;
      private final File file;
      private final DoubleCondition progressCallback;
      SoundFileLoaderThread(AndBird owner, File file, DoubleCondition progressCallback) {
        this.owner = owner;
        this.file = file;
        this.progressCallback = progressCallback;
      }
      @Override
      public void run() {
        try {
          owner.mSoundFile = AudioDecoder.open(file.getAbsolutePath(), progressCallback);
        } catch (Exception e) {
          owner.mMP3ProgressDialog.dismiss();
          e.printStackTrace();
          return;
        }
        owner.mMP3ProgressDialog.dismiss();
        owner.mLoadingKeepGoing = false;
        Message msg = Message.obtain(owner.handler, 301);
        owner.handler.sendMessage(msg);
      }
    }

/*
 * Starts song selection by voice on a long press, but only while Recog_stat is 0; it sets
 * Recog_stat to 1 first, so further long presses do nothing until something resets it.
 */
package aboard.and.andbird;

import android.view.View;

//
// Recognize/Longクリック時のListener
//   * 音声認識による楽曲の選択動作を開始する
//        ステータスの変更、楽曲の停止、楽曲の選択ボタンの無効化、音声認識の開始
//
class RecognizeLongClickListener implements View.OnLongClickListener
{
	final AndBird bird;

    //派生元との接続
	RecognizeLongClickListener( AndBird b) { bird = b; }
	
    @Override
    public boolean onLongClick(View view) 
    {
    	if(bird.Recog_stat == 0) {
       		bird.Recog_stat = 1;						//Changeover Start-Recognize
     		// btnPlay is called only for PlayState values above 1, other than 3.
     		if(bird.PlayState>1 && bird.PlayState!=3) {
     			bird.btnPlay();							//Music stop
    		}
    		bird.btnPlaylist.setEnabled(false);
    		bird.mRecognizer.startListening(bird.RegIntent);
    	}
    	// Returning true consumes the long press, so Android does not also deliver a normal click.
    	return true;
    }

}

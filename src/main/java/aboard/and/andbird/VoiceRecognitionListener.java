/*
 * Handles speech recognition callbacks for choosing a song by voice. Both errors and results
 * re-enable the playlist button and reset Recog_stat to 0. An error shows a toast naming its kind,
 * and a result plays the first song whose path contains the recognised phrase.
 */
package aboard.and.andbird;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.HashMap;

class VoiceRecognitionListener implements RecognitionListener
{
	final AndBird owner;

	VoiceRecognitionListener(AndBird owner)
	{
		this.owner = owner;
	}

	/**
	 * The progress callbacks do nothing; only the final result or error is acted on.
	 */
	public void onBeginningOfSpeech() { }
	public void onBufferReceived(byte[] buffer) { }
	public void onEndOfSpeech() { }
	public void onEvent(int eventType, Bundle params) { }
	public void onPartialResults(Bundle partialResults) { }
	public void onReadyForSpeech(Bundle params) { }
	public void onRmsChanged(float rmsdB) { }
	public void onError(int error)
	{
		owner.btnPlaylist.setEnabled(true);
		switch(error)
		{
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			owner.makeToast(" # Speech Recognizer error. (timeout)");
			break;
		case SpeechRecognizer.ERROR_AUDIO:
			owner.makeToast(" # Speech Recognizer error. (audio)");
			break;
		case SpeechRecognizer.ERROR_CLIENT:
			owner.makeToast(" # Speech Recognizer error. (client)");
			break;
		case SpeechRecognizer.ERROR_NETWORK:
			owner.makeToast(" # Speech Recognizer error. (network)");
			break;
		case SpeechRecognizer.ERROR_NO_MATCH:
			owner.makeToast(" # Speech Recognizer error. (no match)");
			break;
		case SpeechRecognizer.ERROR_SERVER:
			owner.makeToast(" # Speech Recognizer error. (server)");
			break;
		case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
			owner.makeToast(" # Speech Recognizer error. (busy)");
			break;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			owner.makeToast(" # Speech Recognizer error. (speech timeout)");
			break;
		default:
			owner.makeToast(" # Speech Recognizer error.");
			break;
		}
		owner.Recog_stat=0;
	}
	public void onResults(Bundle results)
	{
		// Only the first recognised string is used, both for the toast and for the search.
		final ArrayList<String> stringArrayList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		String[] rawSpeechResults = new String[stringArrayList.size()];
		stringArrayList.toArray(rawSpeechResults);

		owner.makeToast(" # Speech : " + rawSpeechResults[0]);
		owner.btnPlaylist.setEnabled(true);
		owner.Recog_stat = 0;
		// An empty phrase is skipped, since every path would contain it and the first song would
		// always play.
		if(!"".equals(rawSpeechResults[0])){
		  int songsListSize = owner.songsList.size();
    	  for (int i = 0; i < songsListSize; i++){
	    	String songPath = (String) ((HashMap) owner.songsList.get(i)).get("songPath");
	  	    // The match is a case-sensitive substring test on the full path, so a folder name can
	  	    // match too; the loop stops at the first hit.
	  	    if(songPath.indexOf(rawSpeechResults[0]) != -1){
			  owner.playSong(i);
			  break;
			}
		  }
		}
	}
}

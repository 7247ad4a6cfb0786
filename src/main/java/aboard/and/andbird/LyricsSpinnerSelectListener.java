/*
 * Reacts to a lyrics spinner selection by putting the spinner back on its first entry and sizing
 * the spinner text and the three lyric labels for the owner's screen mode. Screens 0, 3, 4 and 5
 * each have their own spinner size and font offset, and any other screen uses 8 and an offset of
 * 20. Each label size is the user's font size plus that offset, passed through the owner's
 * pixel-to-dp conversion.
 */
package aboard.and.andbird;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class LyricsSpinnerSelectListener implements AdapterView.OnItemSelectedListener
{
	final AndBird owner;

	LyricsSpinnerSelectListener(AndBird owner)
	{
		this.owner = owner;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if (owner.mLyricsSpin == null)
			return;
		// Nothing is resized until the spinner has created its first child view.
		if (owner.mLyricsSpin.getChildAt(0) == null)
			return;
		// Selecting item 0 again keeps the spinner on its first entry, whatever was picked.
		owner.mLyricsSpin.setSelection(0);
		owner.mLyricsSpin.setVisibility(View.VISIBLE);
		if (owner.screen == 0) {
			((TextView)parent.getChildAt(0)).setTextSize(owner.DPFromPixel(10));
			owner.LyricsLabel1.setTextSize(owner.DPFromPixel(owner.mFontSize + 13));
			owner.LyricsLabel2.setTextSize(owner.DPFromPixel(owner.mFontSize + 13));
			owner.LyricsLabel3.setTextSize(owner.DPFromPixel(owner.mFontSize + 13));
		} else if (owner.screen == 3) {
			((TextView)parent.getChildAt(0)).setTextSize(owner.DPFromPixel(20));
			owner.LyricsLabel1.setTextSize(owner.DPFromPixel(owner.mFontSize + 30));
			owner.LyricsLabel2.setTextSize(owner.DPFromPixel(owner.mFontSize + 30));
			owner.LyricsLabel3.setTextSize(owner.DPFromPixel(owner.mFontSize + 30));
		} else if (owner.screen == 4) {
			((TextView)parent.getChildAt(0)).setTextSize(owner.DPFromPixel(20));
			owner.LyricsLabel1.setTextSize(owner.DPFromPixel(owner.mFontSize + 35));
			owner.LyricsLabel2.setTextSize(owner.DPFromPixel(owner.mFontSize + 35));
			owner.LyricsLabel3.setTextSize(owner.DPFromPixel(owner.mFontSize + 35));
		} else if (owner.screen == 5) {
			((TextView)parent.getChildAt(0)).setTextSize(owner.DPFromPixel(40));
			owner.LyricsLabel1.setTextSize(owner.DPFromPixel(owner.mFontSize + 60));
			owner.LyricsLabel2.setTextSize(owner.DPFromPixel(owner.mFontSize + 60));
			owner.LyricsLabel3.setTextSize(owner.DPFromPixel(owner.mFontSize + 60));
		} else {
			((TextView)parent.getChildAt(0)).setTextSize(owner.DPFromPixel(8));
			owner.LyricsLabel1.setTextSize(owner.DPFromPixel(owner.mFontSize + 20));
			owner.LyricsLabel2.setTextSize(owner.DPFromPixel(owner.mFontSize + 20));
			owner.LyricsLabel3.setTextSize(owner.DPFromPixel(owner.mFontSize + 20));
		}
	}

	public void onNothingSelected(AdapterView<?> parent){ }
}

package aboard.and.andbird;

import android.widget.LinearLayout;

class LayoutResizeTask implements Runnable
{
	final AndBird owner;

	LayoutResizeTask(AndBird owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		// The height left after the title bar, the status bar and the fixed 51 dp and 130 dp
		// bands. The areas below are shares of it.
		int freeHeight = owner.screenH - owner.getTitleBarHeight() - owner.getStatusBarHeight() - owner.PixelFromDP(51)- owner.PixelFromDP(130);
		LinearLayout layout0 = (LinearLayout)owner.findViewById(R.id.Trackbar);
		
		// dif_y is the extra height given to the track bar and lyrics areas, taken back from the song event area
		owner.h_graph   =  layout0.getLayoutParams().height   =   freeHeight/4 +freeHeight/8;
		int dif_y = 0;
		// On screen 0 the track bar gets at least 100 px. E.g. a free height of 200 gives 75, so dif_y is 25.
		if(owner.screen == 0 && owner.h_graph < 100){
			dif_y = (100 - owner.h_graph); 
			owner.h_graph = layout0.getLayoutParams().height  =   100;
		}
		layout0.requestLayout();
		
		LinearLayout layout1 = (LinearLayout)owner.findViewById(R.id.player_piano_bg);
	    owner.h_piano =  layout1.getLayoutParams().height         =   freeHeight/ 8; 
		layout1.requestLayout();
		
		LinearLayout layout2 = (LinearLayout)owner.findViewById(R.id.player_Lyric_bg);
		if(owner.screen == 1)
			owner.h_lyrics =  layout2.getLayoutParams().height          =   owner.PixelFromDP(80); 
		else
			owner.h_lyrics =  layout2.getLayoutParams().height          =   freeHeight/ 4; 
		
		// dif_y also takes the lyrics area's excess over a quarter of the free height, which may be negative on screen 1.
		dif_y += owner.h_lyrics-(freeHeight/4); 
		layout2.requestLayout();
		
		LinearLayout layout3 = (LinearLayout)owner.findViewById(R.id.songEvent);
		// The song event area pays back dif_y, so the four shares (3/8, 1/8, 1/4, 1/4) still add
		// up to about freeHeight.
		owner.h_equalize  =   layout3.getLayoutParams().height        =   freeHeight/ 4 - dif_y; 
		layout3.requestLayout();
		
		LinearLayout layout4 = (LinearLayout)owner.findViewById(R.id.player_control);
		owner.h_control   =   layout4.getLayoutParams().height                =   owner.PixelFromDP(130);
		layout4.requestLayout();
		
		owner.lp = owner.mLyricsSpin.getLayoutParams();
		// Spinner height depends on the screen; screen 0 hides it with height 0.
		if(owner.screen == 0)
			owner.lp.height = 0; 
		else if(owner.screen == 5)
			owner.lp.height = owner.PixelFromDP(30); 
		else if(owner.screen == 4)
			owner.lp.height = owner.PixelFromDP(60); 
		else if(owner.screen == 3)
			owner.lp.height = owner.PixelFromDP(30); 
		else{
			owner.lp.height=owner.lp.height = owner.PixelFromDP(20);
		}
		owner.mLyricsSpin.setLayoutParams(owner.lp);
	}
}

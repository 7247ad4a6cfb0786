/*
 * Feeds a list view of MIDI events, one row per EventItem, showing its clock, its time and a
 * description of its event cut to 20 characters. The row layout is chosen from the owning
 * AndBird's screen and density fields. The list given to the constructor is kept by reference, not
 * copied.
 */
package aboard.and.andbird;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

//MIDIイベント表示画面用のレイアウト定義//////////////////////////////
class EventAdapter extends BaseAdapter {
	/**
	 * Owning activity; getView reads its screen, density and items fields.
	 */
	final AndBird bird;
    Context context;
    ArrayList events;
    LayoutInflater inflater;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public EventAdapter(AndBird outer, Context context, ArrayList events) {
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		super();
        bird = outer;
        this.context = context;
        this.events = events;
        inflater = (LayoutInflater) this.context.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return events.size();
    }

    public Object getItem(int position) {
        return events.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        // Rows are inflated only when there is no recycled view, so a reused row keeps the layout
        // it was first built with.
        if (view == null) {
			// how to inflate View
        	if (bird.screen == 4 && bird.density == 160)
        		view = inflater.inflate(R.layout.midi_event_list2, parent, false);
        	else if (bird.screen == 3 && bird.density == 480)
        		view = inflater.inflate(R.layout.midi_event_list3, parent, false);
        	else
        		view = inflater.inflate(R.layout.midi_event_list, parent, false);
        }

		TextView txtId, txtTime, txtEvent;

		// get data of specified position
		if ((EventItem)bird.items.get(position)== null) return view;	// データが無いときは何も表示しない

		// obtain view instances in the list
		// and display the data in each widget
		
		txtId = (TextView) view.findViewById(R.id.id_clock);
		// The clock gets a leading dot, so a clock of "12" shows as ".12".
		txtId.setText("." + ((EventItem)events.get(position)).clock);

		txtTime = (TextView) view.findViewById(R.id.id_time);
		txtTime.setText(((EventItem)events.get(position)).time);

		txtEvent = (TextView) view.findViewById(R.id.id_event);
		String description = ((EventItem)events.get(position)).event.toString();
		// A 26-character description shows only its first 20 characters.
		if (description.length() > 20)	//長さを20文字に制限
			txtEvent.setText(description.substring(0, 20));
		else txtEvent.setText(description);
		
		return view;
        }
    }

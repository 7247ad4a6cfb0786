/*
 * Renders each directory entry as a row inflated from the directory layout. Type 0 entries show a
 * folder icon and an empty size, and any other type shows the midi icon and a size formatted by
 * TabManager.formatSize. Rows read their entry by position from the list given to the constructor.
 */
package aboard.and.andbird;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class DirectoryAdapter extends ArrayAdapter {
    final TabManager tabManager;

    /**
     * Holds the entry of the row bound most recently; each getView call overwrites it.
     */
    private DirEntry currentEntry;
    private ArrayList entries;

    public DirectoryAdapter(final TabManager tabManager, final Context context,
            final int textViewResourceId, final ArrayList objects) {
        super(context, textViewResourceId, objects);

        this.tabManager = tabManager;
        entries = objects;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        // A recycled row is reused as it is. Only a null view is inflated fresh, with no parent
        // attached.
        if (view == null) {

            final LayoutInflater vi = (LayoutInflater) tabManager
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.directory, null);
        }

        // A null entry skips binding, so a recycled row keeps its earlier icon and text.
        currentEntry = (DirEntry) entries.get(position);

        if (currentEntry != null) {
            final ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
            final TextView nameView = (TextView) view.findViewById(R.id.textView1);
            final TextView sizeView = (TextView) view.findViewById(R.id.textView2);

            // Type 0 marks a folder. Every other type value, including negative ones, gets the
            // midi icon.
            switch (currentEntry.getType()) {
            case 0:
                iv.setImageResource(R.drawable.folder_horizontal);

                break;
            default:
                iv.setImageResource(R.drawable.midi);
            }

            nameView.setText(currentEntry.getName());

            if (currentEntry.getType() == 0) {
                // The size is cleared explicitly because a recycled row may still show a file's
                // size.
                sizeView.setText("");
            } else {
                sizeView.setText("(" + TabManager.formatSize(currentEntry.getSize()) + ")");
            }
        }

        return view;
    }
}

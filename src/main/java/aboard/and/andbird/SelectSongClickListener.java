/*
 * A tap on a playlist row returns to the calling activity and closes TabManager. The result
 * carries the info-bar path as "path", the tapped position as "songIndex", and result code 100.
 */
package aboard.and.andbird;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SelectSongClickListener implements AdapterView.OnItemClickListener {
    final TabManager tabManager;

    SelectSongClickListener(final TabManager tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        final Intent result = new Intent(this.tabManager.getApplicationContext(),
                AndBird.class);
        result.putExtra("path", this.tabManager.infoBar.getText().toString());
        result.putExtra("songIndex", position);

        // The result is set before finish so that it is delivered to the caller.
        this.tabManager.setResult(100, result);
        this.tabManager.finish();
    }
}

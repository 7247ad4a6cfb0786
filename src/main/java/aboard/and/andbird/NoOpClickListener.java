/*
 * Ignores clicks. The stored TabManager reference is not used.
 */
package aboard.and.andbird;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final TabManager tabManager;

    NoOpClickListener(final TabManager tabManager) {
        this.tabManager = tabManager;
    }

    @Override
    public void onClick(final View v) {

    }
}

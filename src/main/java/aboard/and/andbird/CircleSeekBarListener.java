package aboard.and.andbird;

/**
 * Receives the bar's new progress value each time it changes.
 */
public interface CircleSeekBarListener {

    /**
     * Callback when the progress changed.
     *
     * @param seekBar The CircleSeekBar.
     * @param newProgress Current progress.
     */
    void onProgressChanged(CircleSeekBar seekBar, int newProgress);
}

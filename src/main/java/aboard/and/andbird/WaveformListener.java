/*
 * Callbacks through which a waveform view reports touches, flings and draws.
 */
package aboard.and.andbird;

public interface WaveformListener {
    void waveformTouchStart(float x);
    void waveformTouchMove(float x);
    void waveformTouchEnd();
    void waveformFling(float x);
    void waveformDraw();
}

/*
 * Converts between millisecond positions, whole percentages and "m:ss" or "h:mm:ss" labels.
 */
package aboard.and.andbird;

public class TimeUtils {
	public int scaleByPercent(int percent, int total) {
		// Works in whole seconds. Example: 125,400 ms at 50% gives 125 × 0.5 = 62.5, then 62, then
		// 62,000 ms.
		return (int) (total / 1000 * (percent / 100.0)) * 1000;
	}

	public int percentProgress(long currentDuration, long totalDuration) {
		Double percentage = (double) 0;

		// Both values are cut to whole seconds first. Example: 61,900 ms of 123,000 ms gives 61 /
		// 123 × 100 = 49.59, returned as 49.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		percentage = (((double) currentSeconds) / totalSeconds) * 100;

		return percentage.intValue();
	}

    public String formatTime(long milliSeconds) {
		// Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05". 65,000
		// ms gives "1:05".
		int hours = (int) (milliSeconds / (1000 * 60 * 60));
		int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

		String time = "";
		String sHours = "";
		String sMinutes;
		String sSeconds;

		if (hours > 0) {
			sHours = hours + ":";
		}

		// After an hour the minutes take two digits, as in 1:05:09.
		sMinutes = (hours > 0 && minutes < 10) ? "0" + minutes : minutes + "";

		sSeconds = (seconds < 10) ? "0" + seconds : seconds + "";

		time = sHours + sMinutes + ":" + sSeconds;
		return time;
	}
}

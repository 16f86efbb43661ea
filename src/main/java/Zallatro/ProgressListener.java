package Zallatro;

// Download progress callback interface
public interface ProgressListener {
	/**
	 * aCode is an HttpDownloader EVENT_ value; aPercent holds progress or ERROR_CODE.
	 */
	void onStatus(int aCode, int aPercent);
}

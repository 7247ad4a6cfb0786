/*
 * Creates a new Mp3Scanner on each createDecoder call and reports "mp3" as its only extension.
 */
package aboard.and.andbird;

class Mp3ScannerFactory implements DecoderFactory {
	@Override
	public AudioDecoder createDecoder() {
		return new Mp3Scanner();
	}
	
	@Override
	public String[] getExtensions() {
		String[] extensions = new String[] {"mp3"};
		return extensions;
	}
}

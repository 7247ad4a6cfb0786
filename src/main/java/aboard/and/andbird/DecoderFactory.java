/*
 * Lists the file extensions it handles and creates decoders for them.
 */
package aboard.and.andbird;

public interface DecoderFactory
{
	public String[] getExtensions();
	
	public AudioDecoder createDecoder();
}

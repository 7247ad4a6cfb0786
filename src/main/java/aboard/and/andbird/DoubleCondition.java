/*
 * Tests a double value, answering true when the condition accepts it.
 */
package aboard.and.andbird;

public interface DoubleCondition
{	
	public boolean accept(double value);
}

/*
 * Accepts a file name when it contains ".set" anywhere, case-sensitively, so "x.set.bak" passes
 * and "X.SET" does not.
 */
package aboard.and.andbird;

import java.io.File;
import java.io.FilenameFilter;

class SetFileFilter implements FilenameFilter{
	@Override
	public boolean accept(File dir , String name){
		File f = new File(dir , name);
			
		 return (name.contains(".set"));
	}
	final AndBird andBird;
	SetFileFilter(AndBird dem) {
		andBird = dem;
	}
}

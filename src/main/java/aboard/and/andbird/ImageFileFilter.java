/*
 * Accepts a file name when it contains ".jpg" or ".png" anywhere in it, matched case-sensitively,
 * so "a.JPG" is rejected.
 */
package aboard.and.andbird;

import java.io.File;
import java.io.FilenameFilter;

class ImageFileFilter implements FilenameFilter{
	@Override
	public boolean accept(File dir , String name){
		File f = new File(dir , name);
			
		 return (name.contains(".jpg") || name.contains(".png"));
	}
	final AndBird andBird;
	ImageFileFilter(AndBird dem) {
		andBird = dem;
	}
}

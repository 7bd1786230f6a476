/*
 * Callbacks for download progress percent, finished file and error code.
 */
package com.gardavel.huddisplay.update;

import java.io.File;

public interface UpdateProgressListener {

	public void progress(int percent);
	
	public void finish(File file);
	
	public void error(int errcode);
}

/*
 * Repeating task that calls checkFile on each FileDetector taken from the plugin at construction
 * and logs the name of any file it reports.
 */
package me.galnedor.SMP;

import java.util.List;

import me.galnedor.Util.FileDetector;

public class Detector implements Runnable {
	SMP plugin = null;
	List<FileDetector> fileDetect;
	public Detector(SMP instance) {
		plugin = instance;
		fileDetect = plugin.getCheckFiles();
	}
	@Override
	public void run() {
		for(FileDetector detector:fileDetect) {
			if(detector.checkFile()) {
				plugin.log.info("File: " + detector.getFile().getName());
			}
		}
	}

}

package me.galnedor.SMP;

import java.util.List;

import me.galnedor.Util.FileDetector;

public class Detector implements Runnable {
	SMP plugin = null;
	public Detector(SMP instance) {
		plugin = instance;
	}
	@Override
	public void run() {
		List<FileDetector> fileDetect = plugin.getCheckFiles();
		for(FileDetector detector:fileDetect) {
			if(detector.checkFile()) {
				plugin.log.info("File: " + detector.getFile().getName());
			}
		}
	}

}

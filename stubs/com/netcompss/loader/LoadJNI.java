/*
 * Stand-in for the ffmpeg library's loader, which is not served: it hands the command to the
 * machine's own ffmpeg program instead of a native library.
 */
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LoadJNI {

	/**
	 * Runs the ffmpeg command (command[0] is "ffmpeg") and waits for it. Its output goes to
	 * vk.log in workFolder, which ends with the status line that GeneralUtils reads.
	 */
	public void run(String[] command, String workFolder, Context context)
			throws IOException, InterruptedException {
		File log = new File(workFolder, "vk.log");
		Process process = new ProcessBuilder(command)
				.redirectInput(new File("/dev/null"))
				.redirectErrorStream(true)
				.redirectOutput(log)
				.start();
		boolean ok = process.waitFor() == 0;
		FileWriter writer = new FileWriter(log, true);
		writer.write("Transcoding Status: " + (ok ? "Finished OK" : "Failed") + "\n");
		writer.close();
	}
}

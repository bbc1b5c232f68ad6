/*
 * Stand-in for the ffmpeg library's log helpers, which are not served; they read the vk.log
 * that the LoadJNI stand-in writes.
 */
package com.netcompss.ffmpeg4android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class GeneralUtils {

	public static void deleteFileUtil(String path) {
		new File(path).delete();
	}

	/** The log's last "Transcoding Status: ..." line, or "" when it has none or can't be read. */
	public static String getReturnCodeFromLog(String path) {
		String status = "";
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.startsWith("Transcoding Status: ")) {
					status = line;
				}
			}
		} catch (IOException e) {
			// no log: no status
		}
		return status;
	}
}

/*
 * Turns raw log text into a report. readStream collects a stream into one string, and writeReport
 * appends its sections to the caller's builder in a fixed order.
 */
package com.opera.crashhandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the system log and writes the log part of a crash report: version, open tabs, and for a
 * native crash the library maps and only the crash dump's DEBUG lines, for a Java crash the stack
 * trace.
 */
final class CrashLogReader {
	/**
	 * Captures the text after the tag and the process id, which may be padded with spaces inside
	 * the brackets.
	 */
	private static final Pattern DEBUG_LINE = Pattern.compile("I/DEBUG   \\([ ]*[0-9]+\\): (.*)");
	final CrashInfo info;

	CrashLogReader(CrashInfo info) {
		this.info = info;
	}

	/** The whole stream as UTF-8 text. */
	static String readStream(InputStream in) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		} finally {
			// The stream is closed here even when a read fails, so callers must not use it
			// afterwards.
			in.close();
		}
		// Decoding happens once at the end, so a multi-byte character that is split across two
		// reads stays intact.
		return bytes.toString("UTF-8");
	}

	void writeReport(boolean nativeCrash, String log, StringBuilder out) {
		out.append("VERSION: ").append(info.getVersionName()).append('\n');
		out.append("TABS:\n").append(CrashInfo.getTabs());
		if (nativeCrash) {
			out.append("MAPS:\n").append(CrashInfo.getMapsCombined());
			out.append("BACKTRACE:\n");
			for (String line : log.split("\n")) {
				final Matcher m = DEBUG_LINE.matcher(line);
				// find is used instead of matches, so a line with a leading timestamp still
				// matches. Lines without the prefix are dropped.
				if (m.find()) {
					out.append(m.group(1)).append('\n');
				}
			}
		} else {
			out.append("JAVA:\n").append(log);
		}
	}
}

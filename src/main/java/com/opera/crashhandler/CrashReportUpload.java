/*
 * Builds the whole request body in memory before opening any connection, so its length is known
 * and can be sent as a fixed length. Call addFormField and addFile as often as needed, then send,
 * then close. send appends the closing boundary, so every part must be added before it. Each part
 * is a boundary line, a header block ended by a blank line, then the content and a CRLF.
 */
package com.opera.crashhandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST: fields and files are gathered, then send posts them and fails
 * with IOException unless the server answers 200.
 */
final class CrashReportUpload {
	private static final String BOUNDARY = "----CrashReportBoundary7d93b2";
	private final URL url;
	/**
	 * Grows with every part, and nothing goes out until send.
	 */
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	/**
	 * Set only by send, so close before send does nothing.
	 */
	private HttpURLConnection connection;

	CrashReportUpload(String url) throws IOException {
		this.url = new URL(url);
	}

	void addFormField(String name, String value) throws IOException {
		writePartHeader("form-data; name=\"" + name + "\"", null);
		body.write(value.getBytes("UTF-8"));
		body.write("\r\n".getBytes("UTF-8"));
	}

	void addFile(InputStream in, String fileName) throws IOException {
		writePartHeader("form-data; name=\"file\"; filename=\"" + fileName + "\"",
				"application/octet-stream");
		// The file is read fully and re-encoded through a UTF-8 string, and readStream closes the
		// given stream.
		body.write(CrashLogReader.readStream(in).getBytes("UTF-8"));
		body.write("\r\n".getBytes("UTF-8"));
	}

	private void writePartHeader(String disposition, String contentType) throws IOException {
		String header = "--" + BOUNDARY + "\r\nContent-Disposition: " + disposition + "\r\n";
		if (contentType != null) {
			header += "Content-Type: " + contentType + "\r\n";
		}
		// The extra CRLF makes the blank line that ends the part headers, and the content starts
		// right after it.
		body.write((header + "\r\n").getBytes("UTF-8"));
	}

	void send() throws IOException {
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Fixed-length mode sends body.size() as the length, so the body must not change after
		// this point.
		connection.setFixedLengthStreamingMode(body.size());
		final OutputStream out = connection.getOutputStream();
		body.writeTo(out);
		out.close();
		// Reading the code completes the exchange. Any code other than 200, even another 2xx,
		// throws.
		final int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("Crash server answered " + code);
		}
	}

	void close() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}

package com.beldario.appid1402.helper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes passed to the wrapped stream and reports the running total after each write.
 */
public class CustomMultipartEntity$CountingOutputStream extends FilterOutputStream {
	private final CustomMultipartEntity$ProgressListener listener;
	private long transferred;

	public CustomMultipartEntity$CountingOutputStream(OutputStream out, CustomMultipartEntity$ProgressListener listener) {
		super(out);
		this.listener = listener;
		this.transferred = 0;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The count grows only after the write succeeds, so a throwing write is not counted.
		out.write(b, off, len);
		this.transferred += len;
		this.listener.transferred(this.transferred);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		this.transferred++;
		this.listener.transferred(this.transferred);
	}
}

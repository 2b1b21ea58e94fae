/*
 * Wraps a multipart HTTP entity so that writing its body reports upload progress. writeTo sends
 * the body through CountingOutputStream, which passes each write to the real stream and then hands
 * the running byte total to the ProgressListener.
 */
package com.beldario.appid1402.helper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	public CustomMultipartEntity(HttpMultipartMode mode, ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public interface ProgressListener {
		/**
		 * Receives the cumulative number of bytes written so far, not the size of the last chunk,
		 * and is called synchronously on the thread doing the write.
		 */
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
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
}

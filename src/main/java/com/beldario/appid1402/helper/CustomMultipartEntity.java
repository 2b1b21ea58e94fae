package com.beldario.appid1402.helper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that reports the running count of written bytes to a listener.
 */
public class CustomMultipartEntity extends MultipartEntity {
	private final CustomMultipartEntity$ProgressListener listener;

	public CustomMultipartEntity(CustomMultipartEntity$ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, CustomMultipartEntity$ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	public CustomMultipartEntity(HttpMultipartMode mode, CustomMultipartEntity$ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Every byte of the body goes through the counting stream, so the listener sees the
		// cumulative total.
		super.writeTo(new CustomMultipartEntity$CountingOutputStream(outstream, this.listener));
	}
}

package com.teltario.wifihdd.Utilities;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * A RequestEntity that supports progress notification.
 */
public class UploadRequestEntity implements RequestEntity {

	/**
	 * The wrapped request entity;
	 */
	private final RequestEntity entity;
	private final UploadProgressListener listener;


	/**
	 * Set once by stopUpload and never cleared. stopUpload also sets it on the counting stream of
	 * a body that is being written.
	 */
	private boolean stopRequestFlag;

	private volatile CountingOutputStream countingStream;

	/**
	 * Constructor.
	 * 
	 * @param entity
	 *            the request entity to be wrapped.
	 * @param listener
	 *            an upload progress listener.
	 */
	public UploadRequestEntity(RequestEntity entity, UploadProgressListener listener) {
		this.entity = entity;
		this.listener = listener;
		this.stopRequestFlag = false;
	}
	
	/**
	 * After this call, a later writeRequest sends no body, a body being written sends no more, and
	 * the listener is told to stop.
	 */
	public void stopUpload() {
		this.stopRequestFlag = true;
		if (countingStream != null) {
			countingStream.stopCountingFlag = true;
		}
		listener.stopListener();
	}

	/**
	 * @return the content length.
	 */
	@Override
	public long getContentLength() {
		return entity.getContentLength();
	}

	/**
	 * @return the content type.
	 */
	@Override
	public String getContentType() {
		return entity.getContentType();
	}

	/**
	 * @return <tt>true</tt> if the entity is repeatable.
	 */
	@Override
	public boolean isRepeatable() {
		return entity.isRepeatable();
	}

	/**
	 * Writes the request to the given output stream.
	 * 
	 * @param out
	 *            the output stream.
	 */
	@Override
	public void writeRequest(OutputStream out) throws IOException {
		// When stopped before writing begins, nothing at all is written to out.
		if (!stopRequestFlag) {
			countingStream = new CountingOutputStream(out, listener, this.stopRequestFlag);
			entity.writeRequest(countingStream);			
		}
	}

	/**
	 * During the write, update the listener with the number of bytes read.
	 */
	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		/**
		 * While true, both write methods drop their data without counting it.
		 */
		public volatile boolean stopCountingFlag;
		
		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener, boolean stopCountingFlag) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
			this.stopCountingFlag = stopCountingFlag;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// transferred is a running total, so two 4096-byte writes report 4096 and then 8192.
			if (!stopCountingFlag) {
				// write straight to the wrapped stream so bytes are counted only once
				out.write(b, off, len);
				this.transferred += len;
				this.listener.transferred(this.transferred);				
			}
		}

		@Override
		public void write(int b) throws IOException {
			// Adds to the total without notifying the listener. The listener sees these bytes only
			// in the total sent by the next array write.
			if (!stopCountingFlag) {
				super.write(b);
				this.transferred++;
			}
		}
	}

	/**
	 * Abstract upload progress notification.
	 */
	public static interface ProgressListener {

		/**
		 * Called whenever part of the data is transfered.
		 * 
		 * @param num
		 *            the cumulated number of bytes transfered so far
		 */
		void transferred(long num);
	}
}

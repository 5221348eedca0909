/*
 * Wraps a stream that arrives later through a callback. Reads wait on a condition variable until
 * onError, onSuccessFile or onSuccessStream opens it, then pass through to the backing stream. If
 * no stream was set, reads throw FileNotFoundException. available and close never wait.
 */
package com.evrivio.resproxy;

import android.content.res.AssetManager;
import android.os.ConditionVariable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class URLResponseStream extends InputStream {
	AssetManager _am;
	String _resName;
	InputStream _backendStream = null;
	ConditionVariable _backStreamReady = new ConditionVariable(false);

	public URLResponseStream(AssetManager am, String resName) {
		_am = am;
		_resName = resName;
	}

	public void onError(int errorCode) {
		_backStreamReady.open();
	}

	public void onSuccessFile(String fileName) {
		try {
			if (fileName.startsWith("file:///android_asset/")) {
				String assetsName = fileName.substring(22);
				_backendStream = _am.open(assetsName);
			} else
				_backendStream = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}

		// Opened even when opening failed, so waiting readers wake, find a null stream and throw.
		_backStreamReady.open();
	}

	public void onSuccessStream(long ptr, int counter) {
		_backendStream = new EncryptedFileStream(ptr);
		_backStreamReady.open();
	}

	@Override
	public int read() throws IOException {
		// Waits with no timeout until one of the three callbacks has run.
		_backStreamReady.block();
		if(_backendStream == null)
			throw new FileNotFoundException("cannot read data");
		return _backendStream.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		_backStreamReady.block();
		if(_backendStream == null)
			throw new FileNotFoundException("cannot read data");
		return _backendStream.read(b, off, len);
	}

	@Override
	public int available() throws IOException {
		// Does not wait, so it reports 0 before any callback.
		if(_backendStream == null)
			return 0;
		return _backendStream.available();
	}

	@Override
	public void close() throws IOException {
		if(_backendStream != null)
			_backendStream.close();
	}

}

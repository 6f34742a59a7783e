package com.mm.android.avplaysdk;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the stream's frames, as they arrive, to a local file. One recorder serves one recording
 * after another; the folder must exist.
 */
class FileRecorder {
	private FileOutputStream m_output = null;

	/** Starts a new file, ending a recording still open. */
	synchronized boolean openRecord(String strPath) {
		closeRecord();
		if (strPath == null) {
			return false;
		}
		try {
			m_output = new FileOutputStream(strPath);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	synchronized boolean isRecording() {
		return m_output != null;
	}

	/** False when the write fails, e.g. the card is full. */
	synchronized boolean recordData(byte[] data, int nOffset, int nLength) {
		if (m_output == null) {
			return false;
		}
		try {
			m_output.write(data, nOffset, nLength);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	synchronized void closeRecord() {
		if (m_output != null) {
			try {
				m_output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_output = null;
		}
	}
}

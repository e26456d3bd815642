/*
 * Plays a sound file on a background MediaThread. The audio comes either from an existing file or
 * from a byte buffer written to a temporary file named after the object's id. Each instance
 * registers with IcoApp for that id, which the static ReadFromBuffer uses to find it. A single
 * MediaPlayer reference is kept in a static field shared by all instances.
 */
package it.velreto.icolib;

import android.media.MediaPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class IcoSnd {
	private static MediaPlayer m_MediaPlayer = null;

	/**
	 * Returns the shared player rather than a flag; null means none is stored.
	 */
	public static MediaPlayer IsPlaying() {
		return m_MediaPlayer;
	}

	public static void SetIsPlaying(MediaPlayer value) {
		m_MediaPlayer = value;
	}

	private static final int StopPlayIfPlaying = 1;
	private static final int DontPlayIfPlaying = 2;
	private static final int PlayIfPlaying = 3;

	private final static int m_PlayBehaviour = PlayIfPlaying;

	private NativeHandle m_IcoObj = null;
	private String m_FileName = null;
	private boolean m_DeleteFileAfterPlay = false;
	private MediaThread m_SndPlay = null;

	public IcoSnd() {
		Init();
	}

	/**
	 * Writes sizeBytes from the start of buffer to the temporary data directory as the jID plus
	 * .ogg, so jID 7 writes 7.ogg, and marks the file for deletion after play. Returns -1 on
	 * success, and 0 when the id is unknown or writing or closing fails.
	 */
	static public synchronized int ReadFromBuffer(int jID, int sizeBytes,
			ByteBuffer buffer) {
		int retResult = 0;
		BufferedOutputStream out = null;
		IcoSnd sndObj = (IcoSnd) IcoApp.iMain_GetJavaObj(jID);
		if (sndObj != null) {
			sndObj.m_DeleteFileAfterPlay = true;
			sndObj.m_FileName = IcoApp.iMain_GetTmpDataDir() + "/"
					+ String.valueOf(jID) + ".ogg";
			byte[] soundData = new byte[sizeBytes];
			buffer.rewind();
			buffer.get(soundData, 0, sizeBytes);
			retResult = -1;
			try {
				out = new BufferedOutputStream(new FileOutputStream(
						sndObj.m_FileName, false));
				out.write(soundData);
			} catch (IOException e) {
				retResult = 0;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						retResult = 0;
					}
				}
			}
		}

		return retResult;
	}

	public int GetJID() {
		return m_IcoObj.objId;
	}

	/**
	 * Stops this object's playback and also releases the static player, which every instance
	 * shares.
	 */
	public void IcoDelete() {
		if (m_IcoObj != null) {
			m_IcoObj.clear();
			m_IcoObj = null;
		}

		m_FileName = null;

		if (m_SndPlay != null) {
			m_SndPlay.stopPlayback();
			m_SndPlay = null;
		}

		if (m_MediaPlayer != null) {
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
	}

	public void Init() {
		m_IcoObj = new NativeHandle();
		m_IcoObj.objId = IcoApp.iMain_AddJavaObj(this);
	}

	/**
	 * m_FileName must be set by ReadFromFile or ReadFromBuffer first; the method returns -1 once
	 * the thread is started.
	 */
	public int Play() {
		m_SndPlay = new MediaThread(m_FileName, 1, m_DeleteFileAfterPlay);
		m_SndPlay.start();

		return -1;
	}

	/**
	 * The caller's file is kept, so it is not deleted after play. Returns -1 if the file exists
	 * and 0 otherwise, the same -1-is-true convention as ReadFromBuffer.
	 */
	public int ReadFromFile(String fileName) {
		m_FileName = fileName;
		m_DeleteFileAfterPlay = false;
		boolean fileExists = new File(m_FileName).exists();
		return (fileExists ? -1 : 0);
	}

}

/*
 * Runs one HTTP request at a time on a background thread for a caller that polls for the outcome.
 * Request stores the URL and starts a RequestThread. That thread reads the method, body and
 * timeouts from the owning object, performs the exchange, and writes the status, message, body
 * bytes and an error code back into it. The caller watches GetThreadRunning and then reads those
 * results. Abort only sets a flag, which the thread checks between steps and about once a second
 * while reading. Each object registers with IcoApp for an integer id, and the static
 * SetRequestData uses that id to find the instance it attaches a body to.
 */
package it.velreto.icolib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class IcoHttp {
	private static boolean m_IsDisabledSSLCertificateChecking = false;
	private NativeHandle m_IcoObj = null;
	private String m_Method = null;
	private byte[] m_RequestData = null;
	/**
	 * Seconds, multiplied by 1000 for setConnectTimeout.
	 */
	private int m_RequestTimeout = 30;
	/**
	 * Seconds of allowed inactivity while reading, passed to setReadTimeout the same way.
	 */
	private int m_DataTransferTimeout = 20;
	private int m_ThreadRunning = 0;
	/**
	 * Abort sets this to -1 and Request sets it back to 0; the thread treats -1 as a stop request
	 * and throws ErrorCodeException(99).
	 */
	private int m_ThreadAbortRequest = 0;
	private byte[] m_Response = null;
	private int m_ResponseCode = -1;
	private String m_ResponseMessage = null;
	/**
	 * 0 means no error, 1 a timeout, and 2 a failed connection or an abort; GetResponseMessage
	 * gives the matching text.
	 */
	private int m_ResponseErrorCode = 0;
	private String m_Url = null;

	/**
	 * Bytes of body received so far, or -1 before a read starts; the thread writes it on the
	 * instance that created it.
	 */
	private int m_TotalBytesRead = -1;

	/**
	 * Holds the live connection and a back reference to the IcoHttp whose fields it fills. A newer
	 * Request sets owner to null on the previous thread; once that thread sees owner as null, it
	 * returns without writing results.
	 */
	private class RequestThread extends Thread {
		private IcoHttp owner = null;
		private HttpURLConnection  connection = null;
		private int state = 0;

		public RequestThread(IcoHttp o)
		{
			super();
			setOwner(o);
		}

		public void clearConnection()
		{
			connection = null;
		}

		public void setOwner(IcoHttp o)
		{
			owner = o;
			state = 0;
		}

		public void setState(int s)
		{
			state = s;
		}

		public void run() 
		{
			int iInResponseLength = 0;
			ByteArrayOutputStream outputStream = null;
			InputStream inputStream = null;
			OutputStream requestStream = null;

			setState(-1);
			try 
			{
				byte[] buffer;

				// openConnection does not contact the server yet, so the abort check that follows
				// can still cancel before any traffic.
				connection = (HttpURLConnection) (new URL(owner.m_Url).openConnection());

				if (owner.GetThreadAbortRequest() == -1)
					throw (new ErrorCodeException(99));

				// Asking for identity encoding keeps getContentLength equal to the number of bytes
				// read from the stream, which the length-driven loop below relies on.
				connection.setRequestProperty("Accept-Encoding", "identity");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setUseCaches(false);
				connection.setDoInput(true);

				// HttpURLConnection treats a timeout of 0 as waiting forever, so 0 is mapped to 1
				// ms instead; otherwise 30 seconds becomes 30000 ms.
				if (owner.m_RequestTimeout == 0)
					connection.setConnectTimeout(1);
				else
					connection.setConnectTimeout(owner.m_RequestTimeout * 1000);

				if (owner.m_DataTransferTimeout == 0)
					connection.setReadTimeout(1);
				else
					connection.setReadTimeout(owner.m_DataTransferTimeout * 1000);

				// An unrecognised method makes setRequestMethod throw ProtocolException, which
				// lands in the IOException handler as CONNECTION FAILED.
				connection.setRequestMethod(owner.m_Method);

				if (owner.GetThreadAbortRequest() == -1)
					throw (new ErrorCodeException(99));

				// A body set through SetRequestData switches the connection to output. Writing the
				// body already opens the connection, so the connect call below then does nothing
				// further.
				if (owner.m_RequestData != null)
				{
					connection.setDoOutput(true);
					requestStream = connection.getOutputStream();

					requestStream.write(owner.m_RequestData);

					requestStream.close();
				}

				if (owner.GetThreadAbortRequest() == -1)
					throw (new ErrorCodeException(99));

				connection.connect();

				// getResponseCode sends the request if it has not been sent and blocks until the
				// status line arrives; a connect timeout surfaces here as SocketTimeoutException.
				owner.m_ResponseCode = connection.getResponseCode();

				owner.m_ResponseMessage = connection.getResponseMessage();

				iInResponseLength = connection.getContentLength();

				// For a status of 400 or above, getInputStream throws an IOException, so error
				// responses end as CONNECTION FAILED with the code and message already stored.
				inputStream= connection.getInputStream();
				
				// without a length (chunked or unknown) the body ends with the stream
				boolean bReadToEnd = (iInResponseLength < 0);
				// With a known length the buffer holds the whole body; for example, Content-Length
				// 500 gives a 500-byte buffer, and the remaining count drops to 0 as bytes arrive.
				// Without a length, reads use 8192 bytes and the counter starts at
				// Integer.MAX_VALUE, so only end of stream sets it to 0. A Content-Length of 0
				// skips the loops and yields an empty array.
				buffer = new byte[bReadToEnd ? 8192 : iInResponseLength];
				if (bReadToEnd)
					iInResponseLength = Integer.MAX_VALUE;

				outputStream = new ByteArrayOutputStream();

				owner.m_Response = null;
				Calendar now = Calendar.getInstance();

				m_TotalBytesRead = 0;
				// read the body, checking for an abort request about once per second
				while (true)
				{
					// Each outer pass starts its one-second window at the time of the last read.
					// The inner loop breaks out when that window passes so the abort flag gets
					// checked, and the outer loop then resumes reading if bytes remain.
					long threadStartTime = now.getTimeInMillis();

					while (iInResponseLength > 0)
					{
						// read blocks for at most the read timeout; a longer stall throws
						// SocketTimeoutException and ends as REQUEST TIMEOUT.
						int iBytesRead = inputStream.read(buffer);

						if (iBytesRead > 0)
						{
							outputStream.write(buffer, 0, iBytesRead);

							m_TotalBytesRead += iBytesRead;
							
							iInResponseLength -= iBytesRead;
						}
						else if (iBytesRead < 0)
						{
							// a stream that ends before the declared length has lost the rest of the body
							if (!bReadToEnd)
								throw new IOException("unexpected end of stream");
							iInResponseLength = 0;
						}

						now = Calendar.getInstance();
					
						if ((now.getTimeInMillis() - threadStartTime) > 1000)
						{
							if (owner.GetThreadAbortRequest() == -1)
								throw (new ErrorCodeException(99));
							break;
						}
					}

					if (iInResponseLength <= 0)
						break;
				}

			    // The body is stored before the final abort check, which clears it again if Abort
			    // was called meanwhile.
			    owner.m_Response = outputStream.toByteArray();

			    if (owner.GetThreadAbortRequest() == -1)
					throw (new ErrorCodeException(99));
			}	
			catch (SocketTimeoutException e)
			{
				// SocketTimeoutException is a subclass of IOException, and only the first matching
				// handler runs, so timeouts are caught here rather than by the general IOException
				// handler.
				if (owner == null)
					return;
				owner.m_Response = null;
				owner.m_ResponseMessage = "REQUEST TIMEOUT";
				owner.m_ResponseErrorCode = 1;
			}
			catch (IOException e)
			{
				if (owner == null)
					return;
				owner.m_Response = null;
				owner.m_ResponseMessage = "CONNECTION FAILED";
				owner.m_ResponseErrorCode = 2;
			}
			catch (ErrorCodeException e)
			{
				if (owner == null)
					return;
				// Only code 99 is mapped to a message; any other code leaves the result fields as
				// they were.
				if (e.code == 99)
				{
					owner.m_Response = null;
					owner.m_ResponseMessage = "REQUEST ABORTED";
					owner.m_ResponseErrorCode = 2;
				}
			}
			catch (Exception e)
			{
				if (owner == null)
					return;
				owner.m_Response = null;
				owner.m_ResponseMessage = "CONNECTION FAILED";
				owner.m_ResponseErrorCode = 2;
			}
			finally
			{
				// Errors while closing are swallowed so the owner is still reset below.
				try
				{
					if (inputStream != null) inputStream.close();
					if (outputStream != null) outputStream.close();
					if (connection != null) connection.disconnect();
				}
				catch(Exception e) {}
			}

			if (owner == null)
				return;
			// After this reset, the next Request uses GET with no body, 30 and 20 second timeouts,
			// unless the caller sets them again first.
			owner.ResetInputParams();
			owner.SetThreadRunning(0);
		}
	}

	private RequestThread m_Request = null;

	static private void IcoDisableSSLCertificateChecking() 
	{
		if (m_IsDisabledSSLCertificateChecking)
			return;

		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) {
				// Not implemented
			}

			public void checkServerTrusted(X509Certificate[] certs, String authType) {
				// Not implemented
			}
		} };

		try {
			SSLContext sc = SSLContext.getInstance("TLS");

			sc.init(null, trustAllCerts, new java.security.SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			m_IsDisabledSSLCertificateChecking = true;
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	static public boolean IsDisabledSSLCertificateChecking() {
		return m_IsDisabledSSLCertificateChecking;
	}

	public IcoHttp()
	{
		Init();
	}

	/**
	 * Only raises the flag. The thread notices it at its next check, which during a read can take
	 * about a second or up to the read timeout.
	 */
	public synchronized void Abort()
	{
		SetThreadAbortRequest(-1);
	}

	public synchronized int GetErrorCode() {
		return m_ResponseErrorCode;
	}

	/**
	 * The id IcoApp assigned when Init registered this object; callers pass it back to static
	 * methods such as SetRequestData.
	 */
	public int GetJID() {
		return m_IcoObj.objId;
	}

	/**
	 * Looks the instance up by id and copies the buffer from index 0 up to its limit, ignoring its
	 * current position. An unknown id or an object of another type is ignored. The copy stays
	 * until the thread finishes and ResetInputParams drops it.
	 */
	static public synchronized void SetRequestData(int jID, ByteBuffer buffer)
	{
		Object httpObj = IcoApp.iMain_GetJavaObj(jID);

		if (httpObj == null)
			return;

		if (httpObj instanceof IcoHttp) {
			IcoHttp httpObjIn = (IcoHttp) httpObj;
			buffer.rewind();
			httpObjIn.m_RequestData = new byte[buffer.limit()];
			buffer.get(httpObjIn.m_RequestData, 0, buffer.limit());
		}
	}

	public synchronized byte[] GetResponse() {
		return m_Response;
	}

	public synchronized int GetResponseCode() {
		return m_ResponseCode;
	}

	public synchronized String GetResponseMessage() {
		return m_ResponseMessage;
	}

	public synchronized int GetThreadAbortRequest() {
		return m_ThreadAbortRequest;
	}

	/**
	 * Reports -1 while the request thread is alive; otherwise it returns the stored flag, which
	 * the thread sets to 0 when it finishes.
	 */
	public synchronized int GetThreadRunning() {
		int retResult = m_ThreadRunning;
		if (m_Request != null)
		{
			if (m_Request.isAlive())
				return -1;
		}

		return retResult;
	}

	/**
	 * Releases the native handle and drops the buffers and the thread reference; clearing the
	 * thread's connection reference does not interrupt a running thread.
	 */
	public void IcoDelete()
	{
		if (m_IcoObj != null)
		{
			m_IcoObj.clear();
			m_IcoObj = null;
		}

		m_Method = null;
		m_RequestData = null;
		m_Response = null;
		m_ResponseMessage = null;

		if (m_Request != null)
		{
			m_Request.clearConnection();
			m_Request = null;
		}

		m_Url = null;
	}

	/**
	 * Registers this object with IcoApp to obtain its id, then restores default request parameters
	 * and clears every result field. Because the constructor calls it, a new object reports error
	 * 0 and response code -1.
	 */
	public void Init()
	{
		m_IcoObj = new NativeHandle();
		m_IcoObj.objId = IcoApp.iMain_AddJavaObj(this);
		m_IcoObj.setLabel(toString());

		ResetInputParams();

		SetThreadAbortRequest(0);
		SetThreadRunning(0);

		m_Response = null;
		m_ResponseCode = -1;
		m_ResponseMessage = null;
		m_ResponseErrorCode = 0;

		m_Request = null;

		m_TotalBytesRead = -1;
	}

	/**
	 * Without network the failure is recorded at once, as error 2 with CONNECTION FAILED, and no
	 * thread starts. Otherwise the previous thread is detached by clearing its owner, the abort
	 * flag and result fields are cleared, and a new thread is started.
	 */
	public void Request(String url)
	{
		if (ConnectivityChecker.isNetworkAvailable(IcoApp.iMain_GetApplicationContext()))
		{
			if (m_Request != null)
				m_Request.setOwner(null);
			
			m_Request = new RequestThread(this);
	
			SetThreadAbortRequest(0);
	
			m_Url = url;
	
			m_Response = null;
		    m_ResponseMessage = "";
		    m_ResponseErrorCode = 0;
			
			m_Request.start();
		}
		else
		{
			m_Response = null;
		    m_ResponseMessage = "CONNECTION FAILED";
		    m_ResponseErrorCode = 2;

		    SetThreadAbortRequest(0);
			ResetInputParams();
			SetThreadRunning(0);
		}
	}

	public void ResetInputParams()
	{
		m_Method = "GET";
		m_RequestData = null;
		m_RequestTimeout = 30;
		m_DataTransferTimeout = 20;
		m_TotalBytesRead = -1;
	}

	public synchronized void SetDataTransferTimeout(int timeout )
	{
		m_DataTransferTimeout = timeout;
	}

	public synchronized void SetMethod(String method)
	{
		m_Method = method;
	}

	public synchronized void SetRequestTimeout(int timeout)
	{
		m_RequestTimeout = timeout;
	}

	public synchronized void SetThreadAbortRequest(int value)
	{
		m_ThreadAbortRequest = value;
	}

	public synchronized void SetThreadRunning(int value)
	{
		m_ThreadRunning = value;
	}
}

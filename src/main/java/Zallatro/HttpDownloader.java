package Zallatro;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;

// HTTP downloader (fetches text and binary)
public class HttpDownloader extends Thread {
	public String url;
	ProgressListener listener;
	
	public static final byte EVENT_START = 0;
	public static final byte EVENT_DONE = 1;
	public static final byte EVENT_PROGRESS = 2;
	public static final byte EVENT_ERROR = 3;
	public static final byte ERROR_CODE = 101;
	
	private int progress;
	public byte[] data;
	private boolean cancelled;
	private int bytesRead;

	//Start downloading a URL on a new thread; data is stored as a byte array
	public void download(String aUrl) {
		try {
			url = new String(aUrl.getBytes("UTF-8"));
			System.out.println(url);
		} catch (Exception e) {}

		progress = 0;

		new Thread(this).start();
	}

	//Percent-encodes all but ASCII letters, digits and -._~ (non-ASCII as UTF-8 bytes); stops at the first NUL
	public static String urlEncode(String aUrl) {
		int i;
		
		char[] utf= new char[aUrl.length()];
		aUrl.getChars(0,aUrl.length(),utf,0);
		StringBuffer strbu= new StringBuffer();
		
		for (i = 0; i < utf.length; i++) {
			if (utf[i]== '\u0000') break;
			char ch = utf[i];

				if(ch<0x0080 && (Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch) || "-._~".indexOf(ch) >= 0)) {
					strbu.append(utf[i]);
				} else if(ch<0x0080) {
					strbu.append(ch < 0x10 ? "%0" : "%").append(Integer.toHexString(ch));
				} else if(ch< 0x0800) {
					strbu.append("%").append(Integer.toHexString((ch>>6&0x1F)|0xC0));
					strbu.append("%").append(Integer.toHexString((ch&0x3F)|0x80));
				} else if(ch<0x010000) {
					strbu.append("%").append(Integer.toHexString(((ch>>12)&0x0F)|0xE0));
					strbu.append("%").append(Integer.toHexString(((ch>> 6)&0x3F)|0x80));
					strbu.append("%").append(Integer.toHexString( (ch&0x3F)|0x80));
				} else if(ch<0x200000) {
					strbu.append("%").append(Integer.toHexString((ch>>18&7)|0xF8));
					strbu.append("%").append(Integer.toHexString((ch>>12&0x3F)|0x80));
					strbu.append("%").append(Integer.toHexString((ch>>6&0x3F)|0x80));
					strbu.append("%").append(Integer.toHexString((ch&0x3F)|0x80));
				}
		}
		return strbu.toString();
	}
	

	public void setProgress(int nProgress) {
		progress = nProgress;
	}
	
	public int getProgress() {
		return progress;
	}

	//Thread entry; performs the fetch
	public void run() {
		try {
			fetch(url);
		} catch(IOException e) {
		}
	}

	//HTTP fetch worker
	public void fetch(String nUrl) throws IOException {
		// Open http connection
		HttpConnection connection = null;
		InputStream rawStream = null;
		notifyListener(EVENT_START, 0);
		progress = 0;

		try {
			// Read input stream
			connection = (HttpConnection) Connector.open(nUrl, Connector.READ_WRITE);
			int nextByte;

			if (MainGameCanvas.networkMode == 0) {
				// Hardcoded proxy
				connection.setRequestProperty("X-Online-Host","wap.gateway.example:8080");
			} else {
				// Set the request method and headers

				connection.setRequestProperty("Connection", "Close");
				connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				connection.setRequestProperty("Accept_language", "zh-cn");
			}
			
			rawStream = connection.openInputStream();
			
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				rawStream.close();
				connection.close();
				data = null;
				System.gc();
				
				notifyListener(EVENT_ERROR, ERROR_CODE);
				
				return;
			}

			int remaining = (int) ((ContentConnection) connection).getLength();

			// With no length given, the body is read to its end.
			if (remaining == -1) {
				remaining = Integer.MAX_VALUE;
			}
			
			data = new byte[Math.min(remaining, 1024)];

			int bufferIndex = 0;
			int totalRead = 0;
			bytesRead = 0;

			while ((nextByte = rawStream.read()) != -1) {
				bytesRead++;
				if (bufferIndex >= data.length) {
					byte[] grown = new byte[Math.min(remaining, data.length * 2)];
					System.arraycopy(data, 0, grown, 0, bufferIndex);
					data = grown;
				}
				data[bufferIndex] = (byte)nextByte;
				bufferIndex++;
				totalRead++;

				if(totalRead >= remaining || cancelled) {
					break;
				}

				if (((100 * totalRead) / remaining) != progress) {
					progress = (100 * totalRead) / remaining;
					notifyListener(EVENT_PROGRESS, ((100 * totalRead) / remaining));
				}
			}

			progress = 100;

			notifyListener(EVENT_PROGRESS, progress);
			notifyListener(EVENT_DONE, 0);

			return;
		} catch (Exception e) {
			e.printStackTrace();
			notifyListener(EVENT_ERROR, ERROR_CODE);

			return;
		} finally {
			if (rawStream != null) {
				rawStream.close();
			}

			if (connection != null) {
				connection.close();
			}

			System.gc();
		}
	}

	//Decodes downloaded bytes as UTF-8 text
	public String getDecodedText() {
		return new String(MainGameCanvas.decodeUtf8(data, 0, bytesRead)).trim();
	}

	//Sends callback event to listener
	protected final void notifyListener(int aCode, int aPercent) {
		if(listener != null) {
			listener.onStatus(aCode, aPercent);
		}
	}

	//Returns all downloaded bytes as a String
	public String getBodyText() {
		return data == null ? "" : new String(data, 0, bytesRead);
	}
	
	//Sets progress listener
	public void setListener(ProgressListener aListener) {
		listener = aListener;
	}
}

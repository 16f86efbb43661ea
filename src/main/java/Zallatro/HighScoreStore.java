package Zallatro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// High score persistence store (runtime-local, single profile)
public class HighScoreStore {
	/**
	 * Dirty index k maps to record id k+1. Names use 0-9, scores 10-19, labels 20-21 and counters
	 * 22-25.
	 */
	private boolean[] dirty;
	public int[] scores;
	public int[] counters;
	public static final int ENTRY_COUNT = 10;
	public static final int VALUE_COUNT = 4;
	private static final int RECORD_COUNT = 26;
	public static final int LABEL_COUNT = 2;
	public String[] names;
	private static final String STORE_NAME = "scores1";
	private String[] labels;
	private RecordStore store;
	MyMidlet midlet;

	//Loads scores from store on construct
	public HighScoreStore(MyMidlet midlet) {
		this.midlet = midlet;

		int fileIndex = 0;

		names = new String[ENTRY_COUNT];
		scores = new int[ENTRY_COUNT];
		labels = new String[LABEL_COUNT];
		counters = new int[VALUE_COUNT];

    	// Now read scores from Record Store

		store = null;
		byte recByte[] = new byte[1];
		recByte[0] = '0';
		//always open the RMS
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);

			int numRec = store.getNumRecords();

			//wipe everything on 1st start
			if (numRec < RECORD_COUNT) {
				// setRecord needs the record to exist already, so placeholders are appended first.
				// A '0' byte makes loadInt read 0 for scores and counters that were never written.
				recByte[0] = '0';
				for (int i = 0; i <= RECORD_COUNT; i++) {
					store.addRecord(recByte, 0, 1);
				}

				// initiate names to AAA
				for (int i = 0; i < ENTRY_COUNT; i++) {
					// Names are seeded in writeUTF form because loadString reads them with
					// readUTF.
					saveString(1 + i, "AAA");
				}
			}

		} catch (Exception e) {
			System.out.println("Exception (cnstrctr):" + e);
		}

		//read the high scores
		fileIndex = 1;
		for (int i = 0; i < ENTRY_COUNT; i++) {
			names[i] = loadString(fileIndex++);
		}

		for (int i = 0; i < ENTRY_COUNT; i++) {
			scores[i] = loadInt(fileIndex++);
		}

		for (int i = 0; i < LABEL_COUNT; i++) {
			labels[i] = loadString(fileIndex++);
		}

		for (int i = 0; i < VALUE_COUNT; i++) {
			counters[i] = loadInt(fileIndex++);
		}

		//reset the dirty flag for all elements
		dirty = new boolean[RECORD_COUNT];
		for (int i = 0; i < RECORD_COUNT; i++) {
			dirty[i] = false;
		}

	}

	//Inserts a score into the sorted table if needed
	public boolean insertScore(String newName, int newScore) {

		//insert only if it beats the lowest entry
		if (isHighScore(newScore)) {
			int newPosition = 0;
			// isHighScore guarantees newScore beats scores[9], so this scan stops by index 9. An
			// equal score goes below the existing one.
			while (scores[newPosition] >= newScore) {
				newPosition++;
			}

		// ok, let's shift names and scores down
			for (int i = 8; i >= newPosition; i--) {
				names[i + 1] = names[i];
				dirty[i + 1] = true;

				scores[i + 1] = scores[i];
				dirty[ENTRY_COUNT + (i + 1)] = true;
			}

		// now insert the new entry
			names[newPosition] = newName;
			dirty[newPosition] = true;

			scores[newPosition] = newScore;
			dirty[ENTRY_COUNT + newPosition] = true;

			return true;
		}

		return false; //no high score
	}

	//Saves pending changes, then closes the store and releases resources.
	public void close() {
		// Pending changes are written before the store is closed.
		save();

		if (store == null) {
			return;
		}
		
		try {
			store.closeRecordStore();
			store = null;
			System.gc();
		} catch (Exception e) {
		}

	}

	//Returns true when score exceeds lowest entry
	public boolean isHighScore(int newScore) {
		return newScore > scores[ENTRY_COUNT - 1];
	}

	//Loads an integer value from a record
	private int loadInt(int recId) {
		byte[] recByte = null;
		String strVal = "";

		try {
			recByte = store.getRecord(recId);

			if (recByte != null) {
				for (int i = 0; i < recByte.length; i++) {

					// Scores and counters are stored as ASCII decimal digits, one character per
					// byte.
					strVal = strVal + (char) recByte[i];
				}
			}

			return parseInt(strVal);

		} catch (Exception e) {
			System.out.println("Exception (load): " + e + " ID=" + recId);
			strVal = "";
			return parseInt(strVal);
		}
	}

	//Delete the record store.
	public static void deleteStore(String aStoreName) {

		try {
			RecordStore.deleteRecordStore(aStoreName);
		} catch (Exception e) {
		}
	}

	//Reads UTF-8 string from a record
	private String loadString(int recId) {

		byte[] recByte = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {

			recByte = store.getRecord(recId);

			if (recByte == null) {
				return "0";
			}

			bais = new ByteArrayInputStream(recByte);
			dis = new DataInputStream(bais);

			String text = dis.readUTF();
			dis.close();
			bais.close();

			return text;

		} catch (Exception e) {
			return null;
		}
	}

	//Save updated high scores back to the store
	public void save() {
		int fileIndex = 0;

		for (int i = 0; i < ENTRY_COUNT; i++) {
			// fileIndex is post-incremented, so dirty slot k is written to record k+1.
			if (dirty[fileIndex++]) {
				saveString(fileIndex, names[i]);
			}
		}

		for (int i = 0; i < ENTRY_COUNT; i++) {
			if (dirty[fileIndex++]) {
				saveAscii(fileIndex, "" + scores[i]);
			}
		}

		for (int i = 0; i < LABEL_COUNT; i++) {
			if (dirty[fileIndex++]) {
				saveString(fileIndex, labels[i]);
			}
		}

		for (int i = 0; i < VALUE_COUNT; i++) {
			if (dirty[fileIndex++]) {
				saveAscii(fileIndex, "" + counters[i]);
			}
		}

		//reset the dirty flag for all elements
		for (int i = 0; i < RECORD_COUNT; i++) {
			dirty[i] = false;
		}
	}

	//Writes UTF-8 string into a record
	private void saveString(int recId, String str) {
		byte[]					recByte;
		ByteArrayOutputStream	baos = null;
		DataOutputStream		dos = null;

		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			// writeUTF adds a two-byte length prefix, which is the format loadString's readUTF
			// expects.
			dos.writeUTF(str);
			recByte = baos.toByteArray();

			store.setRecord(recId, recByte, 0, recByte.length);
		} catch (Exception e) {
		}
	}

	//Writes ASCII string into a record
	private void saveAscii(int recId, String str) {
		byte[] recByte = str.getBytes();

		try {
			store.setRecord(recId, recByte, 0, recByte.length);
		} catch (Exception e) {
			System.out.println("Exception (save): " + e + " ID=" + recId);
		}
	}
	
	//Stores counter value and marks it dirty
	public void setCounter(int aIndex, int aValue) {
		counters[aIndex] = aValue;
		// Counter slots follow names, scores and labels: 2*10+2 = 22.
		dirty[2 * ENTRY_COUNT + LABEL_COUNT + aIndex] = true;
	}

	//Stores auxiliary label string and marks it dirty
	public void setLabel(int aIndex, String aLabel) {
		labels[aIndex] = aLabel;
		dirty[2 * ENTRY_COUNT + aIndex] = true;
	}

	//Parses non-negative integer from string
	private int parseInt(String s) {
		int result = 0;
		
		for (int i = 0; i < s.length(); i++) {
			// There is no sign or digit check. For example, "123" gives 123.
			result = result * 10 + (s.charAt(i) - '0');
		}

		return result;
	}

}

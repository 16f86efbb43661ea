package Zallatro;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Music/sound player wrapper
public class SoundPlayer extends Thread {
	public Player	player;
	public boolean	looping = false;
	/**
	 * The infinite loop count is set only on the first looping start; later starts keep it.
	 */
	public boolean	loopPending = true;
	Thread worker;
	static int instanceCount;

	//Loads media from resources and prepares the player
	public SoundPlayer(String resourceName, int kind) {
		player = createPlayer(resourceName, kind);
	}

	//Prefetches media data into the player buffer
	public void prefetch() {
		try {
			player.prefetch();
		} catch (MediaException e) {}
	}
	
	//Creates and realizes a player from a resource stream
	private Player createPlayer(String resourceName, int kind) {
		Player p = null;

		try {
			InputStream is = this.getClass().getResourceAsStream(resourceName);	

			if (kind == 1) {
				// kind 1 selects MIDI; any other value selects WAV.
				p = Manager.createPlayer(is, "audio/midi");
			} else {
				p = Manager.createPlayer(is, "audio/x-wav");
			}
		
			// If createPlayer throws, player stays null, which is why every method checks for
			// null.
			p.realize();
		} catch (MediaException e) {
		} catch (IOException e) {
		}

		return p;
	}

	//Starts playback and sets loop count if required
	public void startPlayback(boolean loop) {
		if (player == null) {
			return;
		}
		
		try {
			if (loop && loopPending) {
				player.setLoopCount(-1);			//repeat forever
				loopPending = false;
			}
			
			player.start();
		} catch (MediaException e) {}
	}
	
	//Thread entry that starts playback
	public void run() {
		startPlayback(looping);
	}

	//Rewinds to start and begins playback on a worker thread
	public void play(boolean loop) {
		if(player == null) {
			return;
		}
		
		try {
			// Rewinding happens before the thread starts, so each play begins from the start.
			player.setMediaTime(0L);
		} catch (Exception e) {}

		looping = loop;
		// Starting on a separate thread keeps the caller from blocking on player.start.
		worker = new Thread(this);
		worker.start();
	}
	
	//Stops playback
	public void stopPlayback() {
		if(player == null) {
			return;
		}

		try {
			player.stop();
		} catch (MediaException e) {}
	}
	
	//Deallocates player resources
	public void release() {
		if (player == null) {
			return;
		}

		try {
			player.deallocate();
		} catch (Exception e) {}
	}
}

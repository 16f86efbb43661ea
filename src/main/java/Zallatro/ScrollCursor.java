package Zallatro;

// Scrolling cursor with configurable end-of-range behaviour
public class ScrollCursor {
	int baseX, baseY;
	int firstFrame;
	int length;
	int position;
	int delay;
	int delayCounter;
	int mode;
	int direction;
	int repeatsLeft;
	int cycles;
	int pauseFrames;
	int loopsLeft;

	//Advances cursor state; returns true when animation should stop
	public boolean advance() {
		if (length == 0) {
			return true;
		}

		//Handle optional delay between steps
		if (delayCounter > 0) {
			delayCounter--;
			return false;
		}

		//If not infinite, track repeats (0 means no further steps)
		if (repeatsLeft >= 0) {
			// A zero count freezes the cursor without reporting a stop; the clamp, reset and
			// bounded-loop cases rely on this to hold their final position.
			if (repeatsLeft == 0) {
				return false;
			}
			repeatsLeft--;
		}

		//Reset per-step delay counter
		delayCounter = delay;

		//Step position by direction
		position = position + direction;
		if (position < 0 || position >= length) {
			// The low three bits of mode pick the end behaviour. In reset, bit 16 starts the
			// cursor reversed from the last index, and bit 32 starts it frozen.
			int behavior = mode & 7;
			switch (behavior) {
			case 0: //Stop at end
				return true;
			case 1: //Wrap to opposite end
				if (position < 0) {
					position = length - 1;
				} else {
					position = 0;
				}
				break;
			case 2: //Clamp to last valid index
				// The step is undone so the cursor stays on the edge index. For example, with
				// length 5, position 5 goes back to 4.
				position = position - direction;
				repeatsLeft = 0;
				break;
			case 3: //Reset to start
				position = 0;
				repeatsLeft = 0;
				break;
			case 4: //Loop wrap with cycle count
				loopsLeft--;
				if (loopsLeft < 1) {
					return true;
				}
				if (position < 0) {
					position = length - 1;
				} else {
					position = 0;
				}
				break;
			case 5: //Ping-pong direction
				// The cursor bounces back one index past the edge. For example, with length 4,
				// position 4 becomes 2 and the direction becomes -1.
				position = position - direction * 2;
				direction = direction * -1;
				break;
			case 6: //Unused
				break;
			case 7: //Loop bounded by cycle count
				loopsLeft--;
				if (loopsLeft < 1) {
					position = position - direction;
					repeatsLeft = 0;
				} else if (position < 0) {
					position = length - 1;
				} else {
					position = 0;
				}
				break;
			}
		}

		return false;
	}
	
	//Initializes cursor parameters and direction/loop state
	public void reset(
			int aBaseX, int aBaseY, int aFirstFrame, int aLength, int aDelay, int aMode) {
		baseX = aBaseX;
		baseY = aBaseY;
		firstFrame = aFirstFrame;
		length = aLength;
		position = 0;
		delay = aDelay;
		delayCounter = aDelay;
		mode = aMode;
		if ((mode & 32) != 0) {
			repeatsLeft = 0;
		} else {
			repeatsLeft = -1;
		}
		// Bits 8-11 of mode give 0..15.
		cycles = (mode >> 8) & 15;
		loopsLeft = cycles;
		if ((mode & 16) == 0) {
			direction = 1;
		} else {
			direction = -1;
			position = length - 1;
		}
	}

	//Reinitializes cursor using stored base position
	public void restart(int aFirstFrame, int aLength, int aDelay, int aMode) {
		reset(baseX, baseY, aFirstFrame, aLength, aDelay, aMode);
	}

}

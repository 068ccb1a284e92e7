package unnamed;

import java.io.IOException;
import java.io.InputStream;

// Tuning values read from the /mgtuning.txt resource when the class is initialised
public final class Tuning {
    public static int[] heavyBagPause = new int[4];
    public static int[] heavyBagTargetTime = new int[4];
    public static int[] speedBagPause = new int[4];
    public static int[] speedBagHitTime = new int[4];
    public static int steerSpeed = 100, steerReturnSpeed = 100, steerBounceSpeed = 100, steerRangeX = 100;
    public static int steerRangeY = 100, gaugeRate = 100;
    public static int[] playerStepTime = new int[4], aiStepTime = new int[4];
    public static int[] aiFirstMoveRange = new int[4], aiWindUpTime = new int[4];
    public static int[] aiSecondMoveRange = new int[4];
    public static final float[] scaleFactors = {
	1.0F, 0.85F, 0.7F, 0.5625F
    };

    static {
	// Load the tuning data from the data file
	// There must be no missing fields in the data file, since no error checking is performed here
	Object c = new Object();
	try {
	    final InputStream stream = c.getClass().getResourceAsStream("/mgtuning.txt");
	    // Reads the next decimal number, skipping any non-digit characters before it
	    class NumberReader {
		public InputStream in;
		{ in = stream; }
		public final int readNumber() {
		    // c starts at 0, which is not a digit, so the skip loop always reads at least once.
		    int c = 0, val = 0;
		    while (c < '0' || c > '9')
			try { c = in.read(); }
			catch (IOException e) { return -1; }
		    // Only unsigned numbers are read; a minus sign is skipped like any other separator.
		    do {
			val *= 10;
			val += c - '0';
			try { c = in.read(); }
			catch (IOException e) { return val; }
		    } while (c >= '0' && c <= '9');
		    return val;
                }
	    }
	    NumberReader r = new NumberReader();
	    speedBagPause[0] = r.readNumber();
	    speedBagHitTime[0] = r.readNumber();
	    heavyBagPause[0] = r.readNumber();
	    heavyBagTargetTime[0] = r.readNumber();
	    // Levels 1-3 copy the pauses and scale the times. Example: a hit time of 400 gives 400,
	    // 340, 280 and 225.
	    for(int i = 1; i < 4; i++) {
		speedBagPause[i] = speedBagPause[0];
		speedBagHitTime[i] = (int)(speedBagHitTime[0] * scaleFactors[i]);
		heavyBagPause[i] = heavyBagPause[0];
		heavyBagTargetTime[i] = (int)(heavyBagTargetTime[0] * scaleFactors[i]);
	    }
	    steerSpeed = r.readNumber();
	    steerReturnSpeed = r.readNumber();
	    steerBounceSpeed = r.readNumber();
	    steerRangeX = r.readNumber();
	    steerRangeY = r.readNumber();
	    gaugeRate = r.readNumber();
	    // The file lists the five AI and player values for level 0, then for level 1, and so on.
	    // They are not grouped by field.
	    for(int i = 0; i < 4; i++) {
		playerStepTime[i] = r.readNumber();
		aiStepTime[i] = r.readNumber();
		aiFirstMoveRange[i] = r.readNumber();
		aiWindUpTime[i] = r.readNumber();
		aiSecondMoveRange[i] = r.readNumber();
	    }
	}
	catch (Exception e) { }
    }
}

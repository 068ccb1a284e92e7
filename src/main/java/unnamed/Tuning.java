package unnamed;

import java.io.IOException;
import java.io.InputStream;

// Tuning values read from the /mgtuning.txt resource when the class is initialised
public final class Tuning {
    public static int[] baseValuesA = new int[4];
    public static int[] scaledValuesB = new int[4];
    public static int[] baseValuesC = new int[4];
    public static int[] scaledValuesD = new int[4];
    public static int attackTime = 100, decayTime = 100, sustainLevel = 100, releaseTime = 100;
    public static int holdTime = 100, fadeTime = 100;
    public static int[] minPitches = new int[4], maxPitches = new int[4];
    public static int[] minVolumes = new int[4], maxVolumes = new int[4];
    public static int[] offsets = new int[4];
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
		    int c = 0, val = 0;
		    while (c < '0' || c > '9')
			try { c = in.read(); }
			catch (IOException e) { return -1; }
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
	    baseValuesC[0] = r.readNumber();
	    scaledValuesD[0] = r.readNumber();
	    baseValuesA[0] = r.readNumber();
	    scaledValuesB[0] = r.readNumber();
	    for(int i = 1; i < 4; i++) {
		baseValuesC[i] = baseValuesC[0];
		scaledValuesD[i] = (int)(scaledValuesD[0] * scaleFactors[i]);
		baseValuesA[i] = baseValuesA[0];
		scaledValuesB[i] = (int)(scaledValuesB[0] * scaleFactors[i]);
	    }
	    attackTime = r.readNumber();
	    decayTime = r.readNumber();
	    sustainLevel = r.readNumber();
	    releaseTime = r.readNumber();
	    holdTime = r.readNumber();
	    fadeTime = r.readNumber();
	    for(int i = 0; i < 4; i++) {
		minPitches[i] = r.readNumber();
		maxPitches[i] = r.readNumber();
		minVolumes[i] = r.readNumber();
		maxVolumes[i] = r.readNumber();
		offsets[i] = r.readNumber();
	    }
	}
	catch (Exception e) { }
    }
}

package unnamed;

// Everything that makes up one boxer: its model and texture, animations, punches and base statistics
public final class BoxerConfig {
	public static final class AnimSet {
		public float[][] animations;	// per animation: {length in % of the time, start frame, end frame}

		public AnimSet(float[][] animations) {
			this.animations = animations;
		}
	}

	public static final class MoveSet {
		public Move[] moves;

		public MoveSet(Move[] moves) {
			this.moves = moves;
		}
	}

	public String modelName;
	public String textureName;
	public boolean fat;
	public AnimSet animSet;
	public MoveSet moveSet;
	public boolean usePreset;	// true: baseStats are the stats; false: they scale the player's
	public int[] baseStats;		// 3 tiers of regen, power, defense, stamina
	public int stepStart;		// a turn has stepStart to stepCount - 1 punches
	public int stepCount;

	public BoxerConfig(String modelName, String textureName, boolean fat, AnimSet animSet, MoveSet moveSet,
		boolean usePreset, int[] baseStats, int stepStart, int stepCount) {
		this.modelName = modelName;
		this.textureName = textureName;
		this.fat = fat;
		this.animSet = animSet;
		this.moveSet = moveSet;
		this.usePreset = usePreset;
		this.baseStats = baseStats;
		this.stepStart = stepStart;
		this.stepCount = stepCount;
	}
}

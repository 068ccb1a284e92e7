package unnamed;

// The boxers of the game: the player's and, per level, three sparring partners and the title opponent
public final class ModelData {
	// every boxer moves on the same rig: 0 idle, 1-2 dodges, 3 block, 4-5 hurt, 6 knocked down, 7 and 9 punches,
	// 8 getting up, 10 taunt, 11-14 bout intros, 15-18 wins, 19-22 losses (19 is also the player's pose)
	private static final BoxerConfig.AnimSet animations = new BoxerConfig.AnimSet(new float[][] {
		{ 100, 0, 1000 }, { 100, 1000, 1600 }, { 100, 2000, 2600 }, { 100, 3000, 3500 },
		{ 100, 4000, 4500 }, { 100, 5000, 5500 }, { 100, 6000, 7000 }, { 100, 8000, 8600 },
		{ 100, 9000, 10500 }, { 100, 11000, 11600 }, { 100, 12000, 13000 }, { 100, 14000, 16000 },
		{ 100, 16000, 18000 }, { 100, 18000, 20000 }, { 100, 20000, 22000 }, { 100, 22000, 24000 },
		{ 100, 24000, 26000 }, { 100, 26000, 28000 }, { 100, 28000, 30000 }, { 100, 30000, 32000 },
		{ 100, 32000, 34000 }, { 100, 34000, 36000 }, { 100, 36000, 38000 }
	});

	// the opponents' hit times are set by each bout from its difficulty
	private static final BoxerConfig.MoveSet opponentMoves = new BoxerConfig.MoveSet(new Move[] {
		new Move(9, 7, 350, 0, 1), new Move(4, 9, 350, 1, 0)
	});

	public static final BoxerConfig boxerModel = new BoxerConfig("player", "player_tex", false, animations,
		new BoxerConfig.MoveSet(new Move[] { new Move(9, 7, 300, 0, 1), new Move(4, 9, 300, 1, 0) }),
		false, stats(160, 100, 100, 100, 0), 2, 5);

	public static final BoxerConfig[] models = new BoxerConfig[16];

	public static BoxerConfig model;

	static {
		String[] partners = { "averyscore", "whuplumber", "thumprock" };
		String[] champions = { "benbell", "ronhook", "jabjones", "muhammadali" };
		for (int level = 0; level < 4; level++) {
			for (int k = 0; k < 3; k++) {
				int base = 40 + level * 12 + k * 3;
				models[level * 4 + k] = new BoxerConfig("boxer", partners[k] + "_tex", k == 2, animations, opponentMoves,
					true, stats(base + 20, base - 2, base, base, 3), 2, 5);
			}
			int base = 50 + level * 14;
			models[level * 4 + 3] = new BoxerConfig("boxer", champions[level] + "_tex", level == 0, animations, opponentMoves,
				true, stats(base + 30, base, base, base, 3), 2, 6);
		}
	}

	// regen, power, defense and stamina for the first tier; each further tier adds step to all four
	private static int[] stats(int regen, int power, int defense, int stamina, int step) {
		int[] stats = new int[12];
		for (int tier = 0; tier < 3; tier++) {
			stats[tier * 4] = regen + tier * step;
			stats[tier * 4 + 1] = power + tier * step;
			stats[tier * 4 + 2] = defense + tier * step;
			stats[tier * 4 + 3] = stamina + tier * step;
		}
		return stats;
	}
}

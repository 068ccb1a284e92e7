package unnamed;

// One punch of a boxer's move set
public final class Move {
	public int id;			// the punch asked for (the player's two punches are 4 and 9)
	public byte animId;		// the animation the punch plays
	public int duration;	// time from the start of the move to the hit
	public int side;		// 0 is dodged by animId 10, 1 by animId 11
	public int tier;		// with the side, picks the hurt animation of the boxer hit

	public Move(int id, int animId, int duration, int side, int tier) {
		this.id = id;
		this.animId = (byte) animId;
		this.duration = duration;
		this.side = side;
		this.tier = tier;
	}
}

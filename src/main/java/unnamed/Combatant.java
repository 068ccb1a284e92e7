package unnamed;

/**
 * Handles health, energy, attacks and defence for a combatant.
 */
public final class Combatant {
	/**
	 * The scene object that plays this combatant's animations.
	 */
	public SceneObject owner;
	
	/**
	 * Source of the base statistics and the move set of this combatant.
	 */
	public BoxerConfig context;
	
	/**
	 * Affects the rate of regeneration of life.
	 */
	public int stamina;
	
	/**
	 * Affects the starting health and the rate of health regeneration.
	 */
	public int regen;
	
	/**
	 * Affects damage dealt and the energy lost by the opponent when hit.
	 */
	public int power;
	
	public int defense;
	
	/**
	 * The starting health for the combatant.
	 */
	public int startHealth;
	
	/**
	 * The current health for the combatant.
	 */
	public int health;
	
	/**
	 * The maximum health for the combatant. This value shrinks when hits land.
	 */
	public int maxHealth;
	
	/**
	 * The maximum amount of energy that can be stored.
	 */
	public int maxEnergy;
	
	/**
	 * The internal energy of the combatant. This affects the amount of damage the attacks do.
	 */
	public int energy;
	
	/**
	 * The length of time remaining for the combatant's current phase.
	 */
	public int phaseTimer;
	
	/**
	 * The length of time elapsed since the start of the combatants current phase.
	 */
	public int elapsed;
	
	/**
	 * The duration of the current phase.
	 */
	public int phaseDuration;
	
	/**
	 * The combatants current phase:
	 * 
	 * 0 - idle
	 * 1 - attacking
	 * 2 - dodging
	 * 3 - blocking
	 * 4 - hurt
	 * 5 - KO
	 */
	public byte phase;
	
	/**
	 * Code of the current defensive or hit state, checked when an attack lands.
	 */
	public byte animId;
	
	/**
	 * The amount of time until the combatant begins to regenerate their health.
	 */
	public int regenDelay;
	
	/**
	 * The amount of time until the combatant begins to reload their energy.
	 */
	public int energyDelay;
	
	/**
	 * Snapshot taken from the battle state when the attack was started.
	 */
	public int diffSnapshot;
	
	/**
	 * The number of attacks started in a round.
	 */
	public int strikes;
	
	public int answeredStrikes;
	
	/**
	 * True if a defensive action has been requested for this combatant.
	 */
	public boolean defenseRequested;
	
	/**
	 * True if an attack has been queued for this combatant.
	 */
	public boolean moveQueued;
	
	/**
	 * The identifier of the queued move.
	 */
	public int targetId;
	
	/**
	 * The requested defensive action; selects the phase and animation used.
	 */
	public int stance;
	
	public int knockdowns;
	
	/**
	 * The index for the currently executing move.
	 */
	public int selectedMove;
	
	/**
	 * True once the hit of the current attack has been resolved.
	 */
	public boolean hitResolved;
	
	/**
	 * True when the attack sound has been played for this attacker.
	 */
	public boolean alertSent;
	
	/**
	 * The amount of time before the move should execute.
	 */
	public int pendingTimer;
	
	/**
	 * The animation index of the move that should execute.
	 */
	public int pendingMove;
	
	/**
	 * Lists the moves that this combatant is capable of.
	 */
	public Move[] moves;
	
	/**
	 * Creates a new combatant with the specified scene object, and statistics provided by the specified attack context.
	 */
	public Combatant(SceneObject owner, BoxerConfig context) {
		this.owner = owner;
		this.moves = context.moveSet.moves;
		
		// The sparring level is clamped to 0..2. Each level owns four consecutive baseStats
		// entries, so ms is 0, 4 or 8.
		int lvl = GameData.sparringWins;
		if (lvl > 2) {
			lvl = 2;
		}
		if (lvl < 0) {
			lvl = 0;
		}
		
		final int ms = lvl * 4;
		
		this.context = context;
		
		if (this.context.usePreset) {
			this.regen = this.context.baseStats[ms + 0];
			this.power = this.context.baseStats[ms + 1];
			this.defense = this.context.baseStats[ms + 2];
			this.stamina = this.context.baseStats[ms + 3];
		}
		else {
			// Each base stat is scaled by a GameData percentage. Example: base 80 at 50 gives 40.
			this.regen = (this.context.baseStats[ms + 0] * GameData.power) / 100;
			this.power = (this.context.baseStats[ms + 1] * GameData.speed) / 100;
			this.defense = (this.context.baseStats[ms + 2] * GameData.stamina) / 100;
			this.stamina = (this.context.baseStats[ms + 3] * GameData.chin) / 100;
		}
		
		// regen is a percentage of 100000. Example: regen 80 starts at 80000 health.
		this.health = this.maxHealth = this.startHealth = 100000 * this.regen / 100;
		this.energy = this.maxEnergy = 100000;
	}
	
	/**
	 * Resets this combatant to the starting configuration.
	 */
	public final void reset() {
		this.elapsed = this.phaseDuration = this.phaseTimer = this.phase = this.animId = 0;
		this.targetId = 0;
		this.defenseRequested = this.moveQueued = false;
		this.answeredStrikes = this.strikes = 0;
		this.stance = 0;
		this.energyDelay = this.regenDelay = 0;
		
		// Health is kept at 1 or more, because health of zero or less puts the combatant into KO
		// on the next update.
		if (this.health <= 0) {
			this.health = 1;
		}
		
		if (this.maxHealth < this.health) {
			this.maxHealth = this.health;
		}
		
		this.pendingTimer = 0;
	}
	
	/**
	 * Updates the combatant statistics and animation.
	 */
	public final void update(BattleState state, int dt, int lastUpdate) {
		// This is the AI wind-up. The animation starts only when the delay runs out, and alertSent
		// keeps the attack sound from playing twice.
		if (this.pendingTimer > 0) {
			this.pendingTimer -= dt;
			
			if (this.pendingTimer <= 0) {
				if (!this.alertSent) {
					SoundManager.play((byte)11);
					this.alertSent = true;
				}
				
				this.owner.playAnimation(this.pendingMove, lastUpdate, false);
			}
		}
		
		// update health
		int hpUpd;
		
		if (this.regenDelay > 0) {
			this.regenDelay -= dt;
		}
		else {
			// Stamina above 50 adds a bonus. Stamina below 50 is clamped to no bonus rather than a
			// penalty. Example: stamina 100 and dt 50 add 50, on top of dt*regen/10 = 400 for
			// regen 80.
			hpUpd = ((this.stamina - 50) * dt / 50);
			
			if (hpUpd < 0) {
				hpUpd = 0;
			}
			
			this.health += (dt * this.regen / 10) + hpUpd;
			
			if (this.health > this.maxHealth) {
				this.health = this.maxHealth;
			}
		}
		
		if (this.energyDelay > 0) {
			this.energyDelay -= dt;
		}
		else {
			this.energy += dt * 10;
			
			if (this.energy > this.maxEnergy) {
				this.energy = this.maxEnergy;
			}
		}

		// If no move matches targetId, queuedMove stays -1 and moveQueued stays set.
		int queuedMove = -1;
		
		if (this.moveQueued) {
			for (int i = 0; i < this.moves.length; i++) {
				if (this.targetId == this.moves[i].id) {
					queuedMove = i;
					break;
				}
			}
		}

		// The phase check makes KO start only once. The knockdown delay is shorter when the player
		// goes down.
		if ((this.health <= 0) && (this.phase != 5)) {
			this.phase = 5;
			this.owner.playAnimation(6, lastUpdate, false);
			
			this.elapsed = 0;
			this.phaseTimer = this.phaseDuration = 5000;
			
			state.knockdownActive = true;
			
			// set KO delay
			if (this == state.playerRacer) {
				state.knockdownTimer = 500;
			}
			else {
				state.knockdownTimer = 1500;
			}
			
			state.downedFighter = this;
		}
		
		// While a phase runs, the method returns here, so queued attacks and defence requests wait
		// until the phase ends.
		if (this.phaseTimer > 0) {
			this.phaseTimer -= dt;
			this.elapsed += dt;
			
			// update hit
			if (this.phase == 1) {
				// The hit lands once, when elapsed passes the move's duration. hitResolved stops
				// it repeating for the rest of the phase.
				if (this.elapsed > this.moves[this.selectedMove].duration) {
					if (!this.hitResolved) {
						applyHit(state, lastUpdate);
						this.hitResolved = true;
					}
				}
			}
			
			if (this.phaseTimer <= 0) {
				this.elapsed = this.phaseDuration = this.phaseTimer = 0;
				
				this.phase = this.animId = 0;
				this.owner.playAnimation(0, lastUpdate, true);
			}
			
			return;
		}
		
		// execute queued attack
		if (this.moveQueued && (queuedMove != -1)) {
			final byte anim = this.moves[queuedMove].animId;
			// elapsed starts before the wind-up, so the AI delay counts toward the move's hit
			// time. phaseTimer includes it too.
			final int delay = (this == state.playerRacer) ? 0 : Tuning.aiWindUpTime[state.difficulty];
			
			// delay as appropriate
			this.alertSent = false;
			
			if (delay == 0) {
				if (!this.alertSent) {
					SoundManager.play((byte)11);
					this.alertSent = true;
				}
				
				this.owner.playAnimation(anim, lastUpdate, false);
				this.pendingTimer = 0;
			}
			else {
				this.pendingTimer = delay;
				this.pendingMove = anim;
			}
			
			int length = this.owner.getLength(anim);
			
			this.elapsed = 0;
			this.phaseTimer = length + delay;
			this.phaseDuration = length + delay;
			this.phase = 1;

			this.diffSnapshot = state.stepLength - state.racerTimer;
			this.selectedMove = queuedMove;
			this.strikes++;
			this.hitResolved = false;

			this.moveQueued = false;
			
			// Each attack costs 4000 energy and pauses energy refill for 3000.
			this.energy -= 4000;
			resetEnergyDelay();
		}
		
		// handle defensive action request
		if (this.defenseRequested) {
			// This runs after the attack block. A defence requested in the same update replaces
			// the phase and animation of an attack started just above.
			this.defenseRequested = false;
			
			int ani, anim;
			
			switch (this.stance) {
			case 0:
				ani = 3;
				this.phase = 3;
				this.animId = 20;
				break;
				
			case 1:
				ani = 2;
				this.phase = 2;
				this.animId = 11;
				break;
				
			case 2:
				ani = 3;
				this.phase = 3;
				this.animId = 21;
				break;
				
			case 3:
				ani = 1;
				this.phase = 2;
				this.animId = 10;
				break;
				
			default:
				ani = 2;
				this.phase = 2;
				this.animId = 20;
				break;
			}
			
			// Only dodges (phase 2) cost energy. Blocks are free.
			if (this.phase == 2) {
				this.energy -= 1000;
				
				if (this.energy < 0) {
					this.energy = 0;
				}
				
				this.energyDelay = 1500;
			}
			
			this.owner.playAnimation(ani, lastUpdate, false);
			anim = this.owner.getCurrentLength();
			
			this.elapsed = 0;
			this.phaseTimer = this.phaseDuration = anim;
		}
	}
	
	/**
	 * Resolves the attack of this combatant against their opponent once the move's hit time has passed.
	 */
	private void applyHit(BattleState state, int lastUpdate) {
		final Combatant opponent = (this == state.playerRacer) ? state.aiRacer : state.playerRacer;
		
		int hit = 1;
		boolean blocked = false;

		// A KO'd opponent takes no hit. Dodge 10 evades side-0 moves and dodge 11 evades side-1
		// moves, but only while more than 75 remains. Any other phase-3 stance blocks.
		if (opponent.phase == 5) {
			hit = 0;
		}
		else if (opponent.animId == 10) {
			if ((opponent.phaseTimer > 75) && (this.moves[this.selectedMove].side == 0)) {
				hit = 0;
			}
		}
		else if (opponent.animId == 11) {
			if ((opponent.phaseTimer > 75) && (this.moves[this.selectedMove].side == 1)) {
				hit = 0;
			}
		}
		else if (opponent.phase == 3) {
			blocked = true;
		}
		
		if (hit != 0) {
			int count = 0;

			int damage = (18000 * this.power) / 100;
			// Energy scales damage from 50% to 100%. Example: power 100 gives 18000 at full energy
			// and 9000 at zero energy.
			damage = (damage * ((this.energy + ((this.maxEnergy - this.energy) / 2)) / (this.maxEnergy / 100))) / 100;
			
			if (blocked) {
				if (this == state.playerRacer) {
					damage /= 3;
				}
				else {
					damage /= 6;
				}
			}
			
			if (this == state.playerRacer) {
				// There are two tally slots per round, and rounds start at 1. Round 1 uses indices
				// 0 (player) and 1 (AI).
				state.roundTallies[(GameData.round * 2) - 2] += damage;
			}
			else {
				state.roundTallies[(GameData.round * 2) - 1] += damage;
			}
			
			// remove from health
			opponent.health -= damage;
			
			if (opponent == state.playerRacer) {
				// Maximum health loss grows as stamina falls. Example: stamina 50 costs the player
				// 70% of the damage and the AI 50%.
				opponent.maxHealth -= (damage * ((100 - opponent.stamina) / 2 + 115)) / 200;
			}
			else {
				opponent.maxHealth -= (damage * ((100 - opponent.stamina) / 2 + 75)) / 200;
			}
			
			if (opponent.health < 0) {
				opponent.health = 0;
			}
			
			// Keeps maxHealth at or above health.
			if (opponent.maxHealth < opponent.health) {
				opponent.maxHealth = opponent.health;
			}
			
			opponent.resetRegenDelay();
			
			if (!blocked) {
				// Energy loss is 1500, adjusted by the power gap and never below 750. Example:
				// power 100 against 50 drains 3000.
				int xpLoss = (this.power - opponent.power) * 1500 / 50;
				
				if (xpLoss < -750) {
					xpLoss = -750;
				}
				
				opponent.energy -= 1500 + xpLoss;
				
				if (opponent.energy < 0) {
					opponent.energy = 0;
				}
				
				opponent.resetEnergyDelay();
			}
			
			if (!blocked) {
				state.shakeTimer = 334;
				
				if (opponent == state.playerRacer) {
					state.fireworksFade = 512;
				}
				else {
					state.sweatEffect.visible = true;
					
					if (this.moves[this.selectedMove].side == 0) {
						state.sweatEffect.playAnimation(0, lastUpdate, false);
					}
					else {
						state.sweatEffect.playAnimation(1, lastUpdate, false);
					}
					
					state.sweatTimer = state.sweatEffect.getCurrentLength();
				}
				SoundManager.stop((byte)11); 
				SoundManager.play((byte)10);
				
				// play opponent hit animation
				final int hit2 = (this.moves[this.selectedMove].tier * 10) + this.moves[this.selectedMove].side;
				
				opponent.phase = 4;
				
				int ani;
				
				switch (hit2) {
				case 10:
					ani = 4;
					opponent.animId = 30;
					break;
					
				case 1:
					ani = 5;
					opponent.animId = 34;
					break;
					
				default:
					ani = 5;
					opponent.animId = 35;
					break;
				}
				
				opponent.owner.playAnimation(ani, lastUpdate, false);
				count = opponent.owner.getCurrentLength();
				
				opponent.elapsed = 0;
				opponent.phaseTimer = opponent.phaseDuration = count;
			}
			else {
				SoundManager.stop((byte)11);
				SoundManager.play((byte)4);
			}
		}
	}
	
	/**
	 * Resets the health regeneration delay.
	 */
	public final void resetRegenDelay() {
		this.regenDelay = 3000;
	}
	
	/**
	 * Resets the energy reloading delay.
	 */
	public final void resetEnergyDelay() {
		this.energyDelay = 3000;
	}
}

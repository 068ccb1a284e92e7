/*
 * Adds nothing; members read through it are inherited from GameConstants.
 */
package unnamed;

public final class FontSet
	extends GameConstants
{
}

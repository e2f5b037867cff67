/*
 * Holds the player's battle numbers and the game-over flags as public fields, which the shop reads
 * and changes directly.
 */
package unnamed;

/** The battle state that the shop reads and changes; the battle itself is not part of this code. */
public final class Battle {
    public BattleStats stats = new BattleStats();
    public boolean gameOver;
    public int gameOverTicks;
}

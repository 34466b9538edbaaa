import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

/**
 * The game canvas's shared state: the off-screen buffer, score, colours,
 * timer, captions, text drawing and sound.
 */
public abstract class GameCore extends GameCanvas
{
	/**
	 * Only indexes 3, 14, 15 and 16 are filled; the others stay null.
	 */
	static String[] labels = new String[17];

	static {
		labels[3] = "Best Score";
		labels[14] = "Score";
		labels[15] = "Press Play to play again or Exit to quit";
		labels[16] = "Game Over";
	}

	protected Graphics g;
	protected int screenScaleX, screenScaleY;
	protected int score, bestScore;
	protected boolean gameOver, tilting;
	protected int landState;
	protected int bgRed, bgGreen, bgBlue;
	protected Player musicPlayer, gameOverPlayer;
	protected VolumeControl musicVolume, gameOverVolume;
	protected int volumeLevel = 5;
	protected Timer timer;
	protected FrameTask frameTask;
	protected long startDelay;

	protected GameCore() {
		// Passing false keeps key events going to keyPressed.
		super(false);
		g = getGraphics();
	}

	/**
	 * Draws text in a colour, centred on x from y, broken into lines that fit
	 * the screen less the margin on each side.
	 */
	public final void drawCenteredText(Graphics g, String text, Font font,
			int x, int y, int margin, int colour, int anchor) {
		int width = getWidth() - 2 * margin;
		g.setFont(font);
		g.setColor(colour);
		StringBuffer line = new StringBuffer();
		int from = 0;
		// The test is <= so that the word after the last space is still read: for "a b", from is
		// 0, then 2, then 4, which ends the loop. Empty text draws one empty line.
		while (from <= text.length()) {
			int to = text.indexOf(' ', from);
			if (to < 0) {
				to = text.length();
			}
			String word = text.substring(from, to);
			// A single word wider than the space is still drawn on its own line, not split.
			if (line.length() > 0
					&& font.stringWidth(line.toString() + " " + word) > width) {
				g.drawString(line.toString(), x, y, anchor);
				y += font.getHeight();
				line.setLength(0);
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
			from = to + 1;
		}
		g.drawString(line.toString(), x, y, anchor);
	}

	public final void stopMusic() {
		stop(musicPlayer);
	}

	public final void stopGameSounds() {
		stop(gameOverPlayer);
	}

	public final void playGameOverMusic() {
		play(gameOverPlayer, 1);
	}

	public final void playDropSound() {
		try {
			// Volume runs 0 to 100, so each volume step is 20; the level of 5 gives 100.
			Manager.playTone(ToneControl.C4, 100, volumeLevel * 20);
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays a player from its start, if it was loaded; MicroEmulator closes a
	 * MIDI player that has played to its end
	 */
	static void play(Player player, int loopCount) {
		if (player != null && player.getState() != Player.CLOSED) {
			try {
				player.setLoopCount(loopCount);
				// Rewinds so that each play starts from the beginning.
				player.setMediaTime(0);
				player.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	private static void stop(Player player) {
		if (player != null && player.getState() == Player.STARTED) {
			try {
				player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Sets up the game canvas on the first start only: it loads sounds, resets the game, adds the Play
 * and Exit commands and loops the music indefinitely. Every start then shows the canvas and starts
 * its frame timer, which pause and destroy stop. Play stops the game-over sound before restarting
 * the game and music, and Exit is handed to the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Starts Block Stack
 */
public class EMidlet extends MIDlet implements CommandListener
{
	private BlockStackCanvas canvas;
	private Command playCommand = new Command("Play", Command.SCREEN, 1);
	private Command exitCommand = new Command("Exit", Command.EXIT, 2);

	protected void startApp() {
		// The canvas is null only on the first call, so resuming after pauseApp reuses it and
		// keeps the game in progress.
		if (canvas == null) {
			canvas = new BlockStackCanvas(this);
			canvas.loadSounds();
			canvas.resetGame();
			canvas.addCommand(playCommand);
			canvas.addCommand(exitCommand);
			canvas.setCommandListener(this);
			GameCore.play(canvas.musicPlayer, -1);
		}
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startTimer();
	}

	protected void pauseApp() {
		canvas.stopTimer();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.stopTimer();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == playCommand) {
			canvas.stopGameSounds();
			canvas.resetGame();
			GameCore.play(canvas.musicPlayer, -1);
		} else if (c == exitCommand) {
			canvas.exitGame();
		}
	}
}

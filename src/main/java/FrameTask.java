import java.util.TimerTask;

/**
 * One frame of the game each time the timer runs it
 */
public class FrameTask extends TimerTask
{
	private BlockStackCanvas canvas;

	public FrameTask(BlockStackCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		// Draws the next frame into the off-screen buffer, then shows it.
		canvas.paint2(canvas.g);
		canvas.flushGraphics();
	}
}

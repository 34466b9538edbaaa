/*
 * Drives Block Stack in a headless MicroEmulator. startHost waits for the canvas and stops its
 * timer, and the tests then advance the game by calling paint2 directly, so every frame happens on
 * request. Tests run in name order and share one canvas, so each starts from the state the last
 * one left: test6 ends the game test5 left running, and test7 exits last. Helpers read private
 * fields by reflection and choose commands by label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays Block Stack as MicroEmulator starts it, a frame at a time
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlockStackTest
{
	private static EMidlet midlet;
	private static BlockStackCanvas canvas;

	@BeforeClass
	public static void startHost() throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "EMidlet" });
		// Polls up to 100 times at 100 ms, about ten seconds, until the current displayable is the
		// canvas.
		for (int i = 0; i < 100 && canvas == null; i++) {
			Thread.sleep(100);
			midlet = (EMidlet) MIDletBridge.getCurrentMIDlet();
			if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof BlockStackCanvas) {
				canvas = (BlockStackCanvas) Display.getDisplay(midlet).getCurrent();
			}
		}
		// With the timer stopped, only frames() moves the game, so block positions depend only on
		// how many frames are run.
		canvas.stopTimer();
	}

	@Test
	public void test1Start() throws Exception {
		int theme = ((Integer) field(canvas, "theme")).intValue();
		assertTrue(theme >= 0 && theme < 5);
		assertEquals(0, canvas.score);
		assertEquals(Player.STARTED, canvas.musicPlayer.getState());
		Sprite block = block(0);
		assertTrue(block.isVisible());
		int x = block.getX();
		frames(1);
		// One frame at the start moves the hanging block 7 pixels.
		assertEquals(x + 7, block.getX());
	}

	@Test
	public void test2Stack() throws Exception {
		command("Play");
		Sprite base = (Sprite) field(canvas, "baseSprite");
		int baseY = base.getY();
		// Each drop at 63 lands on the stack. The next block then hangs at y 5, and three frames
		// later the base sits lower.
		drop(63);
		assertEquals(1, canvas.score);
		assertEquals(1, canvas.landState);
		assertTrue(((Sprite) field(canvas, "dustSprite")).isVisible());
		assertTrue(block(1).isVisible());
		assertEquals(5, block(1).getY());
		frames(3);
		assertTrue(base.getY() > baseY);
		drop(63);
		assertEquals(2, canvas.score);
		assertFalse(canvas.gameOver);
	}

	@Test
	public void test3Topple() throws Exception {
		command("Play");
		for (int i = 0; i < 5; i++) {
			drop(63);
		}
		// After five aligned drops, block 4 is expected to keep moving sideways. A drop at 84, 21
		// pixels off, must start tilting and end the game within 30 frames.
		int x = block(4).getX();
		frames(5);
		assertTrue(block(4).getX() != x);
		drop(84);
		assertTrue(canvas.tilting);
		frames(30);
		assertTrue(canvas.gameOver);
	}

	@Test
	public void test4Miss() throws Exception {
		command("Play");
		drop(0);
		assertTrue(canvas.gameOver);
		assertEquals(Player.PREFETCHED, canvas.musicPlayer.getState());
		assertEquals(Player.STARTED, canvas.gameOverPlayer.getState());
		// Renders one frame into an image and inspects its pixels. Pixels of colour 0x7FFFD4 are
		// taken as the prompt, and each must lie at least 30 pixels from either edge.
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint2(screen.getGraphics());
		int width = screen.getWidth(), yellow = 0, lines = 0;
		int[] rgb = new int[width * screen.getHeight()];
		screen.getRGB(rgb, 0, width, 0, 0, width, screen.getHeight());
		boolean inLine = false;
		for (int y = 0; y < screen.getHeight(); y++) {
			boolean prompt = false;
			for (int x = 0; x < width; x++) {
				int colour = rgb[y * width + x] & 0xFFFFFF;
				if (colour == 0xFFFF00) {
					yellow++;
				} else if (colour == 0x7FFFD4) {
					assertTrue(x >= 30 && x < width - 30);
					prompt = true;
				}
			}
			// A row with prompt pixels that follows a row without them starts a new text line. For
			// example, prompt rows 100–110 and 114–124 give 2 lines, which shows the prompt
			// wrapped.
			if (prompt && !inLine) {
				lines++;
			}
			inLine = prompt;
		}
		assertTrue(yellow > 0);
		assertTrue(lines > 1);
	}

	@Test
	public void test5BestScore() throws Exception {
		// Clearing both the stored and the in-memory best makes a score of 2 the new best. It is
		// saved as the string "2" in record 1, and a newly built canvas reads it back.
		RecordStore.deleteRecordStore("BestScore");
		canvas.bestScore = 0;
		command("Play");
		drop(63);
		drop(63);
		drop(0);
		RecordStore store = RecordStore.openRecordStore("BestScore", false);
		assertEquals("2", new String(store.getRecord(1)));
		store.closeRecordStore();
		assertEquals(2, new BlockStackCanvas(midlet).bestScore);

		canvas.bestScore = 5;
		command("Play");
		Sprite high = (Sprite) field(canvas, "highSprite");
		drop(63);
		drop(63);
		assertFalse(high.isVisible());
		drop(63);
		assertTrue(high.isVisible());
	}

	@Test
	public void test6PlayAgain() throws Exception {
		// Ends the game test5 left running, so Play is chosen from a finished game.
		drop(0);
		boolean[] themes = new boolean[5];
		int drawn = 0;
		// The theme is picked again on each restart, and 40 restarts are expected to show more
		// than one of the five.
		for (int i = 0; i < 40; i++) {
			command("Play");
			int theme = ((Integer) field(canvas, "theme")).intValue();
			if (!themes[theme]) {
				themes[theme] = true;
				drawn++;
			}
		}
		assertTrue(drawn > 1);
		assertEquals(Player.PREFETCHED, canvas.gameOverPlayer.getState());
		assertEquals(0, canvas.score);
		assertFalse(canvas.gameOver);
		assertEquals(Player.STARTED, canvas.musicPlayer.getState());
	}

	@Test
	public void test7Exit() throws Exception {
		canvas.startTimer();
		command("Exit");
		assertNull(canvas.timer);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * Lets the hanging block swing to x, drops it and plays until it lands or the game ends
	 */
	private static void drop(int x) throws Exception {
		Sprite block = block(((Integer) field(canvas, "topIndex")).intValue());
		// Waits up to 50 frames for the block to reach exactly x. At 7 pixels a frame, as in
		// test1, the positions 0, 63 and 84 are all multiples of 7.
		for (int i = 0; block.getX() != x; i++) {
			assertTrue(i < 50);
			frames(1);
		}
		canvas.keyPressed(Canvas.KEY_NUM5);
		// Runs frames until the block stops falling or the game ends, failing after 50.
		for (int i = 0; ((Boolean) field(canvas, "falling")).booleanValue() && !canvas.gameOver; i++) {
			assertTrue(i < 50);
			frames(1);
		}
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Unlike FrameTask, this skips flushGraphics, so only the game state and the
			// off-screen buffer change.
			canvas.paint2(canvas.g);
		}
	}

	/**
	 * Chooses the canvas's Command with that label, as the phone's soft key does
	 */
	private static void command(String label) throws Exception {
		// getCommands is not public, so reflection reads the canvas's command list. Every command
		// whose label matches is dispatched, not just the first.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector all = (Vector) commands.invoke(canvas);
		for (int i = 0; i < all.size(); i++) {
			Command command = (Command) all.elementAt(i);
			if (command.getLabel().equals(label)) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, canvas);
			}
		}
	}

	private static Sprite block(int index) throws Exception {
		return ((Sprite[]) field(canvas, "blocks"))[index];
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the runtime class, so the field must be declared in
		// BlockStackCanvas, not inherited from GameCore.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}

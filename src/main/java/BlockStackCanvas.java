/*
 * Runs a block-stacking game on a MIDP canvas. A block swings left and right under a hook, the
 * drop key makes it fall, and each landing on the base or on the block below spawns the next block
 * and adds the horizontal offset to a signed balance. Ten sprites are reused as a ring indexed by
 * topIndex, so when the index wraps from 9 to 0 the code compares against block 9 instead of
 * topIndex - 1. paint2 both draws and advances state each frame: swinging, falling with collision
 * tests, scrolling the tower down, swaying it, and tilting and pushing the top block off when
 * balance passes a threshold. Game over stops the music, writes the best score to the BestScore
 * record store and switches paint2 to a popup; resetGame must run after the constructor has built
 * the sprites, because setupTheme repositions and reskins them.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Uses inherited state from GameCore (score, bestScore, gameOver, tilting, landState, the
 * bgRed/bgGreen/bgBlue colour fields, the players, labels and the Graphics g used by setupTheme)
 * alongside its own fields.
 */
public final class BlockStackCanvas extends GameCore 
{
	/**
	 * Held only so exitGame can destroy and notify the MIDlet.
	 */
	private EMidlet midlet;

	/**
	 * The five base/box image pairs are chosen by theme 0 to 4; the image with suffix N-1 belongs
	 * to theme N-1.
	 */
	private Image boxImage0, boxImage1, boxImage2, boxImage3, boxImage4,
			baseImage0, baseImage1, baseImage2, baseImage3, baseImage4,
			hookImage, dustImage, scoreBarImage, tiltedBlockImage, highImage;
	private Sprite baseSprite, hookSprite, dustSprite, highSprite;
	/**
	 * Ring of ten reusable block sprites; topIndex marks the one swinging or falling, and after
	 * index 9 the next block is index 0 again.
	 */
	private Sprite[] blocks = new Sprite[10];
	/**
	 * Added to a landed block's y to place the dust animation just below it.
	 */
	private int dropOffset = 14;
	/**
	 * Indices of the blocks to scroll down after a landing; -1 marks an empty entry, and the array
	 * is refilled only when slots[0] is -1.
	 */
	private int[] slots = new int[10];

	private Font font;

	/**
	 * Swing direction flags; keyPressed clears both when the drop starts and spawnBlock sets
	 * movingRight again for the next block.
	 */
	private boolean movingRight = true;
	private boolean movingLeft = false;
	private boolean falling = false;
	/**
	 * Set on the first drop press and cleared only in spawnBlock, so extra presses during a fall
	 * are ignored.
	 */
	private boolean dropPressed = false;
	private boolean paused;

	private Random random;

	private int theme;
	private int topIndex = 0;
	private int hookOffset = 12;
	/**
	 * Incremented once per landing in spawnBlock; the tower scrolls while it equals 1 and it
	 * returns to 0 when scrolling ends.
	 */
	private int tickCount = 0;
	/**
	 * Signed sum of x offsets between each landed block and the one under it; positive means the
	 * stack leans right. Landing at x 60 on a block at x 50 adds 10.
	 */
	private int balance = 0;
	private int weightDelta;
	/**
	 * swayTick counts frames; swayStep runs 0 to 20, moving the tower 1 px one way for ten steps
	 * and back for ten, so it ends where it began.
	 */
	private int swayTick = 0;
	private int swayStep = 0;
	/**
	 * Rotation in degrees, changed in steps of 15; tiltRight and tiltLeft cap it at 120 and -120
	 * (from 0: 15, 30, ... 105, 120).
	 */
	private int tiltAngle = 0;
	private Vector scores;
	private ScoreStore scoreStore;
	/**
	 * Set on landing when the two blocks under the new top differ in x by more than 15 px; either
	 * flag forces a tilt regardless of balance.
	 */
	private boolean tiltedRightTooFar = false;
	private boolean tiltedLeftTooFar = false;
	private Image popupImage = null;

	/**
	 * Images are loaded before the score store is read so the sprites exist for any later
	 * resetGame.
	 */
	public BlockStackCanvas(EMidlet gamelet) {
		this.midlet = gamelet;
		screenScaleX = 1;
		screenScaleY = 1;
		random = new Random();
		
		scores = new Vector();
		this.scoreStore = new ScoreStore();

		loadImages();
		if (scores.size() > 0) {
			scores.removeAllElements();
		}
		// The first record read from BestScore is parsed as an integer for bestScore; a record
		// that is not a decimal number would make parseInt throw here.
		scoreStore.open("BestScore");
		scores = scoreStore.readAll();
		scoreStore.close();
		if (scores.size() > 0) {
			bestScore = Integer.parseInt(scores.elementAt(0).toString());
		}
	}

	/**
	 * Builds two MIDI players from the /sound resources, realizes them and sets each volume to
	 * volumeLevel * 20 (level 3 gives 60 on the 0 to 100 VolumeControl scale). Any failure is
	 * caught and printed, leaving that player field as it was.
	 */
	public final void loadSounds() {
		String sounds = "collusion1.mid";
		InputStream theInputStream = getClass().getResourceAsStream(
				"/sound/" + sounds);
		try {
			musicPlayer = Manager.createPlayer(theInputStream, "audio/midi");

			musicPlayer.realize();
			musicVolume = (VolumeControl) musicPlayer
					.getControl("VolumeControl");
			musicVolume.setLevel(volumeLevel * 20);

		} catch (MediaException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		sounds = "GameOver.mid";
		theInputStream = getClass().getResourceAsStream("/sound/" + sounds);
		try {
			gameOverPlayer = Manager.createPlayer(theInputStream, "audio/midi");

			gameOverPlayer.realize();
			gameOverVolume = (VolumeControl) gameOverPlayer
					.getControl("VolumeControl");
			gameOverVolume.setLevel(volumeLevel * 20);

		} catch (MediaException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	/**
	 * Clears every per-round flag, counter and slot before picking a theme, because setupTheme
	 * then positions sprites assuming a fresh round.
	 */
	public final void resetGame() {
		score = 0;
		tickCount = 0;

		topIndex = 0;

		movingRight = true;
		movingLeft = false;
		falling = false;
		dropPressed = false;
		gameOver = false;
		paused = false;
		balance = 0;
		tiltedBlockImage = null;
		tiltAngle = 0;
		tiltedRightTooFar = false;
		tiltedLeftTooFar = false;
		for (int slot = 0; slot < slots.length; slot++) {
			slots[slot] = -1;
		}

		// The remainder keeps the sign of nextInt, giving -4 to 4; Math.abs folds it to 0 to 4
		// (nextInt -13 gives -3, then 3).
		theme = Math.abs(random.nextInt() % 5);
		System.out.println(new StringBuffer("rand=").append(theme)
				.toString());
		setupTheme();
	}

	/**
	 * Places the base centred near the bottom, hides every block except block 0, and swaps the
	 * base and block images for the chosen theme while painting its background colour into g.
	 */
	private void setupTheme() {
		hookSprite.setVisible(true);
		// y = height - baseHeight/2 - 10; with a 320 px screen and a 40 px base this is 290, so
		// the lower part of the base sits below the screen edge.
		baseSprite.setPosition(
				(getWidth() / 2 - baseSprite.getWidth() / 2),
				getHeight() - baseSprite.getHeight() / 2 - 10);
		baseSprite.defineCollisionRectangle(0, 5, 45, 2);
		hookSprite.setPosition((blocks[0].getX() + hookOffset), 0);
		dustSprite.setVisible(false);
		highSprite.setPosition(0, -boxImage0.getHeight() / 2);
		highSprite.setVisible(false);

		// Every block restarts hidden at (0, 3) with a collision box 15 px high starting 15 px
		// down; only block 0 is made visible as the first swinging block.
		for (int i = 0; i < blocks.length; i++) {
			blocks[i].setPosition(0, 3);
			blocks[i].setVisible(false);
			blocks[i].defineCollisionRectangle(0, 15, 45, 15);
		}
		blocks[0].setVisible(true);
		BlockStackCanvas canvas = this;
		{
			if (canvas.theme == 0) {
				canvas.bgRed = 40;
				canvas.bgGreen = 40;
				canvas.bgBlue = 40;
				g.setColor(canvas.bgRed, canvas.bgGreen, canvas.bgBlue);
				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				// setImage with the full image size makes a single-frame sprite, so the new theme
				// image fully replaces the old one.
				canvas.baseSprite.setImage(canvas.baseImage0,
						canvas.baseImage0.getWidth(), canvas.baseImage0.getHeight());

				int i;
				for (i = 0; i < canvas.blocks.length; i++) {
					canvas.blocks[i].setImage(canvas.boxImage0,
							canvas.boxImage0.getWidth(), canvas.boxImage0.getHeight());
				}
			} else if (canvas.theme == 1) {
				canvas.bgRed = 27;
				canvas.bgGreen = 94;
				canvas.bgBlue = 57;
				g.setColor(canvas.bgRed, canvas.bgGreen, canvas.bgBlue);

				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.baseSprite.setImage(canvas.baseImage1,
						canvas.baseImage1.getWidth(), canvas.baseImage1.getHeight());

				int i;
				for (i = 0; i < canvas.blocks.length; i++) {
					canvas.blocks[i].setImage(canvas.boxImage1,
							canvas.boxImage1.getWidth(), canvas.boxImage1.getHeight());
				}

			} else if (canvas.theme == 2) {
				canvas.bgRed = 94;
				canvas.bgGreen = 38;
				canvas.bgBlue = 27;
				g.setColor(canvas.bgRed, canvas.bgGreen, canvas.bgBlue);

				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.baseSprite.setImage(canvas.baseImage2,
						canvas.baseImage2.getWidth(), canvas.baseImage2.getHeight());

				int i;
				for (i = 0; i < canvas.blocks.length; i++) {
					canvas.blocks[i].setImage(canvas.boxImage2,
							canvas.boxImage2.getWidth(), canvas.boxImage2.getHeight());
				}
			} else if (canvas.theme == 3) {
				canvas.bgRed = 27;
				canvas.bgGreen = 53;
				canvas.bgBlue = 94;
				g.setColor(canvas.bgRed, canvas.bgGreen, canvas.bgBlue);

				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.baseSprite.setImage(canvas.baseImage3,
						canvas.baseImage3.getWidth(), canvas.baseImage3.getHeight());

				int i;
				for (i = 0; i < canvas.blocks.length; i++) {
					canvas.blocks[i].setImage(canvas.boxImage3,
							canvas.boxImage3.getWidth(), canvas.boxImage3.getHeight());
				}
			} else if (canvas.theme == 4) {
				canvas.bgRed = 151;
				canvas.bgGreen = 151;
				canvas.bgBlue = 151;
				g.setColor(canvas.bgRed, canvas.bgGreen, canvas.bgBlue);

				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.baseSprite.setImage(canvas.baseImage4,
						canvas.baseImage4.getWidth(), canvas.baseImage4.getHeight());

				int i;
				for (i = 0; i < canvas.blocks.length; i++) {
					canvas.blocks[i].setImage(canvas.boxImage4,
							canvas.boxImage4.getWidth(), canvas.boxImage4.getHeight());

				}
			}
		}
	}

	/**
	 * Any exception while loading stops the remaining loads and only prints a message, so later
	 * image and sprite fields stay null.
	 */
	private void loadImages() {
		try {

			popupImage = Image.createImage("/popup_screen_new.png");

			baseImage0 = Image.createImage("/bassment.png");
			boxImage0 = Image.createImage("/Box_01a.png");
			{
				baseImage1 = Image.createImage("/bassment2.png");
				boxImage1 = Image.createImage("/Box_02a.png");

				baseImage2 = Image.createImage("/bassment3.png");
				boxImage2 = Image.createImage("/Box_03a.png");

				baseImage3 = Image.createImage("/bassment4.png");
				boxImage3 = Image.createImage("/Box_04a.png");

				baseImage4 = Image.createImage("/bassment5.png");
				boxImage4 = Image.createImage("/Box_05a.png");

				hookImage = Image.createImage("/Hock.png");
				dustImage = Image.createImage("/Dust-animation.png");
				scoreBarImage = Image.createImage("/score-bar.png");
				highImage = Image.createImage("/high.png");

				baseSprite = new Sprite(baseImage0);
				hookSprite = new Sprite(hookImage);
				// Splits the dust image into three equal frames; paint2 hides the dust when it
				// reaches frame 2.
				dustSprite = new Sprite(dustImage, dustImage.getWidth() / 3,
						dustImage.getHeight());
				highSprite = new Sprite(highImage);
				font = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_BOLD,
						Font.SIZE_SMALL);
				
				// Every block starts with the theme 0 image; setupTheme reskins them for the
				// chosen theme.
				for (int i = 0; i < blocks.length; i++) {
					blocks[i] = new Sprite(boxImage0);
				}
				baseSprite.defineCollisionRectangle(0, 5, 45, 1);

				for (int i = 0; i < blocks.length; i++) {
					blocks[i].setPosition(0, 3);
					blocks[i].setVisible(false);
					blocks[i].defineCollisionRectangle(0, 15, 45, 15);
				}
			}

		} catch (Exception exception) {
			System.out.println("Exception");
		}

	}

	/**
	 * Called right after a landing. Adds a point unless the game is over or the tower is tilting,
	 * advances topIndex around the ring (9 wraps to 0), and puts the new block at (0, 5) with the
	 * hook above it.
	 */
	private void spawnBlock() {
		tickCount++;
		falling = false;
		BlockStackCanvas canvas = this;
		
		if (!canvas.gameOver && !tilting) {
			canvas.score++;
		}

		if (topIndex < blocks.length - 1) {
			topIndex++;
		} else {
			topIndex = 0;
		}

		if (!canvas.gameOver) {
			blocks[topIndex].setVisible(true);
		}
		blocks[topIndex].setPosition(0, 5);
		hookSprite.setPosition((blocks[topIndex].getX() + hookOffset), 0);
		movingRight = true;
		dropPressed = false;
	}

	// Main gameplay
	public final void paint2(Graphics g) {
		// ======for showing game over screen==========================
		if (gameOver) {
			// Game-over popup: a white fill, the popup image centred, and labels 16, 14 with the
			// score and 3 with bestScore, plus labels[15] via drawCenteredText; failures are only
			// printed.
			try {
				g.setColor(255, 255, 255);

				g.setFont(font);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.drawImage(popupImage, getWidth() / 2, getHeight() / 2,Graphics.VCENTER | Graphics.HCENTER);
				g.setColor(0xFFFF00);
				g.drawString(labels[16],getWidth()/2,getHeight()/2-getHeight()/5+5,
						Graphics.BASELINE | Graphics.HCENTER);
				g.drawString(new StringBuffer(labels[14]).append(": ").append(score).toString(),getWidth()/2,getHeight()/2-getHeight()/8+5,
						Graphics.BASELINE | Graphics.HCENTER);
				g.drawString(new StringBuffer(labels[3]).append(": ").append(bestScore).toString(),getWidth()/2,getHeight()/2-getHeight()/15+8,
						Graphics.BASELINE | Graphics.HCENTER);
				
				drawCenteredText(g, labels[15],font,getWidth() / 2, getHeight()-(getHeight()/3), 30, 0x7FFFD4, Graphics.TOP| Graphics.HCENTER);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		// ==============================================================

		if (!gameOver) {
			// Repaints the whole background each frame with the same colours setupTheme uses for
			// the theme.
			if (theme == 0) {
				bgRed = 40;
				bgGreen = 40;
				bgBlue = 40;
				g.setColor(bgRed, bgGreen, bgBlue);
				g.fillRect(0, 0, getWidth(), getHeight());
			} else if (theme == 1) {
				bgRed = 27;
				bgGreen = 94;
				bgBlue = 57;
				g.setColor(bgRed, bgGreen, bgBlue);

				g.fillRect(0, 0, getWidth(), getHeight());
			} else if (theme == 2) {
				bgRed = 94;
				bgGreen = 38;
				bgBlue = 27;
				g.setColor(bgRed, bgGreen, bgBlue);

				g.fillRect(0, 0, getWidth(), getHeight());
			} else if (theme == 3) {
				bgRed = 27;
				bgGreen = 53;
				bgBlue = 94;
				g.setColor(bgRed, bgGreen, bgBlue);

				g.fillRect(0, 0, getWidth(), getHeight());
			} else if (theme == 4) {
				bgRed = 151;
				bgGreen = 151;
				bgBlue = 151;
				g.setColor(bgRed, bgGreen, bgBlue);

				g.fillRect(0, 0, getWidth(), getHeight());
			}

			baseSprite.paint(g);

			// Runs before drawing so blocks that sank below the screen are hidden and parked at
			// (0, 0).
			removeOffscreenBlocks();

			// Score above 4 uses a ±20 threshold and score below 5 uses ±30, or either too-far
			// flag. Both ifs on a side can fire in one frame: with score 6, balance 25 and
			// tiltedRightTooFar set, pushRight runs twice, moving the block 4 px right and 20 px
			// down.
			if (tilting && balance > 20 && score > 4) {
				pushRight();
				System.out.println("equal to nd grtr than 5 nd r8");
			}
			if (tilting && balance > 30 && score < 5 || tilting
					&& tiltedRightTooFar) {
				pushRight();
				System.out.println("equal to nd grtr than 5 nd r8");
			}
			if (tilting && balance < -20 && score > 4) {
				pushLeft();
				System.out.println("equal to nd lss than 5 nd lft");
			}
			if (tilting && balance < -30 && score < 5 || tilting
					&& tiltedLeftTooFar) {
				pushLeft();
				System.out.println("equal to nd lss than 5 nd lft");
			}

			swayTick++;
			// Draws older blocks from index 0 up to two below the top; the wrap cases below cover
			// the ring after index 9 has been used.
			if (topIndex > 1) {
				for (int i = 0; i <= topIndex - 2; i++) {

					blocks[i].paint(g);

				}
			}

			// Once block 9 is visible the ring has wrapped, so blocks 6 to 9 still form the
			// visible lower tower and are drawn too.
			if (blocks[9].isVisible()) {
				blocks[6].paint(g);
				blocks[7].paint(g);
				blocks[8].paint(g);
				blocks[9].paint(g);
			}
			// After wrapping, up to four blocks under the new top (lower indices) are drawn on top
			// of the older ones.
			if (blocks[9].isVisible() && blocks[0].isVisible() && topIndex > 0) {
				if (topIndex > 3) {
					blocks[topIndex - 4].paint(g);
				}
				if (topIndex > 2) {
					blocks[topIndex - 3].paint(g);
				}
				if (topIndex > 1) {
					blocks[topIndex - 2].paint(g);
				}
				blocks[topIndex - 1].paint(g);
			}

			if (topIndex > 1) {
				blocks[topIndex - 2].paint(g);
			}
			if (tilting) {
				dustSprite.setVisible(false);
			}

			// Advances the dust animation each frame and hides it at frame 2; at topIndex 0 the
			// block underneath is block 9, so it is drawn here.
			if (topIndex != 0) {
				dustSprite.nextFrame();
				dustSprite.paint(g);
				if (dustSprite.getFrame() == 2) {
					dustSprite.setVisible(false);
				}
			} else {
				dustSprite.nextFrame();
				dustSprite.paint(g);
				if (dustSprite.getFrame() == 2) {
					dustSprite.setVisible(false);
				}
				blocks[9].paint(g);
			}
			// The block under the top and the top block are drawn last so they overlap everything
			// older, then the hook.
			if (topIndex > 0) {
				blocks[topIndex - 1].paint(g);
			}
			blocks[topIndex].paint(g);

			hookSprite.paint(g);
			// ============================================
			highSprite.paint(g);
			// The score is right-aligned at x 35 over the score bar.
			g.drawImage(scoreBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xffff00);
			g.setFont(font);
			g.drawString(new StringBuffer(" ").append(score).toString(), 35,
					2, Graphics.TOP | Graphics.RIGHT);

		}

		if (!gameOver) {
			// Swing the current block and handle its drop
			if (movingRight) {
				if (blocks[topIndex] != null) {
					// Swings 7 px per frame; it reverses once x exceeds width - blockWidth. With a
					// 240 px screen and a 45 px block, x goes 0, 7, ... 196, and 196 > 195 turns
					// it left.
					blocks[topIndex].move(7, 0);
					if (blocks[topIndex].getX() > (getWidth() - blocks[topIndex]
							.getWidth())) {
						movingRight = false;
						movingLeft = true;
					}
				}
				hookSprite.setPosition(blocks[topIndex].getX() + hookOffset,
						hookSprite.getY());
			} else if (movingLeft) {
				if (blocks[topIndex] != null) {
					blocks[topIndex].move(-7, 0);
					if (blocks[topIndex].getX() < 0) {
						movingLeft = false;
						movingRight = true;
					}
				}
				hookSprite.setPosition(blocks[topIndex].getX() + hookOffset,
						hookSprite.getY());
			} else if (falling && !tilting && blocks[topIndex] != null) {

				// A falling block drops 10 px per frame while the hook rises 10 px; falling stops
				// while tilting is true.
				blocks[topIndex].move(0, 10);
				hookSprite.move(0, -10);

				BlockStackCanvas canvas = this;
				{
					// Tested in order: land on the base, land on block 9 after a wrap, land on the
					// previous block, pass below the previous block without touching, the same
					// after a wrap, and fall below the screen. Collisions are checked before the
					// miss tests, so a block that touches is never treated as a miss.
					if (canvas.blocks[canvas.topIndex] != null
							&& canvas.blocks[canvas.topIndex].collidesWith(
									canvas.baseSprite, true)) {
						System.out.println(new StringBuffer("bassX=")
								.append(canvas.baseSprite.getX()).append("x1=")
								.append(canvas.baseSprite.getX() + canvas.baseSprite.getWidth())
								.toString());
						// Narrows block 0's box to a 2 px strip and gives the next block a full 45
						// x 45 box for its own landing test.
						canvas.blocks[0].defineCollisionRectangle(0, 20, 45, 2);
						canvas.blocks[canvas.topIndex + 1].defineCollisionRectangle(0, 0, 45, 45);

						canvas.dustSprite.setVisible(true);
						// landState gates the drop sound to once per drop; keyPressed sets it back
						// to 0.
						if (canvas.landState == 0) {
							canvas.playDropSound();
							canvas.landState = 1;
						}

						// Centres the dust under the block: x = blockX - (dustWidth -
						// blockWidth)/2, so a 60 px dust frame over a 45 px block sits 7 px left
						// of it.
						canvas.dustSprite.setPosition(canvas.blocks[canvas.topIndex]
								.getX()
								- (canvas.dustSprite.getWidth() - canvas.blocks[canvas
										.blocks.length - 1].getWidth()) / 2,
								canvas.blocks[canvas.topIndex].getY() + dropOffset);

						canvas.dustSprite.setFrame(0);

						// spawnBlock first, so updateBalance sees the landed block at topIndex - 1
						// and the one under it at topIndex - 2.
						canvas.spawnBlock();
						canvas.updateBalance();

						// After spawning, topIndex - 1 is the block just landed; more than 15 px
						// right of or left of the block under it sets the matching too-far flag.
						if (canvas.topIndex > 1
								&& canvas.blocks[canvas.topIndex - 2].getX() > canvas.blocks[canvas.topIndex - 1]
										.getX() + 15) {
							canvas.tiltedLeftTooFar = true;
						}
						if (canvas.topIndex > 1
								&& canvas.blocks[canvas.topIndex - 1].getX() > canvas.blocks[canvas.topIndex - 2]
										.getX() + 15) {
							canvas.tiltedRightTooFar = true;
						}
					} else if (canvas.topIndex == 0 && canvas.blocks[canvas.topIndex] != null
							&& canvas.blocks[canvas.blocks.length - 1] != null
							&& canvas.blocks[canvas.topIndex].collidesWith(
									canvas.blocks[canvas.blocks.length - 1], true)) {
						// Wrapped landing on block 9: both get the 2 px strip and the next block
						// (index 1) a full box.
						canvas.blocks[canvas.blocks.length - 1]
								.defineCollisionRectangle(0, 15, 45, 2);
						canvas.blocks[0].defineCollisionRectangle(0, 15, 45, 2);
						canvas.blocks[canvas.topIndex + 1].defineCollisionRectangle(0, 0, 45, 45);

						
						canvas.dustSprite.setPosition(canvas.blocks[canvas.topIndex]
								.getX()
								- (canvas.dustSprite.getWidth() - canvas.blocks[canvas
										.blocks.length - 1].getWidth()) / 2,
								canvas.blocks[canvas.topIndex].getY() + dropOffset);

						canvas.dustSprite.setVisible(true);
						
						canvas.dustSprite.setFrame(0);

						canvas.spawnBlock();
						canvas.updateBalance();

					} else if (canvas.topIndex > 0
							&& canvas.blocks[canvas.topIndex] != null
							&& canvas.blocks[canvas.topIndex - 1] != null
							&& canvas.blocks[canvas.topIndex].collidesWith(
									canvas.blocks[canvas.topIndex - 1], true)) {
						// Both touching blocks shrink to a 2 px strip; the next block gets a full
						// box only when it exists, and at index 9 the next block is block 0.
						canvas.blocks[canvas.topIndex - 1].defineCollisionRectangle(
								0, 15, 45, 2);
						canvas.blocks[canvas.topIndex].defineCollisionRectangle(0, 15, 45, 2);
						if (canvas.topIndex + 1 < canvas.blocks.length) {
							canvas.blocks[canvas.topIndex + 1].defineCollisionRectangle(0, 0, 45, 45);
							System.out
									.println(new StringBuffer("bosxsxsxsxs    ")
											.append(canvas.topIndex + 1)
											.toString());
						}
						if (canvas.topIndex == 9) {
							canvas.blocks[9].defineCollisionRectangle(0, 15, 45, 2);
							canvas.blocks[0].defineCollisionRectangle(0, 0, 45, 45);
							System.out
									.println(new StringBuffer("bosxsxsxsxs    ")
											.append(canvas.topIndex + 1)
											.toString());
							System.out.println("yup its 10");
						}
						
						canvas.dustSprite
								.setPosition(canvas.blocks[canvas.topIndex]
										.getX()
										- (canvas.dustSprite.getWidth() - canvas.blocks[canvas.topIndex]
												.getWidth()) / 2,
										canvas.blocks[canvas.topIndex]  
										                         .getY()
												+ dropOffset);

						canvas.dustSprite.setVisible(true);
						canvas.dustSprite.setFrame(0);
						
						canvas.spawnBlock();
						canvas.updateBalance();

						if (canvas.topIndex > 1
								&& canvas.blocks[canvas.topIndex - 2].getX() > canvas.blocks[canvas.topIndex - 1]
										.getX() + 15) {
							canvas.tiltedLeftTooFar = true;
						}
						if (canvas.topIndex > 1
								&& canvas.blocks[canvas.topIndex - 1].getX() > canvas.blocks[canvas.topIndex - 2]
										.getX() + 15) {
							canvas.tiltedRightTooFar = true;
						}
					} else if (canvas.topIndex > 0 && canvas.blocks[canvas.topIndex] != null
							&& canvas.blocks[canvas.topIndex - 1] != null
							&& !canvas.blocks[canvas.topIndex].collidesWith(
									canvas.blocks[canvas.topIndex - 1], true)
							&& canvas.blocks[canvas.topIndex].getY() > canvas.blocks[canvas.topIndex - 1]
									.getY()) {
						// The falling block went past the previous block's y without touching it:
						// music stops, game-over music starts, landState 1 blocks the drop sound,
						// and saveBestScore persists the result.
						canvas.stopMusic();
						canvas.stopGameSounds();
						canvas.playGameOverMusic();
						canvas.landState = 1;
						canvas.gameOver = true;
						canvas.tilting = false;
						canvas.saveBestScore();
						canvas.tiltedBlockImage = null;
					} else if ( canvas.topIndex == 0
							&& canvas.blocks[9].isVisible()
							&& !canvas.blocks[canvas.topIndex].collidesWith(
									canvas.blocks[9], true)
									&& canvas.blocks[canvas.topIndex].getY() > canvas.blocks[9]
											.getY()) {
						// Same miss test after a wrap, with block 9 as the block underneath.
						canvas.stopMusic();
						canvas.stopGameSounds();
						canvas.playGameOverMusic();
						canvas.landState = 1;
						canvas.gameOver = true;
						canvas.tilting = false;
						canvas.saveBestScore();
						canvas.tiltedBlockImage = null;
					} else if (canvas.blocks[canvas.topIndex].getY() > canvas.getHeight()
							&& !canvas.blocks[canvas.topIndex].collidesWith(
									canvas.baseSprite, true)) {
						// The block left the screen without touching the base, which ends the game
						// the same way.
						canvas.stopMusic();
						canvas.stopGameSounds();
						canvas.playGameOverMusic();
						canvas.landState = 1;
						canvas.gameOver = true;
						canvas.tilting = false;
						canvas.saveBestScore();
						canvas.tiltedBlockImage = null;
					}
				}
			}
		}

		// Shows the high marker when the score is within 3 of a best score above 3: best 10 and
		// score 8 gives 11 > 10.
		if (!gameOver) {
			if (score + 3 > bestScore && bestScore > 3 && bestScore != 0) {
				highSprite.setVisible(true);

			}
			// scroll the tower down after a block has landed
			if (tickCount == 1
					&& ((topIndex != 0
							&& blocks[topIndex - 1] != null && blocks[topIndex - 1]
							.getY() < getHeight()
							- blocks[topIndex - 1].getHeight()) || (topIndex == 0
							&& blocks[blocks.length - 1] != null && blocks[blocks.length - 1]
							.getY() < getHeight()
							- blocks[blocks.length - 1].getHeight()))) {

				// Runs while tickCount is 1 and the block under the top is still above the bottom
				// band (y < height - its height). slots is filled once with every block except the
				// top one whose y is over 30, so the new block at the top does not scroll.
				if (slots[0] == -1) {
					int slot = 0;
					for (int i = 0; i < blocks.length; i++) {
						if (i != topIndex && blocks[i] != null
								&& blocks[i].getY() > 30) {
							slots[slot] = i;
							slot++;
						}
					}
				}
				// The base scrolls only until its y reaches twice the screen height, and not while
				// tilting.
				if (baseSprite.getY() < (getHeight() << 1) && !tilting) {
					baseSprite.move(0, 10);
				}
				for (int i = 0; i < slots.length; i++) {
					if (slots[i] == -1 || slots[i] >= blocks.length
							|| blocks[slots[i]] == null || tilting) {
						continue;
					}
					blocks[slots[i]].move(0, 10);

					// This moves once per filled slot, so with four filled slots the marker drops
					// 20 px in a frame.
					if (highSprite.isVisible()) {
						highSprite.move(0, 5);
					}
				}

				// Dust scrolls with the tower; the drop sound plays here if the landing branch did
				// not already play it.
				if (dustSprite.isVisible()) {
					dustSprite.move(0, 10);
					if (landState == 0) {
						playDropSound();
						landState = 1;
					}
				}

			} else if (tickCount == 1
					&& ((topIndex != 0
							&& blocks[topIndex - 1] != null && blocks[topIndex - 1]
							.getY() >= getHeight()
							- blocks[topIndex - 1].getHeight()) || (topIndex == 0
							&& blocks[blocks.length - 1] != null && blocks[blocks.length - 1]
							.getY() >= getHeight()
							- blocks[blocks.length - 1].getHeight()))) {
				// Once the block under the top reaches the bottom band, scrolling ends: tickCount
				// returns to 0 and slots are cleared so the next landing refills them.
				tickCount = 0;
				for (int i = 0; i < slots.length; i++) {
					slots[i] = -1;
				}
			} else if (score > 4 && balance>=0) {
				BlockStackCanvas canvas = this;
				try {
					if (swayTick % 1 == 0) {
						if (swayStep < 10) {
							canvas.swayStep++;
							if (blocks[9].isVisible()) {
								if (blocks[0].isVisible()) {
									blocks[0].move(1, 0);
								}
								if (blocks[1].isVisible()) {
									blocks[1].move(1, 0);
								}
								if (blocks[2].isVisible()) {
									blocks[2].move(1, 0);
								}
								blocks[9].move(1, 0);
								blocks[8].move(1, 0);
								blocks[7].move(1, 0);
								blocks[6].move(1, 0);
							} else if (topIndex > 0) {
								blocks[canvas.topIndex - 1].move(1, 0);
								if (topIndex > 1) {
									blocks[canvas.topIndex - 2].move(1, 0);
								}

								if (topIndex > 2) {
									blocks[canvas.topIndex - 3].move(1, 0);
								}
								if (topIndex > 3) {
									blocks[canvas.topIndex - 4].move(1, 0);
								} 
								if (topIndex > 4) {
									blocks[canvas.topIndex - 5].move(1, 0);
								}
							}
						} else if (swayStep >= 10 && swayStep < 20) {
							canvas.swayStep++;
							if (blocks[9].isVisible()) {
								if (blocks[0].isVisible()) {
									blocks[0].move(-1, 0);
								}
								if (blocks[1].isVisible()) {
									blocks[1].move(-1, 0);
								}
								if (blocks[2].isVisible()) {
									blocks[2].move(-1, 0);
								}
								blocks[9].move(-1, 0);
								blocks[8].move(-1, 0);
								blocks[7].move(-1, 0);
								blocks[6].move(-1, 0);
							} else if (topIndex > 0) {
								blocks[canvas.topIndex - 1].move(-1, 0);
								if (topIndex > 1) {
									blocks[canvas.topIndex - 2].move(-1, 0);
								}
								if (topIndex > 2) {
									blocks[canvas.topIndex - 3].move(-1, 0);
								}
								if (topIndex > 3) {
									blocks[canvas.topIndex - 4].move(-1, 0);
								} 
								if (topIndex > 4) {
									blocks[canvas.topIndex - 5].move(-1, 0);
								}

							}

							if (swayStep == 20) {
								canvas.swayStep = 0;
								canvas.swayTick = 0;
							}
						}
					}
				} catch (Exception e) {
					System.out.println("error");
				}
			}else if(score>4&&balance<0){
				BlockStackCanvas canvas = this;
				try {
					if (swayTick % 1 == 0) {
						if (swayStep < 10) {
							canvas.swayStep++;
							if (blocks[9].isVisible()) {
								if (blocks[0].isVisible()) {
									blocks[0].move(-1, 0);
								}
								if (blocks[1].isVisible()) {
									blocks[1].move(-1, 0);
								}
								if (blocks[2].isVisible()) {
									blocks[2].move(-1, 0);
								}
								blocks[9].move(-1, 0);
								blocks[8].move(-1, 0);
								blocks[7].move(-1, 0);
								blocks[6].move(-1, 0);
							} else if (topIndex > 0) {
								blocks[canvas.topIndex - 1].move(-1, 0);
								if (topIndex > 1) {
									blocks[canvas.topIndex - 2].move(-1, 0);
								}

								if (topIndex > 2) {
									blocks[canvas.topIndex - 3].move(-1, 0);
								}
								if (topIndex > 3) {
									blocks[canvas.topIndex - 4].move(-1, 0);
								} 
								if (topIndex > 4) {
									blocks[canvas.topIndex - 5].move(-1, 0);
								}
							}
						} else if (swayStep >= 10 && swayStep < 20) {
							canvas.swayStep++;
							if (blocks[9].isVisible()) {
								if (blocks[0].isVisible()) {
									blocks[0].move(1, 0);
								}
								if (blocks[1].isVisible()) {
									blocks[1].move(1, 0);
								}
								if (blocks[2].isVisible()) {
									blocks[2].move(1, 0);
								}
								blocks[9].move(1, 0);
								blocks[8].move(1, 0);
								blocks[7].move(1, 0);
								blocks[6].move(1, 0);
							} else if (topIndex > 0) {
								blocks[canvas.topIndex - 1].move(1, 0);
								if (topIndex > 1) {
									blocks[canvas.topIndex - 2].move(1, 0);
								}
								if (topIndex > 2) {
									blocks[canvas.topIndex - 3].move(1, 0);
								}
								if (topIndex > 3) {
									blocks[canvas.topIndex - 4].move(1, 0);
								} 
								if (topIndex > 4) {
									blocks[canvas.topIndex - 5].move(1, 0);
								}

							}

							if (swayStep == 20) {
								canvas.swayStep = 0;
								canvas.swayTick = 0;
							}
						}
					}
				} catch (Exception e) {
					System.out.println("error");
				}
			}

			
			// Same thresholds as the push checks; each call turns the tilt 15 degrees further
			// until the cap, and both ifs on a side can fire in one frame.
			if (balance > 20 && score > 4) {
				tiltRight();
			}
			if (balance > 30 && score < 5 || tiltedRightTooFar) {
				tiltRight();
			}
			if (balance < -20 && score > 4) {
				tiltLeft();
			}
			if (balance < -30 && score < 5 || tiltedLeftTooFar) {
				tiltLeft();
			}

		}
	}

	/**
	 * Moves nothing that is still on screen; a block whose y is past the screen height is hidden
	 * and parked at (0, 0).
	 */
	private void removeOffscreenBlocks() {
		// Hide and reset blocks that went below the screen
		for (int i = 0; i < blocks.length; i++) {
			if (blocks[i] != null && blocks[i].getY() > this.getHeight()) {

				blocks[i].setVisible(false);
				blocks[i].setPosition(0, 0);
				System.out.println("reset block method 1");

			}
		}
	}

	/**
	 * Each matching case adds or subtracts the positive gap between the block just landed and the
	 * block it rests on; strict > and < mean equal x changes nothing. At topIndex 0 the pair is
	 * blocks 9 and 8; at topIndex 1 it is block 0 against block 9 once score is over 5, or against
	 * the base while score is under 2.
	 */
	private void updateBalance() {
		if (topIndex > 1
				&& blocks[topIndex - 1].getX() > blocks[topIndex - 2].getX()) {
			weightDelta = blocks[topIndex - 1].getX()
					- blocks[topIndex - 2].getX();
			balance += weightDelta;
			System.out
			.println(new StringBuffer("weight1").append(weightDelta)
					.append("blockWeight1").append(balance)
					.toString());
		}
		if (topIndex == 0 && blocks[9].isVisible()
				&& blocks[9].getX() > blocks[8].getX()) {
			weightDelta = blocks[9].getX() - blocks[8].getX();
			balance += weightDelta;
			System.out
					.println(new StringBuffer("weight2 ").append(weightDelta)
							.append("blockWeight2 ").append(balance)
							.toString());
		}
		// Landing at x 30 on block 9 at x 20 with score 11 adds 10 to balance.
		if (topIndex == 1 && score > 5 && blocks[0].getX() > blocks[9].getX()) {
			weightDelta = blocks[0].getX() - blocks[9].getX();
			balance += weightDelta;
			System.out
					.println(new StringBuffer("weight3 ").append(weightDelta)
							.append("blockWeight3 ").append(balance)
							.toString());
		}
		if (topIndex == 1 && score < 2 && blocks[0].getX() > baseSprite.getX()) {
			weightDelta = blocks[0].getX() - baseSprite.getX();
			balance += weightDelta;
			System.out
					.println(new StringBuffer("weight4 ").append(weightDelta)
							.append("blockWeight4 ").append(balance)
							.toString());
		}

		// ==========================================================================================================
		if (topIndex > 1
				&& blocks[topIndex - 1].getX() < blocks[topIndex - 2].getX()) {
			weightDelta = blocks[topIndex - 2].getX()
					- blocks[topIndex - 1].getX();
			balance -= weightDelta;
			System.out
					.println(new StringBuffer("weight-1 ").append(weightDelta)
							.append("blockWeight-1 ").append(balance)
							.toString());
		}
		if (topIndex == 0 && blocks[9].isVisible()
				&& blocks[9].getX() < blocks[8].getX()) {
			weightDelta = blocks[8].getX() - blocks[9].getX();
			balance -= weightDelta;
			System.out
					.println(new StringBuffer("weight-2 ").append(weightDelta)
							.append("blockWeight-2 ").append(balance)
							.toString());
		}
		if (topIndex == 1 && score > 5 && blocks[0].getX() < blocks[9].getX()) {
			weightDelta = blocks[9].getX() - blocks[0].getX();
			balance -= weightDelta;
			System.out
					.println(new StringBuffer("weight-3 ").append(weightDelta)
							.append("blockWeight-3 ").append(balance)
							.toString());
		}
		if (topIndex == 1 && score < 2 && blocks[0].getX() < baseSprite.getX()) {
			weightDelta = baseSprite.getX() - blocks[0].getX();
			balance -= weightDelta;
			System.out
					.println(new StringBuffer("weight-4 ").append(weightDelta)
							.append("blockWeight-4 ").append(balance)
							.toString());
		}
	}

	/**
	 * Each call until the cap adds 15 degrees, rebuilds tiltedBlockImage from the theme's box
	 * image, and sets tilting, which stops scoring, scrolling and falling.
	 */
	private void tiltRight() {
		if (tiltAngle < 110) {
			tiltAngle += 15;

			if (theme == 0) {
				tiltedBlockImage = rotateImage(boxImage0, tiltAngle);
			}
			if (theme == 1) {
				tiltedBlockImage = rotateImage(boxImage1, tiltAngle);
			}
			if (theme == 2) {
				tiltedBlockImage = rotateImage(boxImage2, tiltAngle);
			}
			if (theme == 3) {
				tiltedBlockImage = rotateImage(boxImage3, tiltAngle);
			}
			if (theme == 4) {
				tiltedBlockImage = rotateImage(boxImage4, tiltAngle);
			}

			tilting = true;
		}
	}

	/**
	 * Same as tiltRight toward negative angles, stopping at -120.
	 */
	private void tiltLeft() {
		if (tiltAngle > -110) {
			tiltAngle -= 15;

			if (theme == 0) {
				tiltedBlockImage = rotateImage(boxImage0, tiltAngle);
			}
			if (theme == 1) {
				tiltedBlockImage = rotateImage(boxImage1, tiltAngle);
			}
			if (theme == 2) {
				tiltedBlockImage = rotateImage(boxImage2, tiltAngle);
			}
			if (theme == 3) {
				tiltedBlockImage = rotateImage(boxImage3, tiltAngle);
			}
			if (theme == 4) {
				tiltedBlockImage = rotateImage(boxImage4, tiltAngle);
			}
			tilting = true;
		}
	}

	/**
	 * paint2 calls this only while tilting is true, and tilting is set by the tilt methods right
	 * after they assign tiltedBlockImage. The block under the top takes the rotated image and
	 * moves 2 px right and 10 px down per call; after a wrap that block is block 9.
	 */
	private void pushRight() {
		int combinedBlockSpeed = 10;
		int MAX_Speed_X = 2;
		if (topIndex > 0) {
			blocks[topIndex - 1].setImage(tiltedBlockImage,
					tiltedBlockImage.getWidth(), tiltedBlockImage.getHeight());
			blocks[topIndex - 1].move(MAX_Speed_X, combinedBlockSpeed);
		} else if (topIndex == 0 && blocks[9].isVisible()) {
			try {
				blocks[9].setImage(tiltedBlockImage,
						tiltedBlockImage.getWidth(),
						tiltedBlockImage.getHeight());
				blocks[9].move(MAX_Speed_X, combinedBlockSpeed);
			} catch (Exception e) {
				System.out.println("hello error");
			}
		} else if (topIndex == 1 && blocks[0].isVisible()) {
			try {
				blocks[0].setImage(tiltedBlockImage,
						tiltedBlockImage.getWidth(),
						tiltedBlockImage.getHeight());
				blocks[0].move(MAX_Speed_X, combinedBlockSpeed);
			} catch (Exception e) {
				System.out.println("hello error");
			}
		}

		// Once the pushed block is below the screen the round ends, with the same game-over steps
		// as a miss.
		if (topIndex > 0) {
			if (blocks[topIndex - 1].getY() > getHeight()) {
				stopMusic();
				stopGameSounds();
				playGameOverMusic();
				landState = 1;
				tilting = false;
				gameOver = true;
				saveBestScore();
				tiltedBlockImage = null;
				return;
			}
		} else if (topIndex == 0 && blocks[9].isVisible()) {
			if (blocks[9].getY() > getHeight()) {
				stopMusic();
				stopGameSounds();
				playGameOverMusic();
				landState = 1;
				tilting = false;
				gameOver = true;
				saveBestScore();
				tiltedBlockImage = null;
				return;
			}
		}
	}

	/**
	 * Mirror of pushRight, moving 2 px left per call.
	 */
	private void pushLeft() {
		int combinedBlockSpeed = 10;
		int MAX_Speed_X = -2;
		if (topIndex > 0) {
			blocks[topIndex - 1].setImage(tiltedBlockImage,
					tiltedBlockImage.getWidth(), tiltedBlockImage.getHeight());
			blocks[topIndex - 1].move(MAX_Speed_X, combinedBlockSpeed);
		} else if (topIndex == 0 && blocks[9].isVisible()) {
			try {
				blocks[9].setImage(tiltedBlockImage,
						tiltedBlockImage.getWidth(),
						tiltedBlockImage.getHeight());
				blocks[9].move(MAX_Speed_X, combinedBlockSpeed);
			} catch (Exception e) {
				System.out.println("hello error");
			}
		} else if (topIndex == 1 && blocks[0].isVisible()) {
			try {
				blocks[0].setImage(tiltedBlockImage,
						tiltedBlockImage.getWidth(),
						tiltedBlockImage.getHeight());
				blocks[0].move(MAX_Speed_X, combinedBlockSpeed);
			} catch (Exception e) {
				System.out.println("hello error");
			}
		}

		if (topIndex > 0) {
			if (blocks[topIndex - 1].getY() > getHeight()) {
				stopMusic();
				stopGameSounds();
				playGameOverMusic();
				landState = 1;

				tilting = false;

				gameOver = true; 

				saveBestScore();
				tiltedBlockImage = null;
				return;
			}

		} else if (topIndex == 0 && blocks[9].isVisible()) {
			if (blocks[9].getY() > getHeight()) {

				stopMusic();
				stopGameSounds();
				playGameOverMusic();
				landState = 1;
				tilting = false;
				gameOver = true;
				saveBestScore();
				tiltedBlockImage = null;
				return;
			}
		}
	}

	// Rotates the image around its centre using 8.8 fixed point sampling
	private static Image rotateImage(Image img, float ang) {
		// Works on a copy of the pixels as ARGB ints; the result has the same size as the source,
		// so rotated corners are cut off.
		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();
		int srcBuffer[] = new int[imgWidth * imgHeight];
		img.getRGB(srcBuffer, 0, imgWidth, 0, 0, imgWidth, imgHeight);
		int dstBuffer[] = new int[imgWidth * imgHeight];

		double angle = ang * Math.PI / 180;

		int SA, CA;

		// Sine and cosine scaled by 256; at 15 degrees SA is 66 and CA is 247, and at 90 degrees
		// SA is 256 and CA is 0.
		SA = (int) (256 * (float) Math.sin(angle));
		CA = (int) (256 * (float) Math.cos(angle));

		int x, y, xr, yr;

		int d = 0;
		y = -(imgHeight >> 1);

		int wh = (imgWidth >> 1);
		int hh = (imgHeight >> 1);

		for (int j = 0; j < imgHeight; j++) {
			x = -(imgWidth >> 1);
			d = j * imgWidth;

			// For each output row, the source position of its leftmost pixel is the rotated offset
			// from the centre plus the centre shifted left by 8 bits.
			xr = ((x * CA + y * SA) + (wh << 8));
			yr = ((-x * SA + y * CA) + (hh << 8));

			// Stepping one pixel right in the output adds CA to xr and subtracts SA from yr, which
			// is the rotation of a one-pixel step; >> 8 drops the fraction.
			for (int i = 0; i < imgWidth; i++) {
				int tmpx = xr >> 8;
				int tmpy = yr >> 8;
				// Clamping to the edges makes out-of-range samples repeat border pixels rather
				// than become transparent.
				if (tmpx < 0)
					tmpx = 0;
				if (tmpy < 0)
					tmpy = 0;
				if (tmpx > imgWidth - 1)
					tmpx = imgWidth - 1;
				if (tmpy > imgHeight - 1)
					tmpy = imgHeight - 1;

				dstBuffer[d++] = srcBuffer[tmpx + tmpy * imgWidth];
				xr = xr + CA;
				yr = yr - SA;
			}
			y++;
		}
		// Passing true keeps the alpha channel of the copied pixels.
		return Image.createRGBImage(dstBuffer, imgWidth, imgHeight, true);

	}

	/**
	 * Raises bestScore if this round beat it, deletes the whole BestScore store when it held
	 * records, then reopens it and adds one record holding the decimal string of bestScore (best
	 * 12 is stored as the bytes of "12").
	 */
	private void saveBestScore() {
		if (bestScore < score) {
			bestScore = score;
		}
		scoreStore.open("BestScore");
		scores = scoreStore.readAll();
		scoreStore.close();
		if (scores.size() > 0) {
			// listRecordStores returns null when the MIDlet has no record stores, so deletion is
			// skipped in that case.
			if (RecordStore.listRecordStores() != null) {
				try {
					RecordStore.deleteRecordStore("BestScore");
				} catch (Exception crex) {

					crex.printStackTrace();
				}
			}
			scores.removeAllElements();
		}
		scoreStore.open("BestScore");
		byte[] records = String.valueOf(bestScore).getBytes();
		try {
			scoreStore.store.addRecord(records, 0, records.length);
		} catch (Exception crex) {

			crex.printStackTrace();
		}
		scoreStore.close();

	}

	// ============Timer functions====================

	  /**
	   * Start timer
	 */
	  public final void startTimer() {
	    // Only one timer runs at a time; it fires a FrameTask every 100 ms after startDelay.
	    if (timer == null) {
	      timer = new Timer();
	      frameTask = new FrameTask(this);
	      timer.schedule(frameTask, startDelay, 100L);
	    }
	  }

	  /**
	   * Stops timer
	 */
	  public final void stopTimer() {
	    // A cancelled Timer cannot be rescheduled, so it is dropped and startTimer builds a new
	    // one.
	    if (timer != null) {
	      timer.cancel();
	      timer = null;
	    }
	  }

	   /**
	    * The drop key is keypad 5 or the FIRE game action, ignored after game over and while
	    * dropPressed is set. It stops the swing, starts the fall and resets landState so the drop
	    * sound can play once on landing.
	    */
	   public final void keyPressed(int keyCode) {
		   int ga = this.getGameAction(keyCode);
			if (!gameOver&&(keyCode == Canvas.KEY_NUM5||ga==Canvas.FIRE)) {
				if (!dropPressed){
					falling = true;
					movingRight = false;
					movingLeft = false;
					dropPressed = true;
					 landState = 0;
					 System.out.println("  fall down   ");
				}
			}
	  }

	  public final void keyReleased(int keyCode) {
	  }

	  public final void keyRepeated(int keyCode) {
	  }

	/**
	 * Quit the midlet
	 */
	public final void exitGame()
	{
		// Sounds stop before the MIDlet is torn down; an exception from destroyApp is printed and
		// notifyDestroyed still runs.
		stopGameSounds();
		stopMusic();
		try {
			midlet.destroyApp(false);
		} catch (Exception e) {
			System.out.println("errrorrrrrr");
			e.printStackTrace();
		}
		midlet.notifyDestroyed();
	}

}

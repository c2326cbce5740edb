/*
 * Shows a typewriter-style dialog box over the parent scene. show() wraps the text into char-array
 * lines and moves the first page of them into visibleLines. Each paint draws whole lines before
 * lineIndex, then a growing prefix of the current line, one character further per paint. FIRE
 * either completes the page at once or pulls the next page from lines; when no lines remain, the
 * scene drops its text and portrait and leaves.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.Scene;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScene extends Scene {
	private static DialogScene instance;
	/**
	 * Shared small system font; its height sets both the line spacing and how many lines fit on a
	 * page.
	 */
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Image background;
	public static Animation frame;

	private Animation portrait;
	private Vector lines; // remaining lines to display
	private Vector visibleLines; // current page lines
	private int linesPerPage;
	/**
	 * Index into visibleLines of the line being typed; every line before it is drawn in full.
	 */
	private int lineIndex;
	/**
	 * Number of characters of the current line drawn so far.
	 */
	private int charIndex;
	private String caption;
	private int x;
	private int y;
	private int width;
	private int height;

	public static DialogScene getInstance() {
		if (instance == null)
			instance = new DialogScene();
		return instance;
	}

	private DialogScene() {
		loadAssets();
	}

	public static void loadAssets() {
		// The check is on background only; frame is loaded in the same branch, so both are created
		// together once and shared.
		if (background == null) {
			frame = Animation.loadAnimation("ui_jiemian.an");
			frame.playActionByName("duihuakuang", 0);
			frame.posY = 25;
			background = GameUtil.createTintedImage(20, 20, 0, 125);
		}
	}

	public void show(Scene p, String text, Animation avatar, String name) {
		portrait = avatar;
		caption = name;
		lineIndex = 0;
		charIndex = 0;
		width = 228;
		height = 58;
		// Integer division gives whole lines: with a 14 px font, (58 - 10) / (14 + 2) = 3 lines
		// per page.
		linesPerPage = (height - 10) / (font.getHeight() + 2);
		x = 48;
		y = 184;
		// Wrap width leaves 30 px of the box unused, which includes the 10 px left inset used when
		// drawing.
		lines = GameUtil.wrapText(text, font, width - 30);
		visibleLines = new Vector();
		// Takes lines from the front so reading order is kept, and stops early when the text is
		// shorter than a page.
		for (int i = 0; i < linesPerPage && lines.size() > 0; i++) {
			char[] line = (char[]) lines.firstElement();
			lines.removeElementAt(0);
			visibleLines.addElement(line);
		}

		if (portrait != null) {
			portrait.posX = 0;
			portrait.posY = 0;
		}

		// Page state is set up before entering so the first paint already has lines to type.
		super.enter(p);
	}

	public void paint(Graphics g) {
		// Parent is painted first so the dialog sits on top of it.
		parent.paint(g);

		if (portrait != null)
			portrait.draw(g, 0, 0);

		g.setFont(font);
		g.setColor(0xffffff);

		GameUtil.tileImage(g, background, 48, 158, 93, 26);
		GameUtil.tileImage(g, background, x, y, width + 1, height + 1);
		frame.draw(g, 0, 0);
		// Clip keeps the typed text inside the box.
		g.setClip(x, y, width + 1, height + 1);
		g.setColor(0xffffff);

		// Draw completed lines
		if (visibleLines != null) {
			int drawY = y + 5;
			// Bounded by size as well, because a skip sets lineIndex equal to the page size.
			for (int i = 0; i < lineIndex && i < visibleLines.size(); i++) {
				char[] ch = (char[]) visibleLines.elementAt(i);
				g.drawChars(ch, 0, ch.length, x + 10, drawY, 0);
				drawY += font.getHeight() + 2;
			}

			// Draw current typing line
			if (lineIndex < visibleLines.size()) {
				char[] current = (char[]) visibleLines.elementAt(lineIndex);
				if (charIndex > 0)
					g.drawChars(current, 0, charIndex, x + 10, drawY, 0);
				// Typing speed is one character per paint: a 5-character line draws 1 to 5
				// characters over five paints, then charIndex reaches 6, resets to 0, and the next
				// line starts.
				charIndex++;
				if (charIndex > current.length) {
					charIndex = 0;
					lineIndex++;
				}
			}
		}

		// Draw name label
		if (caption != null) {
			g.setColor(0xffffff);
			// Clip is reset because the caption at y 164 lies above the box, which starts at y
			// 184.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawString(caption, 58, 164, 0);
		}
	}

	public void onKeyPressed(int keyCode) {
		int code = canvas.getGameAction(keyCode);
		if (code != Canvas.FIRE)
			return;

		// lineIndex at or past the page size means every line of this page is already shown.
		if (lineIndex >= visibleLines.size()) {
			// Current page finished, load next page
			if (lines.size() > 0) {
				visibleLines.removeAllElements();
				for (int i = 0; i < linesPerPage && lines.size() > 0; i++) {
					char[] line = (char[]) lines.firstElement();
					lines.removeElementAt(0);
					visibleLines.addElement(line);
				}
				lineIndex = 0;
				charIndex = 0;
			} else {
				// All done
				lines = null;
				visibleLines = null;
				portrait = null;
				leave();
			}
		} else {
			// Skip typing effect
			lineIndex = visibleLines.size();
		}
	}
}

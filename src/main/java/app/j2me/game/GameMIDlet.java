/*
 * Starts the game: the first startApp sets Scene's MIDlet and Display statics, then creates one
 * GameScreen and shows it. Later calls show the same canvas, and destroyApp stops the game.
 */
package app.j2me.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMIDlet extends MIDlet {

	private Display display;
	private GameScreen canvas;

	public GameMIDlet() {
		super();
		display = Display.getDisplay(this);
	}

	public void startApp() {

		if(canvas == null) {
			Scene.midlet = this;
			Scene.display = display;

			canvas = new GameScreen();

		}

		display.setCurrent(canvas);

	}

	public void pauseApp() {
	}

	public void hideNotify(){
	}

	public void destroyApp(boolean unconditional) {
		GameScreen.stopGame();
	}

}

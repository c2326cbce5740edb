package app.j2me.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class MIDlhq extends MIDlet {

	private Display display;
	private GameScreen canvas;

	public MIDlhq() {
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

	public void init(){
	}

	public void destroyApp(boolean unconditional) {
		GameScreen.stopGame();
	}

}

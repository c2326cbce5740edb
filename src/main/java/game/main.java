/*
 * Starts the game by setting up the shared screen settings on the first start only. Pause and hide
 * both stop sound and show a pause message once while the static paused flag is false. On every
 * such call they also clear held keys and stop the hero's attack.
 */
package game;

import javax.microedition.midlet.MIDlet;

import app.j2me.game.GameMIDlet;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import app.j2me.game.SettingsStore;

public class main extends GameMIDlet{
    public static boolean paused = false;
	public static MIDlet midlet;

	public main() {
		midlet = this;
	}

	/**
	 * Entrada a la aplicacion.
	 */
	public void startApp() {
		// A null store marks the first start, so a later startApp call keeps the current scene and
		// settings.
		if (GameScreen.store==null) {
			GameScreen.store	= new SettingsStore("Street41");
			GameScreen.softKeyLeft	= -6;
			GameScreen.softKeyRight	= -7;
			Scene.screenWidth	= 320;
			Scene.screenHeight	= 240;
			GameScreen.currentScene	= new SplashScreen();
		}
		super.startApp();
	}

	public void pauseApp() {
		// Pausing is skipped entirely while the menu reports that it is busy.
		if (MenuScreen.isBusy()) {
			return;
		}
		super.pauseApp();
		if (!paused) {
			paused = true;
			SoundPlayer.stop();
			// The message is not shown over itself when it is already the current scene.
			if (Scene.current != MessageScreen.getInstance()) {
				MessageScreen
						.getInstance()
						.show(Scene.current,
								"\u6e38\u620f\u6682\u505c\uff01\n\u63095\u952e\u7ee7\u7eed\u6e38\u620f\u3002");
			}
		}
		// Held keys and the hero's attack are cleared on every call, even when paused was already
		// set.
		GameScreen.clearKeys();
		if (MapScene.hero != null && MapScene.hero.game != null) {
			MapScene.hero.stopAttack();
		}
		System.out.println("pauseApp");
	}

	public final void hideNotify() {
		if (MenuScreen.isBusy())
			return;
		if (!paused) {
			paused = true;
			SoundPlayer.stop();
			if (Scene.current != MessageScreen.getInstance())
				MessageScreen
						.getInstance()
						.show(Scene.current,
								"\u6e38\u620f\u6682\u505c\uff01\n\u63095\u952e\u7ee7\u7eed\u6e38\u620f\u3002");
		}
		GameScreen.clearKeys();
		if ((MapScene.hero != null) && (MapScene.hero.game != null)) {
			MapScene.hero.stopAttack();
		}
		System.out.println("hideNotify");
	}
    

}

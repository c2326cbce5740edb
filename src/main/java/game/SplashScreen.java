package game;

import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Startup sequence painted in three phases. Phase 0 shows the logo alone for 1.5 s. Phase 1 adds
 * the sound prompt until a soft key is pressed. Phase 2 shows a full-screen image for 3 s before
 * the main menu.
 */
public final class SplashScreen extends Scene {

    private long startTime = 0L;
    private Image logoGame;
    private Image logoAsk;
    private Image ucImage;
    private int phase = 0;

    @Override
    public final void enter(Scene previousScene) {
        try {
            this.logoGame = Image.createImage("/logoGame.png");
            this.logoAsk = Image.createImage("/logoAsk.png");
            this.ucImage = Image.createImage("/uc.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.startTime = System.currentTimeMillis();
        super.enter(previousScene);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void paint(Graphics g) {
        // Phase changes are timed here because update does nothing.
        if (this.phase == 0) {
            g.drawImage(logoGame, screenWidth / 2, screenHeight / 2, Graphics.HCENTER|Graphics.VCENTER);
            if (System.currentTimeMillis() - this.startTime > 1500L) {
                this.phase = 1;
            }
        } else if (this.phase == 1) {
            g.drawImage(logoGame, screenWidth / 2, screenHeight / 2, Graphics.HCENTER|Graphics.VCENTER);
            g.drawImage(logoAsk, screenWidth / 2, screenHeight, Graphics.HCENTER|Graphics.BOTTOM);
        } else {
            g.drawImage(ucImage, 0, 0, 0);
            if (System.currentTimeMillis() - this.startTime > 3000L) {
                // Images are dropped before the menu is entered, so they are not held after the
                // splash.
                this.logoGame = null;
                this.logoAsk = null;
                this.ucImage = null;
                SoundPlayer.stop();
                SoundPlayer.play("0.mid");
                MainMenu.getInstance().enter(null);
                return;
            }
        }
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        // Left soft key sets volume 6; right sets 0 and stops sound. Either one restarts the
        // timer, so phase 2's 3 s count from the key press. Other keys and phases are ignored.
        if (this.phase == 1) {
            if (keyCode == GameScreen.softKeyLeft) {
                SoundPlayer.setVolume(6);
                this.phase = 2;
                this.startTime = System.currentTimeMillis();
            } else if (keyCode == GameScreen.softKeyRight) {
                SoundPlayer.setVolume(0);
                SoundPlayer.stop();
                this.phase = 2;
                this.startTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public final void onKeyReleased(int keyCode) {
    }
}

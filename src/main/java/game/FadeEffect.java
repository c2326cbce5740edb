/*
 * Draws a full-screen black fade by tiling one 40×40 buffer of equally translucent black pixels
 * over the screen. beginFadeOut or beginFadeIn sets the phase and starting alpha, and render,
 * called once per frame, steps alpha by 20, rewrites the buffer and draws it. Phase 1 darkens into
 * phase 2, which stays solid black until beginFadeIn; phase 3 lightens back to phase 0, where
 * render draws nothing.
 */
package game;

import app.j2me.game.Scene;
import javax.microedition.lcdui.Graphics;

public final class FadeEffect {
    public int phase = 0;
    /**
     * 1600 = 40×40 ARGB entries, each holding alpha << 24, so the colour is black and only the
     * alpha byte changes.
     */
    private int[] pixels = new int[1600];
    private int alpha;
    private int spare = 0;

    public final void beginFadeOut() {
        this.phase = 1;
        this.alpha = 0;
        for (int i = 0; i < this.pixels.length; ++i) {
            this.pixels[i] = this.alpha << 24;
        }
    }

    public final void beginFadeIn() {
        this.phase = 3;
        this.alpha = 255;
        for (int i = 0; i < this.pixels.length; ++i) {
            this.pixels[i] = this.alpha << 24;
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
        g.setColor(0);
        if (this.phase == 1) {
            // Fade-out takes 13 frames: alpha runs 20, 40 … 240, then 260 is clamped to 255 and
            // the phase becomes 2.
            if ((this.alpha += 20) >= 255) {
                this.alpha = 255;
                this.phase = 2;
            }
            for (int i = 0; i < this.pixels.length; ++i) {
                this.pixels[i] = this.alpha << 24;
            }
            for (int y = 0; y < Scene.screenHeight; y += 40) {
                for (int x = 0; x < Scene.screenWidth; x += 40) {
                    g.drawRGB(this.pixels, 0, 40, x, y, 40, 40, true);
                }
            }
        } else if (this.phase == 2) {
            g.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
        } else if (this.phase == 3) {
            // From 255 the values run 235 … 15; the next step reaches −5, which clamps to 0 and
            // returns before drawing, so that frame shows no overlay.
            if ((this.alpha -= 20) <= 0) {
                this.alpha = 0;
                this.phase = 0;
                return;
            }
            for (int i = 0; i < this.pixels.length; ++i) {
                this.pixels[i] = this.alpha << 24;
            }
            for (int y = 0; y < Scene.screenHeight; y += 40) {
                for (int x = 0; x < Scene.screenWidth; x += 40) {
                    g.drawRGB(this.pixels, 0, 40, x, y, 40, 40, true);
                }
            }
        }
    }
}

/*
 * Draws a layered health bar in which each layer holds up to 1000 points and has its own palette
 * color. level is the layer now being drained. damage() carries any overflow into the next layer.
 * paint() shows the next layer's color beneath the current one, plus a dark trail that shrinks
 * toward the current value.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Graphics;

public final class HealthBar {
	private static int[] palette = new int[] { 0xff0000, 0xffff00, 0x00ff00, 0x01ffff, 0x0000ff };

	private int level;
	private int[] thresholds;
	private int[] colors;
	private int barWidth = 160;
	private int barHeight = 6;
	private int trailWidth;
	private Animation icon;
	private int flashTicks = -1;

	public long lastHitTime;

	public HealthBar(int hp, Animation icon) {
		this.icon = icon;

		// Build segmented bar layers (each layer = 1000 max)
		if (hp < 1000) {
			thresholds = new int[1];
		} else {
			if (hp % 1000 != 0) {
				thresholds = new int[hp / 1000 + 1];
			} else {
				thresholds = new int[hp / 1000];
			}
		}

		for (int i = thresholds.length - 1; i >= 0; i--) {
			if (hp > 1000) {
				thresholds[i] = 1000;
				hp -= 1000;
			} else {
				thresholds[i] = hp;
			}
		}

		this.colors = new int[this.thresholds.length];
		int idx = 0;
		// Colors are assigned from the last index backward, so the final layer gets red and
		// earlier layers walk on through the palette.
		for (int i = this.colors.length - 1; i >= 0; i--) {
			this.colors[i] = palette[idx];
			idx++;
			if (idx >= palette.length)
				idx = 0;
		}

		trailWidth = 1000;
		level = 0;
	}

	public void damage(int amount) {
		if (thresholds[thresholds.length - 1] <= 0)
			return;

		thresholds[level] -= amount;
		// Overflow carries forward: with [500, 1000, 1000], damage 700 leaves -200, level becomes
		// 1, and that layer becomes 800.
		while (thresholds[level] <= 0) {
			level++;
			if (level >= thresholds.length) {
				// Past the last layer the bar is clamped at zero and starts an 8-tick flash.
				level = thresholds.length - 1;
				thresholds[level] = 0;
				flashTicks = 8;
				break;
			} else {
				thresholds[level] += thresholds[level - 1];
				trailWidth = 1000;
			}
		}

		lastHitTime = System.currentTimeMillis();
		MapScene.shownHealthBar = this;
	}

	public boolean isEmpty() {
		if (thresholds[thresholds.length - 1] <= 0)
			return true;
		return false;
	}

	public void paint(Graphics g, int x, int y) {
		if (thresholds[thresholds.length - 1] <= 0) {
			// Flash effect when empty
			flashTicks--;
			if (flashTicks <= 0) {
				flashTicks = 0;
				lastHitTime = 0;
			}
			if (flashTicks % 2 == 0)
				return;
		}

		// Draw icon
		if (icon != null) {
			icon.posX = 28;
			icon.posY = y - 20;
			icon.draw(g, 0, 0);
		}

		g.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);

		// Draw next layer background or empty background
		if (level == thresholds.length - 1) {
			g.setColor(0);
			g.fillRect(50, y, barWidth, barHeight);
		} else {
			g.setColor(colors[level + 1]);
			g.fillRect(50, y, barWidth, barHeight);
		}

		// Draw trailing bar (catching up)
		if (trailWidth > thresholds[level] && thresholds[level] > 0) {
			// The trail shrinks by 100 points per paint. Values are scaled to pixels as value *
			// 160 / 1000, so 100 points is 16 px.
			trailWidth -= 100;
			g.setColor(0x79000c);
			g.fillRect(50, y, trailWidth * barWidth / 1000, barHeight);
		}

		// Draw current bar
		if (colors[level] > 0) {
			g.setColor(colors[level]);
			g.fillRect(50, y, thresholds[level] * barWidth / 1000, barHeight);
		}

		// Draw border
		g.setColor(0xfff793);
		g.drawRect(50, y, barWidth, barHeight);
	}
}

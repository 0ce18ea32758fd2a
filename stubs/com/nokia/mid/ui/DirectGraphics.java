/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: draws an image
 * turned or flipped through MIDP 2.0 Graphics.drawRegion. Manipulations: 0, 90, 180 and 270
 * (counter-clockwise turns), 8192 (flip horizontal) and 16384 (flip vertical).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		int transform;
		switch (manipulation) {
		case 90:
			transform = Sprite.TRANS_ROT270; // MIDP turns clockwise
			break;
		case 180:
			transform = Sprite.TRANS_ROT180;
			break;
		case 270:
			transform = Sprite.TRANS_ROT90;
			break;
		case 8192: // flip horizontal
			transform = Sprite.TRANS_MIRROR;
			break;
		case 16384: // flip vertical
			transform = Sprite.TRANS_MIRROR_ROT180;
			break;
		// Combined flags such as 8192 plus 90 land here and draw untransformed; the Nokia API
		// honours each flag.
		default:
			transform = Sprite.TRANS_NONE;
		}
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}

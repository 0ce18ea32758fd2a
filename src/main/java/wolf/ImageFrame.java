/*
 * Holds one loaded Image with its width and height. A blank frame has a null image and zero size,
 * and the draw helpers skip it.
 */
package wolf;

import java.io.IOException;

import javax.microedition.lcdui.Image;

class ImageFrame {
	public Image image = null;
	int width = 0;
	int height = 0;
	ImageFrame() {
	}

	ImageFrame(String fileName) {
		loadImage(fileName);
	}

	/**
	 * Returns 0 on success. Returns -1 if the resource can't be read; createImage throws before
	 * any assignment, so the earlier image and size are kept.
	 */
	public int loadImage(String fileName) {
		try {
			this.image = Image.createImage(fileName);
			this.width = this.image.getWidth();
			this.height = this.image.getHeight();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public void clear() {
		this.image = null;
		this.height = 0;
		this.width = 0;
	}
	public int getWidth() {return this.width;}
	public int getHeight() {return this.height;}
}

/*
 * Screen shown between two screens while the paths in the next screen's items are passed to
 * canvas.addSprite, one per render. transitionTo stores the pair, ticks the previous screen once
 * and makes itself current. render then loads items and draws a progress bar, or loads them all in
 * one call when autoAdvance is off. finish attaches the next screen and makes it current, and
 * timer counts the items loaded so far.
 */
package wolf;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class LoadingState extends GameScreen {

	int viewWidth;
	int viewHeight;
	
	GameScreen previous;
	GameScreen next;
	int itemCount;

	boolean autoAdvance = true;
	Vector messages;
	
	private Image loadImage = null;
	byte dotCount = 1;
	
	public void attach(MainCanvas canvas) {
		
		this.canvas = canvas;

		viewWidth = MainCanvas.screenWidth;
		viewHeight = MainCanvas.screenHeight;
		
		try {
			loadImage = Image.createImage("/load.png");
		} catch(Exception e) {}
		
	}

	public boolean transitionTo(GameScreen previous, GameScreen next) {
		return transitionTo(previous, next, true);
	}

	public boolean transitionTo(GameScreen previous, GameScreen next, boolean autoAdvance) {

		if (next == null) return false;

		this.previous = previous;
		this.next = next;

		this.autoAdvance = autoAdvance;

		GameScreen p = this.previous;
		if (p != null) {
			p.onTick();
		}

		itemCount = next.items.size();

		// With no items, the next screen is attached at once and this screen is never made
		// current.
		if (itemCount <= 0) {
			finish();
			return true;
		}

		canvas.currentScreen = this;
		timer = 0;
		return true;
	}

	private boolean loadNextItem() {

		// timer is also the index of the next item, so items are added in list order.
		if (timer < itemCount) {

			canvas.addSprite((String) next.items.elementAt(timer));
			timer++;
			return true;

		} else {

			return false;
		}

	}

	public void render() {

		if (!autoAdvance) {

			for (int i = 0; i < itemCount; i++) {
				loadNextItem();
			}

			finish();

		} else {

			if (timer < itemCount + 1) {
				drawLoading(timer, itemCount);
			}

			// With N items this takes N + 1 renders: the last one draws the full bar, finds
			// nothing left and calls finish.
			if (!loadNextItem()) {
				finish();
			}
		}
	}
	
	public void onTick() {	}

	public void onKey(int keyCode) {
	}

	public void onFrame(int keyCode) {	}

	private void drawLoading(int i, int loadCount){
		
		canvas.graphics.setColor(0);
		canvas.graphics.fillRect(0, 0, viewWidth, viewHeight);
		
		//绘制loading图
		canvas.drawImageClipped(centerX - 55, centerY - 30, 109, 38, 0, 0, 0, loadImage);
		if (i == loadCount){
			
			for (int n=0; n<10; n++){
				
				canvas.drawImageClipped(centerX - 55 + 14 + n * 8, centerY - 25, 9, 15, 0, 109, 0, loadImage);
			}
		}
		else{
			// Bar segments follow the items loaded: with 4 items, i = 2 draws 2 segments, and i =
			// 0 draws none because -1 % 4 is -1 in Java.
			for (int n=0; n<(i-1)%loadCount +1; n++){
				
				canvas.drawImageClipped(centerX - 55 + 14 + n * 8, centerY - 25, 9, 15, 0, 109, 0, loadImage);
			}
		}
		//绘制点
		for (int n=0; n<dotCount; n++){
			
			canvas.drawImageClipped(centerX - 55 + 40 + n*6, centerY - 30 + 27, 4, 4, 0, 114, 20, loadImage);
		}
		dotCount ++;
		if (dotCount >= 6){
			dotCount = 1;
		}
	}
	
	private void finish() {
		if (next != null) {
			next.attach(canvas);
			canvas.currentScreen = next;
		}
	}
}

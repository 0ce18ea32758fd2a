/*
 * Draws an animated effect at one grid cell. Each draw paints three 20×20 pieces from the game
 * screen's effect image, each a few pixels off the cell and shifted by the camera, then moves
 * every layer to its next source frame.
 */
package wolf;

public class SpriteCycler {

	MainCanvas canvas;
	
	byte frame0Index = 0;
	byte frame1Index = 1;
	byte frame2Index = 2;
	/**
	 * Source positions in the effect image. The three layers start on different frames and all
	 * advance together, so they never show the same frame at once.
	 */
	static int[][] frames = new int[][]{{160, 20}, {180, 20}, {160, 40}};
	
	int gridX = 0;
	int gridY = 0;
	
	public SpriteCycler(MainCanvas c) {
		canvas = c;
	}
	
	public void setPosition(int x, int y) {
		gridX = x;
		gridY = y;
	}
	
	public void draw(){

		// Grid cells are 20 px, so grid coordinates are scaled by 20 before the camera offset is
		// subtracted.
		canvas.drawSpriteClipped(gridX*20 - canvas.gameScreen.cameraX,
				gridY*20 - canvas.gameScreen.cameraY - 9,
				20,
				20,
				0, 
				frames[frame0Index][0], frames[frame0Index][1], canvas.gameScreen.effectImage);
		frame0Index ++;
		if(frame0Index > 2) frame0Index = 0;
		
		canvas.drawSpriteClipped(gridX*20 - canvas.gameScreen.cameraX + 3,
				gridY*20 - canvas.gameScreen.cameraY - 3,
				20,
				20,
				0, 
				frames[frame1Index][0], frames[frame1Index][1], canvas.gameScreen.effectImage);

		frame1Index ++;
		if(frame1Index > 2) frame1Index = 0;
		
		canvas.drawSpriteClipped(gridX*20 - canvas.gameScreen.cameraX - 3,
				gridY*20 - canvas.gameScreen.cameraY - 8,
				20,
				20,
				0, 
				frames[frame2Index][0], frames[frame2Index][1], canvas.gameScreen.effectImage);

		frame2Index ++;
		if(frame2Index > 2) frame2Index = 0;
	}
}

/*
 * MIDlet entry point: on the first start it builds the MainCanvas and shows it, and on later
 * starts it shows whatever was current. Any command ends the application. Pausing while the game
 * screen is current switches its level state from 0 or 5 to 4.
 */
package wolf;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet implements CommandListener {

	/**
	 * 组件
	 */
	public MainCanvas canvas;

	protected void pauseApp() {

		if(this.canvas != null && this.canvas.currentScreen.equals(this.canvas.gameScreen)){
    		if(this.canvas.gameScreen.levelState == 0 || this.canvas.gameScreen.levelState == 5){
    			this.canvas.gameScreen.levelState = 4;
    		}
    	}
	}

	protected void startApp() throws MIDletStateChangeException {
		
		Displayable aPessentDisplay = Display.getDisplay(this).getCurrent();
		// Null only before anything has been shown, so the canvas is created just once.
		if(aPessentDisplay == null){
			canvas = new MainCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.resume();
		}
		else{
			Display.getDisplay(this).setCurrent(aPessentDisplay);
		}
	}

	public void commandAction(Command c, Displayable d) {
		
		this.notifyDestroyed();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		canvas = null;
	}
}

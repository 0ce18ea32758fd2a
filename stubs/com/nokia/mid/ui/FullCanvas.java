/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: a MIDP Canvas in
 * full-screen mode, with only what this game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Lacks the Nokia class's KEY_SOFTKEY and arrow-key constants.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}

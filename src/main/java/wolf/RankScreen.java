/*
 * Keeps a five-entry high-score table and lets a player enter a name for a new score. In state 0
 * it shows the table, and in state 1 it shows a 43-cell character grid where index 41 deletes and
 * 42 finishes. setScore picks the state, and keys or taps move the cursor and build currentName.
 * insertScore then places the entry and saves it. The table is stored in a record store as one
 * record, read on construction and rewritten whole on each save. The glyph sheet comes from
 * canvas.nextSprite in attach, so attach must run after the loading screen has added the font
 * image.
 */
package wolf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RankScreen extends GameScreen {
	
	static final byte RANK_COUNT=5;
	static final byte NAME_LENGTH=6;

	static final byte ROW_PAGE_SIZE=5;
	static final byte LAST_INDEX=4;
	static final byte MAX_INDEX=4;
	static final byte DEFAULT_STEP=1;

	static final byte SPRITE_SIZE=7;
	static final byte ROW_SPACING=12;
	static final byte RANK_ROW_HEIGHT=20;
	static final byte HEADER_Y=25;

	static final byte MODE_IDLE=0;
	static final byte TOP_SCORE_LIMIT=50;
	static final byte SCORE_COLUMN_X=110;
	static final byte CMD_NONE=0;
	static final byte CMD_NEXT=1;

	/**
	 * Each name holds up to NAME_LENGTH bytes, each a grid index plus one; a 0 byte ends a shorter
	 * name.
	 */
	byte playerNames[][];
	/**
	 * Kept in descending order by insertScore; scores[LAST_INDEX] is the bar a new score must pass
	 * to enter a name.
	 */
	int scores[];
	byte currentName[];
	byte cursor, nameLength, charIndex;
	int newScore;
	/**
	 * Screen slot of the cursor after the same +4 and +7 gap offsets that drawNameEntry uses for
	 * the glyphs.
	 */
	int cursorSlot;
	private ImageFrame spriteSheet = null;
	String recordName="GoGoGoRank";

	/**
	 * The font image is listed in items, so the loading screen passes it to canvas.addSprite
	 * before attach takes it with nextSprite. Ranks load here so the table exists before the first
	 * draw.
	 */
	public RankScreen() {
		items = new Vector();
		items.addElement("/font7.png");
		playerNames = new byte[RANK_COUNT][NAME_LENGTH];
		scores = new int[RANK_COUNT];
		currentName = new byte[NAME_LENGTH];
		loadRanks();
	}

	public void attach(MainCanvas canvas) {
		
		this.canvas = canvas;
		this.graphics = this.canvas.graphics;
		spriteSheet = this.canvas.nextSprite();
	}

	public void onTick() {
		if (this.canvas != null) {
			this.canvas.reset();
		}
	}

	public void onKey(int keyCode) {
		// State 0 only leaves to the menu; state 1 passes every key to the name editor.
		switch (state) {
			case 0:
				if (keyCode == MainCanvas.KEY_SOFTKEY2
						|| keyCode == MainCanvas.KEY_CLEAR) {
					returnToMenu();
				}
				break;

			case 1: handleKey(keyCode); break;
		}
	}

	// Moves the cursor over the character grid and edits the entered name
	private void handleKey(int keyCode) {
		
		switch (keyCode) {
			case MainCanvas.KEY_SOFTKEY2: case MainCanvas.KEY_CLEAR:
				insertScore();
				resetInput();
				break;

			// Left and right step through indices 0 to 42 and wrap at both ends.
			case MainCanvas.KEY_LEFT:
			case MainCanvas.KEY_NUM4:
				if (cursor == 0)
					cursor = 42;
				else
					cursor--;
				break;

			case MainCanvas.KEY_RIGHT:
			case MainCanvas.KEY_NUM6:
				cursor++;
				if (cursor > 42)
					cursor = 0;
				break;

			case MainCanvas.KEY_UP:
			case MainCanvas.KEY_NUM2:
				// Rows are uneven: indices 0 to 25 fill slots 0 to 25, 26 to 40 fill slots 30 to
				// 44, and 41 and 42 fill slots 48 and 49. Up and down therefore map rows by hand.
				// For example, up from 2 gives 38 (slot 42, same column), and down from 12 gives
				// 22.
				if (cursor > 40)
					cursor -= 7;
				else if (cursor > 35)
					cursor -= 10;
				else if (cursor > 31)
					cursor = 25;
				else if (cursor > 25)
					cursor -= 6;
				else if (cursor > 9)
					cursor -= 10;
				else if (cursor > 7)
					cursor += 33;
				else if (cursor > 4)
					cursor = 40;
				else
					cursor += 36;
				break;

			case MainCanvas.KEY_DOWN:
			case MainCanvas.KEY_NUM8:
				if (cursor < 16)
					cursor += 10;
				else if (cursor < 20)
					cursor = 25;
				else if (cursor < 26)
					cursor += 6;
				else if (cursor < 31)
					cursor += 10;
				else if (cursor < 34)
					cursor = 40;
				else if (cursor < 36)
					cursor += 7;
				else if (cursor < 41)
					cursor -= 36;
				else
					cursor -= 33;
				break;

			case MainCanvas.KEY_SOFTKEY1:
			case MainCanvas.KEY_FIRE:
			case MainCanvas.KEY_NUM5:
				if (cursor == 41) {
					if (nameLength > 0) {
						currentName[nameLength - 1] = 0;
						nameLength--;
					}
				} else if (cursor == 42) {
					insertScore();
					resetInput();
				} else {
					// Storing cursor + 1 lets 0 mean empty; both draw methods subtract 1 again.
					// Filling the sixth byte submits the name at once.
					currentName[nameLength] = cursor;
					currentName[nameLength]++;
					nameLength++;
					if (nameLength == NAME_LENGTH) {
						insertScore();
						resetInput();
					}
				}
				break;
		}
	}

	public void setScore(int score) {
		newScore = score;
		// Strictly greater is needed: a score equal to the fifth entry goes straight to the table
		// without name entry.
		if (newScore > scores[LAST_INDEX]) {
			nameLength = 0;
			timer = 0;
			cursor = 0;
			state = 1;
		} else {
			timer = 0;
			state = 0;
		}
	}

	public void resetInput() {
		timer = 0;
		state = 0;
	}

	public void returnToMenu() {
		canvas.menuScreen.showMainMenu();
		canvas.screenManager.transitionTo(this, canvas.menuScreen);
	}

	public void onFrame(int keyCode) {
	}

	public void render() {
		switch (state) {
			case 0:
				clearBackground();
				drawRankTable();
				break;

			case 1:
				clearScreen();
				drawNameEntry();
				break;
		}
	}

	private void drawNameEntry() {
		
		int baseX = 0;
		int baseY = 0;
		
		canvas.graphics.setColor(255,255,255);
		canvas.graphics.setFont(canvas.font);
		canvas.graphics.drawString("请输入您的称呼:", centerX - 55, baseY + HEADER_Y, Graphics.LEFT | Graphics.TOP);
		canvas.graphics.drawString("选择", 3, screenHeight - 18, Graphics.LEFT | Graphics.TOP);
		canvas.graphics.drawString("返回", screenWidth - 31, screenHeight - 18, Graphics.LEFT | Graphics.TOP);

		// Indices 0 to 25 are laid out 10 per row from (30, 80) in 12 px steps.
		for (int i = 0; i < 26; i++) {
			
			canvas.drawSpriteClipped(baseX + 30 + (i % 10) * ROW_SPACING,
					baseY + 80 + (i / 10) * ROW_SPACING,SPRITE_SIZE, SPRITE_SIZE,
					0, SPRITE_SIZE * i, 0, spriteSheet);
		}
		
		// Indices 26 to 40 are pushed 4 slots on so they start a new row at slot 30; indices 41
		// and 42 are pushed 7 slots on, to slots 48 and 49.
		for (int i = 26; i < 41; i++) {
			
			canvas.drawSpriteClipped(baseX + 30 + ((i+4) % 10) * ROW_SPACING,
					baseY + 80 + ((i+4) / 10) * ROW_SPACING,SPRITE_SIZE, SPRITE_SIZE,
					0, SPRITE_SIZE * i, 0, spriteSheet);
		}
		
		for (int i = 41; i < 43; i++) {
			
			canvas.drawSpriteClipped(baseX + 30 + ((i+7) % 10) * ROW_SPACING,
					baseY + 80 + ((i+7) / 10) * ROW_SPACING,SPRITE_SIZE, SPRITE_SIZE,
					0, SPRITE_SIZE * i, 0, spriteSheet);
		}

		//绘制光标
		cursorSlot = cursor;
		if (cursorSlot >= 41){
			cursorSlot += 7;
		}
		else if(cursorSlot>=26){
			cursorSlot += 4;
		}
		
		canvas.drawSpriteClipped(baseX + 30 + cursorSlot % 10 * ROW_SPACING,
				baseY + 80 + cursorSlot / 10 * ROW_SPACING,
				SPRITE_SIZE, SPRITE_SIZE,
				0, SPRITE_SIZE * cursor, SPRITE_SIZE, spriteSheet);

		for (int i = 0; i < nameLength; i++) {
			canvas.drawSpriteClipped(baseX + 50 + i * ROW_SPACING, baseY + 60,
					SPRITE_SIZE, SPRITE_SIZE,
					0, SPRITE_SIZE * (currentName[i] - 1),0, spriteSheet);
		}

		// Glyph 43 marks the next input position. Each later position gets a 1 px tall strip of
		// the same glyph at the bottom of its cell.
		canvas.drawSpriteClipped(baseX + 50 + nameLength * ROW_SPACING, baseY + 60,
				SPRITE_SIZE, SPRITE_SIZE,
				0, SPRITE_SIZE * 43,
				0, spriteSheet);

		for (int i = nameLength + 1; i < NAME_LENGTH; i++) {
			canvas.drawSpriteClipped(baseX + 50 + i * ROW_SPACING, baseY + 60 + SPRITE_SIZE - 1,
					SPRITE_SIZE, SPRITE_SIZE - 6,
					0, SPRITE_SIZE * 43, 0, spriteSheet);
		}
	}

	private void drawRankTable() {
		canvas.graphics.setColor(255,255,255);
		canvas.graphics.setFont(canvas.font);
		canvas.graphics.drawString("名次", 15, 40, Graphics.LEFT | Graphics.TOP);
		canvas.graphics.drawString("姓名", 73, 40, Graphics.LEFT | Graphics.TOP);
		canvas.graphics.drawString("成绩", 129, 40, Graphics.LEFT | Graphics.TOP);
		canvas.graphics.drawString("返回", 139, 189, Graphics.LEFT | Graphics.TOP);
		canvas.graphics.drawString("排 行 榜", 63, 15, Graphics.LEFT | Graphics.TOP);
		canvas.graphics.setFont(Font.getDefaultFont());
		
		int left = 25;
		int top = 20;

		// Digit glyphs start at index 26, so rank + 1 + 26 draws the rank numbers 1 to 5.
		for (int rank = 0; rank < RANK_COUNT; rank++) {
			
			canvas.drawSpriteClipped(left + 0 - 3 + SPRITE_SIZE - 4,
					top + HEADER_Y + (rank + 1) * RANK_ROW_HEIGHT,
					SPRITE_SIZE, SPRITE_SIZE,
					0, SPRITE_SIZE * (rank + 1 + 26),0, spriteSheet);

			// Digits are right-aligned in 7 px steps, and each higher digit is drawn only when the
			// score reaches it. So 305 draws 3, 0 and 5 in the last three positions, and a score
			// of 100000 or more shows only its lowest five digits.
			if (scores[rank] > 9999) {
				canvas.drawSpriteClipped(left + SCORE_COLUMN_X - SPRITE_SIZE - SPRITE_SIZE - SPRITE_SIZE + SPRITE_SIZE + 3,
									top + HEADER_Y + (rank + 1) * RANK_ROW_HEIGHT,
									SPRITE_SIZE, SPRITE_SIZE,
									0, (scores[rank] % 100000 / 10000 + 26) * SPRITE_SIZE, 0, spriteSheet);
			}
			if (scores[rank] > 999) {
				canvas.drawSpriteClipped(left + SCORE_COLUMN_X - SPRITE_SIZE - SPRITE_SIZE + SPRITE_SIZE + 3,
									top + HEADER_Y + (rank + 1) * RANK_ROW_HEIGHT,
									SPRITE_SIZE, SPRITE_SIZE,
									0, (scores[rank] % 10000 / 1000 + 26) * SPRITE_SIZE, 0, spriteSheet);
			}
			
			if (scores[rank] > 99) {
				canvas.drawSpriteClipped(left + SCORE_COLUMN_X - SPRITE_SIZE + SPRITE_SIZE + 3,
									top + HEADER_Y + (rank + 1) * RANK_ROW_HEIGHT,
									SPRITE_SIZE, SPRITE_SIZE,
									0, (scores[rank] % 1000 / 100 + 26) * SPRITE_SIZE, 0, spriteSheet);
			}
			if (scores[rank] > 9) {
				canvas.drawSpriteClipped(left + SCORE_COLUMN_X + SPRITE_SIZE + 3,
							top + HEADER_Y + (rank + 1) * RANK_ROW_HEIGHT,
							SPRITE_SIZE, SPRITE_SIZE,
							0, (scores[rank] % 100 / 10 + 26) * SPRITE_SIZE, 0, spriteSheet);
			}

			canvas.drawSpriteClipped(left + SCORE_COLUMN_X + SPRITE_SIZE + 3 + SPRITE_SIZE,
						top + HEADER_Y + (rank + 1) * RANK_ROW_HEIGHT,
						SPRITE_SIZE, SPRITE_SIZE,
						0, (scores[rank] % 10 + 26) * SPRITE_SIZE,0, spriteSheet);

			// A name ends at its first 0 byte or after six characters.
			for (int i = 0; i < NAME_LENGTH && playerNames[rank][i] != 0; i++) {
				canvas.drawSpriteClipped(left + 50 + i * SPRITE_SIZE - 8,
							top + HEADER_Y + (rank + 1) * RANK_ROW_HEIGHT,
							SPRITE_SIZE, SPRITE_SIZE,
							0, (playerNames[rank][i] - 1) * SPRITE_SIZE, 0, spriteSheet);
			}
		}
	}

	private void clearScreen() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	private void clearBackground() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	public void loadRanks() {
		RecordStore store = null;
		byte data[] = null;

		try {
			// createIfNecessary is false, so a missing store throws and reaches the catch, which
			// writes an all-zero table.
			store = RecordStore.openRecordStore(recordName, false);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				resetRanks();
				saveRanks();
				return;
			}
			// Only record 1 is read; saveRanks recreates the store each time, so its single record
			// is the first one added.
			data = store.getRecord(1);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			// An open store could not be deleted and replaced by saveRanks.
			try {
				if (store != null) store.closeRecordStore();
			} catch (RecordStoreException e2) { }
			resetRanks();
			saveRanks();
			return;
		}

		ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
		DataInputStream stream = new DataInputStream(bytesIn);

		try {
			for (int i = 0; i < RANK_COUNT; i++) {
				// Each entry is NAME_LENGTH raw name bytes followed by a 4-byte int: 10 bytes per
				// entry and 50 in all.
				stream.read(playerNames[i], 0, NAME_LENGTH);
				scores[i] = stream.readInt();
			}
		} catch (IOException e) {
			resetRanks();
			saveRanks();
			return;
		}

		bytesIn = null;
		data = null;
		stream = null;
		store = null;
	}

	public void resetRanks() {
		for (int i = LAST_INDEX; i >= 0; i--) {
			// Only the first name byte is cleared; that is enough for drawRankTable, which stops
			// at a 0 byte.
			playerNames[i][0] = 0;
			scores[i] = 0;
		}
	}

	public void saveRanks() {
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bytesOut);

		try {
			for (int i = 0; i < RANK_COUNT; i++) {
				stream.write(playerNames[i], 0, NAME_LENGTH);
				stream.writeInt(scores[i]);
			}
		} catch (IOException e) {
			return;
		}

		byte data[] = bytesOut.toByteArray();

		try {
			// Deleting first leaves the new store with exactly one record; the exception for a
			// store that does not exist yet is ignored.
			RecordStore.deleteRecordStore(recordName);
		} catch (RecordStoreException e) { }

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(recordName, true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			try {
				if (store != null) store.closeRecordStore();
			} catch (RecordStoreException e2) { }
			return;
		}

		data = null;
		stream = null;
		bytesOut = null;
	}

	private void insertScore() {
		for (int i = 0; i < RANK_COUNT; i++) {
			// Inserts at the first entry below newScore + 1 and stores that value. For example,
			// with scores 90, 70, 50, 30, 10 and newScore 60, the entry goes to index 2 as 61, and
			// 10 drops off.
			if (newScore + 1 > scores[i]) {
				// Entries are shifted down from the bottom up so none is overwritten before it is
				// copied; the old fifth entry is lost.
				for (int j = MAX_INDEX; j > i; j--) {
					scores[j] = scores[j - 1];
					for (int k = 0; k < NAME_LENGTH; k++)
						playerNames[j][k] = playerNames[j - 1][k];
				}
				scores[i] = newScore + 1;
				for (int k = 0; k < nameLength; k++)
					playerNames[i][k] = currentName[k];
				// Pads with zeros so bytes from the entry shifted out of this slot do not show
				// after a shorter name.
				for (int k = nameLength; k < NAME_LENGTH; k++)
					playerNames[i][k] = 0;
				saveRanks();
				break;
			}
		}
		resetInput();
	}
	
	public void onPointerPressed(int x, int y){
		
		// The box covers slot columns 0 to 9 and rows 0 to 4 of the grid drawn by drawNameEntry.
		if (x>=30 && x<=149 && y>=80 && y<=139){
			
			// Touch cells are the 12 px slots that drawNameEntry draws from (30, 80). The +4 and +7
			// slot offsets are removed and the result is handled as select: slot 34 gives cursor
			// 30, and slot 48 gives 41, delete. A tap on an empty slot picks the character before it.
			int index = (x-30) /ROW_SPACING + (y-80)/ROW_SPACING * 10;
			// For example, a tap at (60, 104) gives slot 2 + 2 * 10 = 22, which is below 26 and is
			// used as it is.
			if (index >= 26){
				
				if (index >= 26 && index <= 29){
					index = 25;
				}
				else if (index >= 45 && index <= 47){
					
					index = 40;
				}
				else if (index >= 48){
					
					index = index - 4 - 3;
				}
				else{
					
					index = index - 4;
				}
			}
			System.out.println(index);
			cursor = (byte) index;
			handleKey(MainCanvas.KEY_FIRE);
		}
	}
}

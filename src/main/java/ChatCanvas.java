/*
 * Renders a chat side panel in AWT: paint sizes the canvas to a logo image once it has loaded and
 * draws two staggered rows of bevelled dots, while drawList paints a scrolling list whose entries
 * are held in parallel vectors of the shared CHAT object. drawList also reads and writes
 * scrollbar, button and checkbox state on that object as it draws, so the list's controls follow
 * the current selection. The static LoaderThread.skipChecks flag switches drawList between its
 * checked path and a reduced path.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

class ChatCanvas extends Canvas {

	CHAT chat;
	int itemHeight = 40;
	Image dotImage;
	/**
	 * A single space means no item is selected; drawList compares each row's text against this
	 * value.
	 */
	String selectedItem = " ";
	boolean imageLoaded;
	boolean sized;
	int canvasHeight = 0;

	public ChatCanvas(CHAT chatApp) {
		chat = chatApp;
		// Builds one 5x5 bevelled dot from palette entries 36 and 38, reused for every dot that
		// paint draws.
		dotImage = createImage(new MemoryImageSource(5, 5,
				ImageButton.createBevelPixels(5, 5, 2.0, chat.colorValues[36],
						chat.colorValues[38]), 0, 5));
	}

	/**
	 * Calls paint directly instead of the default update, which would clear the background first.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void markDirty() {
		chat.needsRepaint = true;
	}

	public void drawList(Graphics g) {
		boolean skip = LoaderThread.skipChecks;
		// selectionEnabled is 1 when nothing is selected, inverted below when checks run, so the
		// selection checkbox is enabled only while an item is selected.
		int selectionEnabled = selectedItem.equals(" ") ? 1 : 0;
		if (!skip)
			selectionEnabled = (selectionEnabled == 0) ? 1 : 0;
		chat.selectionCheckbox.setEnabled(selectionEnabled != 0);
		int visibleStart = selectionEnabled;
		if (!skip) {
			if (selectionEnabled == 0)
				chat.selectionCheckbox.setState(false);
			visibleStart = chat.scrollbars[1].getValue();
		}
		int yPos = 0;
		int rowHeight = 15;
		// Rows are 15 pixels high, so a scrollbar 100 pixels tall gives 6 visible rows; when every
		// item fits, visibleRows becomes totalItems and the scrollbar is disabled.
		int visibleRows = chat.scrollbars[1].getSize().height / rowHeight;
		int totalItems = chat.listColumns[0].size();
		if (!skip) {
			if (visibleRows < totalItems) {
				chat.scrollbars[1].setMaximum(totalItems);
				chat.scrollbars[1].setVisibleAmount(visibleRows);
				chat.scrollbars[1].setEnabled(true);
			} else {
				visibleRows = totalItems;
				chat.scrollbars[1].setEnabled(false);
			}
		} else
			chat.scrollbars[1].setEnabled(false);
		// Clamps the start so the last page stays full: 10 items and 6 rows give maxStart 4, so a
		// stored value of 7 is reset to 4, and a negative maxStart becomes 0.
		int maxStart = totalItems - visibleRows;
		if (!skip) {
			if (maxStart < visibleStart) {
				visibleStart = ((maxStart < 0) ? 0 : maxStart);
				chat.scrollbars[1].setValue(visibleStart);
			}
		}
		int itemIndex = visibleStart;
		int rowOffset = chat.scrollOffset;
		// hoverY is a pixel offset: 40 / 15 = 2, minus 1, so visible row 1 gets the light fade
		// background; a negative hoverY is left unchanged and matches no row.
		int fadeIndex = chat.hoverY;
		if (!skip) {
			if (fadeIndex >= 0) {
				fadeIndex /= rowHeight;
				fadeIndex--;
			}
		} else
			fadeIndex--;
		Color fadeColor = new Color(0xf0f0f0);
		int noneSelected = 1;
		int alignRight = (chat.rightToLeft) ? 1 : 0;
		int rightEdge = chat.panels[1].getSize().width - 5;
		int rowIndex = 0;
		// when checks are skipped the first row is drawn before the row count is tested
		boolean checkRow = !skip;
		while (true) {
			if (checkRow) {
				if (rowIndex >= visibleRows)
					break;
				checkRow = false;
				continue;
			}
			// Advancing first puts the first baseline at 15, and backgrounds are filled from yPos
			// - 12 for one row height.
			yPos += rowHeight;
			String rowText = ((String) chat.listColumns[0].elementAt(itemIndex));
			Font rowFont = (Font) chat.listColumns[2].elementAt(itemIndex);
			g.setFont(rowFont);
			boolean messagesShown = ((Boolean) chat.listColumns[4].elementAt(itemIndex))
					.booleanValue();
			Color rowColor = (Color) chat.listColumns[1].elementAt(itemIndex);
			boolean rowSelected = rowText.equals(selectedItem);
			int alignFlag = rowSelected ? 1 : 0;
			if (!skip) {
				if (rowSelected) {
					chat.toggleButton.setEnabled(true);
					chat.selectionButton.setEnabled(true);
					noneSelected = 0;
					if (!skip) {
						if (!messagesShown) {
							// The label follows the row's column-4 flag, texts[11] when false and
							// texts[10] when true, and the container is revalidated so the new
							// label is laid out.
							chat.toggleButton.setLabel(chat.texts[11]);
							chat.toggleButton.invalidate();
							chat.containers[19].validate();
						} else {
							chat.toggleButton.setLabel(chat.texts[10]);
							chat.toggleButton.invalidate();
							chat.containers[19].validate();
						}
					} else {
						chat.containers[19].validate();
					}
					Color textColor = rowColor;
					if (!skip) {
						// Light-gray text would not show on the light-gray selection bar, so it is
						// drawn white instead.
						if (rowColor.equals(Color.lightGray))
							textColor = Color.white;
					} else
						textColor = rowColor;
					rowColor = textColor;
					g.setColor(Color.lightGray);
					g.fillRect(3, yPos - 12, rightEdge - 2, rowHeight);
				} else if (rowIndex == fadeIndex) {
					g.setColor(fadeColor);
					g.fillRect(3, yPos - 12, rightEdge - 2, rowHeight);
				}
				g.setColor(rowColor);
				// On the checked path, alignment comes from the right-to-left setting rather than
				// from the selection.
				alignFlag = alignRight;
			}
			int textX = 4;
			if (alignFlag != 0) {
				// Right alignment subtracts the string width from rightEdge, which sits 5 pixels
				// inside the panel width.
				g.drawString(rowText, rightEdge
						- g.getFontMetrics(rowFont).stringWidth(rowText), yPos);
				if (skip)
					g.drawString(rowText, textX, yPos);
			} else {
				g.drawString(rowText, textX, yPos);
			}
			// Rows whose column-4 flag is false get a black line across them, 4 pixels above the
			// baseline.
			if (!messagesShown) {
				g.setColor(Color.black);
				g.drawLine(3, yPos - 4, rightEdge - 2, yPos - 4);
			}
			rowIndex++;
			itemIndex++;
			checkRow = true;
		}
		// The buttons are disabled only when none of the drawn rows matched the selection.
		if (noneSelected != 0) {
			chat.toggleButton.setEnabled(false);
			chat.selectionButton.setEnabled(false);
		}
		chat.statusPanel.checkBlank();
		// When CHAT.toggleChecks is set, the shared flag is flipped, so the next call runs in the
		// other mode.
		if (CHAT.toggleChecks)
			LoaderThread.skipChecks = !skip;
	}

	public void paint(Graphics g) {
		Image logo = chat.logoImage;
		int imgHeight;
		// Image.getHeight returns -1 until the height is known, so sizing to the logo waits for a
		// later paint.
		if (logo != null && imageLoaded == false
				&& (imgHeight = logo.getHeight(chat)) > 0) {
			if (imgHeight > 200)
				imgHeight = 200;
			// The height is capped at 200 and padded by 30, so a 100-pixel logo gives a 145 x 130
			// canvas.
			canvasHeight = imgHeight + 30;
			setSize(145, canvasHeight);
			sized = true;
			imageLoaded = true;
			chat.containers[3].validate();
		} else if (sized == false) {
			setSize(145, 25);
			sized = true;
			canvasHeight = 25;
		}
		if (imageLoaded) {
			int imgX = (145 - chat.logoImage.getWidth(this)) / 2;
			// Centres the logo across 145 pixels and within canvasHeight + 15 vertically: a
			// 100-pixel logo on a 130-pixel canvas gives imgY (145 - 100) / 2 = 22.
			int imgY = (canvasHeight + 15 - chat.logoImage.getHeight(this)) / 2;
			g.drawImage(chat.logoImage, imgX, imgY, this);
		}
		// Draws two staggered rows: 13 dots at x 7 to 127 on y 5, then 12 dots at x 12 to 122 on y
		// 13, offset by half the 10-pixel spacing.
		for (int dotX = 7; dotX < 135; dotX += 10)
			g.drawImage(dotImage, dotX, 5, this);
		for (int dotX2 = 12; dotX2 < 130; dotX2 += 10)
			g.drawImage(dotImage, dotX2, 13, this);
	}
}

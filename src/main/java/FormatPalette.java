/*
 * Draws a 206x22 formatting strip for a chat: a dot showing the current colour, seven colour
 * swatches, and bold and italic toggle boxes, all mirrored when the chat is right-to-left. Mouse
 * presses pick a colour or toggle a style bit in flags. Each press then pushes the result into the
 * owning chat's currentColor, the second text field's colour and font, and formatPrefix. Releases
 * call back into the chat through paletteReleased.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class FormatPalette extends Canvas implements MouseListener
{
	CHAT chat;

	int colors[] = {0x000000, 0xff0000, 0x0000ff, 0x008000, 0xffa500, 0x800080, 0xffc0cb};
	Color palette[] = new Color[7];
	int pickedColor = 0;
	boolean rightToLeft;

	int dotX = 11;
	int boldBtnXOffset = 166;
	int boldX = 172, italicX = 193;
	int colorChooserXOffset = 25;

	/**
	 * Bit 1 is bold and bit 2 is italic, so the value 0 to 3 indexes chat.styleFonts directly.
	 */
	int flags = 0;

	public FormatPalette(CHAT owner)
	{
		chat = owner;
		rightToLeft = chat.rightToLeft;

		if (rightToLeft)
		{
			dotX = 192;
			boldBtnXOffset = 6;
			boldX = 32;
			italicX = 14;
			colorChooserXOffset = 47;
		}
		setSize(206, 22);
		addMouseListener(this);

		// copy the palette into the chat's color codes and build the Color objects
		System.arraycopy(colors, 0, chat.colorCodes, 1, 7);
		for(int pos =0; pos < colors.length; pos++)
			palette[pos] = new Color(colors[pos]);
		// Index 1 matches colors[0], because the copy above starts at slot 1.
		chat.currentColor = 1;
	}

	/**
	 * Paints without the default clear, since paint fills its own background.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		g.setColor(Color.white);
		g.fillRect(5, 2, 201, 16);
		g.setColor(palette[pickedColor]);
		g.fillOval(dotX, 5, 10, 10);
		g.setColor(Color.lightGray);
		g.fillRect(boldBtnXOffset, 3, 19, 14);
		g.fillRect(boldBtnXOffset + 20, 3, 19, 14);
		g.setColor(Color.black);
		g.setFont(chat.styleFonts[1]);
		g.drawString("B", boldX, 15);
		g.setFont(chat.styleFonts[3]);
		g.drawString("I", italicX, 15);
		for(int pos = 0; pos < 7; pos++)
		{
			int color = rightToLeft ? 6 - pos : pos;
			g.setColor(palette[color]);
			g.fillRect(pos * 20 + colorChooserXOffset, 5, 20, 10);
		}
	}

	public void mousePressed(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();
		if(y <= 4 || y >= 16 || x <= 5 || x >= 204)
			return;
		// Each 20-pixel cell from x=5 is one target; for example x=170 gives cell 8, which is the
		// bold box left-to-right after the decrement below.
		int cell = (x - 5) / 20;
		if(rightToLeft)
		{
			if(cell > 8)
				return;
			if(cell == 1)
				flags ^= 1;
			else if(cell == 0)
				flags ^= 2;
			else
			{
				// Cells 2 to 8 map to swatches 6 down to 0, matching the reversed drawing order in
				// paint.
				pickedColor = 8 - cell;
				repaint(dotX, 5, 10, 10);
			}
		}
		else
		{
			if(cell == 0)
				return;
			cell--;
			if (cell == 7)
				flags ^= 1;
			else if(cell  == 8)
				flags ^= 2;
			else
			{
				pickedColor = cell;
				repaint(dotX, 5, 10, 10);
			}
		}
		chat.currentColor = pickedColor+1;

		// show the picked color and style on the second control
		chat.textFields[1].setForeground(chat.textColors[pickedColor + 1]);
		chat.textFields[1].setFont(chat.styleFonts[flags]);

		// One flags digit followed by the tag for the colour; for example bold with swatch 0 gives
		// "1" plus colorTags[1].
		chat.formatPrefix = String.valueOf(flags) + String.valueOf(chat.colorTags[pickedColor + 1]);
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
		chat.paletteReleased();
	}

}

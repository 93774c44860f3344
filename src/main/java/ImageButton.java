/*
 * Implements an AWT button that paints a precomputed shaded ellipse behind a centred label. It
 * fires an ActionEvent carrying the label when a left press is released over it. updateImages
 * rebuilds three images (normal, pressed and hover) from createBevelPixels, but only when the size
 * or background has changed. processMouseEvent swaps which image paint shows. pressOffset both
 * records that a press is in progress and shifts the label by one pixel while it lasts.
 */
import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;

// custom button drawn with shaded bevel images
class ImageButton extends Component
{
	Image displayImage;
	Image normalImage;
	Image pressedImage;
	Image hoverImage;
	protected ActionListener actionListener;
	String label;
	protected Color lastBackground = Color.lightGray;
	protected Color textColor = Color.black;
	int pressOffset = 0;
	int lastHeight = 0, lastWidth = 0;

	/**
	 * Highlight tints the normal image, and shadow tints the pressed and hover images.
	 */
	int shadowColor;
	int highlightColor;

	/**
	 * Divides the asin input in createBevelPixels; a larger value narrows the shading range, so
	 * pressedScale 2.0 shades more evenly than 1.3.
	 */
	double hoverScale   = 1.3;
	double normalScale = 1.3;
	double pressedScale = 2.0;

	/**
	 * Zero means getPreferredSize derives this dimension from the label.
	 */
	int prefWidth = 0;
	int prefHeight = 0;

	// label - string to display
	// highlight - rgb of highlight color (ie, 0xffffff is white, 0xff0000 is red)
	// shadow - rgb of shadow color (ie, 0 is black, 0x0000ff is blue)
	public ImageButton (String label, int highlight, int shadow)
	{
		this.label = label;
		shadowColor = shadow;
		highlightColor = highlight;
		enableEvents (AWTEvent.MOUSE_EVENT_MASK);
	}

	void updateImages()
	{
		int width = getSize ().width;
		int height = getSize ().height;

		Color back = getBackground();

		// if things have not changed, just return
		if (width == lastWidth && height == lastHeight && back.equals(lastBackground))
			return;

		// create bevel images
		int backRGBA = back.getRGB();

		// use a solid background color if label is "+" or "-"
		if (label.trim().equals("+") || label.trim().equals("-"))
		{
			// Only the normal image is a flat fill here; the pressed and hover images below stay
			// bevelled.
			int size = width * height;
			int pixels[] = new int[size];
			for (int pos = 0; pos < size; pos++)
				pixels[pos] = backRGBA;
			normalImage = createImage(new MemoryImageSource(width, height, pixels, 0, width));
			displayImage = normalImage;
		}
		else
		{
			normalImage = createImage(new MemoryImageSource(width, height,
				createBevelPixels(width, height, normalScale, backRGBA, highlightColor), 0, width));
			displayImage = normalImage;
		}
		pressedImage = createImage(new MemoryImageSource(width, height,
			createBevelPixels(width, height, pressedScale, backRGBA, shadowColor), 0, width));
		hoverImage = createImage(new MemoryImageSource(width, height,
			createBevelPixels(width, height, hoverScale, backRGBA, shadowColor), 0, width));

		// Recorded so the next paint skips rebuilding; processMouseEvent and paint also use these
		// as the button bounds.
		lastWidth = width;
		lastHeight = height;
		lastBackground = back;
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(40, 20);
	}

	public void setPreferredDimensions (int width, int height)
	{
		prefWidth = width;
		prefHeight = height;
	}

	public Dimension getPreferredSize()
	{
		Font font =getFont();
		if (font != null)
		{
			FontMetrics fontMetrics = getFontMetrics(font);
			// Unless fixed by setPreferredDimensions, the size is twice the text size with width
			// capped at 145; for example a 90-pixel label asks for 145, not 180.
			int width = prefWidth == 0 ? fontMetrics.stringWidth(label) << 1 : prefWidth;
			int height = prefHeight == 0 ? fontMetrics.getHeight() << 1 : prefHeight;
			if (width > 145) width = 145;
			return new Dimension(width, height);
		}
		else
			return new Dimension(40, 20);
	}

	public void processMouseEvent(MouseEvent evt)
	{
		switch (evt.getID())
		{
		case MouseEvent.MOUSE_PRESSED:
			// Uses equality, not a bit test, so a press with any modifier key held is ignored.
			if (evt.getModifiers() == MouseEvent.BUTTON1_MASK)
			{
				displayImage = pressedImage;
				pressOffset = 1;
				update(getGraphics());
			}
			break;

		case MouseEvent.MOUSE_RELEASED:
			// Ends the press that a plain left press began, whatever keys are held now.
			if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) == 0 || pressOffset == 0)
				break;
			pressOffset = 0;
			// A release outside the bounds fires no action and just restores the normal look.
			if (evt.getX() < 0 || evt.getX() > lastWidth || evt.getY() < 0 || evt.getY() > lastHeight)
			{
				displayImage = normalImage;
				if (getGraphics() != null)
					update(getGraphics());
			}
			else
			{
				displayImage = hoverImage;
				update(getGraphics());
				if (actionListener != null)
					actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, label));
				// getGraphics returns null when the component is not displayable; in that case the
				// image is reset so the next paint shows normal.
				if (getGraphics() != null)
					update(getGraphics());
				else
					displayImage = normalImage;
			}
			break;

		case MouseEvent.MOUSE_ENTERED:
			// Re-entering during a drag restores the pressed look.
			if (pressOffset == 0)
				displayImage = hoverImage;
			else
				displayImage = pressedImage;
			update(getGraphics());
			break;

		case MouseEvent.MOUSE_EXITED:
			if (pressOffset != 0)
				break;
			displayImage = normalImage;
			if (getGraphics() != null)
				update(getGraphics());
			break;
		}
		// Passes the event on to any registered mouse listeners.
		super.processMouseEvent(evt);
	}

	public void addActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.add(actionListener, l);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void paint (Graphics g)
	{
		updateImages();
		Font saveFont = getFont();
		g.drawImage(displayImage, 0, 0, null);
		g.setFont(saveFont);
		g.setColor(getForeground());
		// Centres the label horizontally; for example width 80 and text 30 gives x=25, or 26 while
		// pressed.
		g.drawString(label, 
			((lastWidth - getFontMetrics(saveFont).stringWidth(label)) >> 1) + pressOffset, (lastHeight >> 1) +
			getFontMetrics(saveFont).getDescent() + pressOffset);
	}

	static int[] createBevelPixels(int w, int h, double s, int backRGBA, int lineRGB)
	{
		// Renders at twice the size and averages down, so hw2 and hh2 equal w and h and the output
		// is w by h; a 40x20 button uses an 80x40 scratch.
		int w2 = w << 1;
		int h2 = h << 1;
		int hw2 = w2 >> 1;
		int hh2 = h2 >> 1;
		int pixScratch[] = new int[w2 * h2];
		int retPix[] = new int[hw2 * hh2];
		double r = h2 / (double)w2;
		double columnShade[] = new double[w2];
		double rowShade[] = new double[h2];
		double dw2 = w2 * s;
		double dh2 = h2 * s;
		double beta = Math.PI / 8, alpha;

		for(int x = 0; x < w2 ; x++)
			columnShade[x] = Math.cos(2 * Math.asin(((x - hw2) / dw2)) - beta);
		for(int y = 0; y < h2; y++)
			rowShade[y] = Math.cos(2 * Math.asin(((y - hh2) / dh2)) - beta);

		for(int pos = 0, size = w2 * h2; pos < size; pos++) pixScratch[pos] = 0xff000000 | backRGBA;
		for(int x = 0, xlen = 0, pg = 0; x < w2; x++)
		{
			alpha = columnShade[w2 - x - 1];

			// Half-height of an ellipse filling the scratch: at x=w it equals h, and at the ends
			// it is 0.
			xlen = (int)(r * Math.sqrt(x * (w2 - x)));
			// Starts at row h-1, column x, since hw2*(h2-2) equals w2*(h-1).
			pg = x + hw2 * (h2 - 2);

			for(int len = 0; len < xlen; len++)
			{
				 // Writes downward from the centre row. The rowShade index hh2 - len stays in
				 // range because len < xlen <= hh2.
				 pixScratch[pg + (len + 1) * w2] =  shadeColor(alpha, rowShade[hh2 - len], lineRGB);// bottom
				 pixScratch[pg - len * w2] =  shadeColor(alpha, rowShade[hh2 + len], lineRGB);//top
			}
		}

		// Antialias
		for(int y = 0, r0 = 0, r1 = 0 ; y < h2; y+=2)
		{
			r0 = y * w2;
			r1 = r0 + w2;
			int pixr2 = hw2 * y;
			for(int x = 0, P0 = 0, P1 = 0, P2 = 0, P3 = 0; x < w2; x+=2)
			{
				P0 = pixScratch[x + r0];
				P1 = pixScratch[x + r0 + 1];
				P2 = pixScratch[x + r1];
				P3 = pixScratch[x + r1 + 1];
				int result = 0xff000000;
				for(int i = 0, M = 0x000000ff; i < 3; i++, M <<= 8)
					result |= ((P0 & M) + (P1 & M) + (P2 & M) + (P3 & M)) >> 2 & M;
				// For even x and y this is row y/2, column x/2 of the output.
				retPix[(pixr2 + x) >> 1] = result;
			}
		}

		return retPix;
	}

	static int shadeColor(double bright, double falloff, int color)
	{
		int ret = 0xff000000;
		for(int i = 0; i < 3; i++)
		{
			// Scales blue, green and red in turn by bright times falloff, truncating the result,
			// with alpha forced opaque.
			ret |= (int)(((color >> (i << 3)) & 0xff) * bright * falloff) << (i << 3);
		}
		return ret;
	}

}

/*
 * Draws one fixed-size chat widget whose look is chosen by the integer mode passed to the
 * constructor. The constructor sizes an off-screen buffer and the canvas for that mode, then
 * renderBuffer prepares the images once. buildGradientImages fills images[1] and images[2] with
 * two shaded versions of a palette colour. For most modes, paint shows images[2] when selected is
 * set and images[1] otherwise, and drawContent then overlays text or shapes. Modes 3 and 8 paint
 * the prepared buffer in images[0] instead, while modes 1 and 10 draw directly from state held on
 * chat; a mode-3 instance also publishes a 50-pixel tile in chat.tileImage and chat.tileWidth,
 * which mode 10 repeats across its width.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

class ChatIconCanvas extends Canvas {
    /**
     * Width used for mode 2, both for the off-screen buffer and for the gradient images built from
     * it.
     */
    int fixedWidth;
    /**
     * Mode 11 copies chat's bounds here and mode 7 the label width plus 20, while paint in mode 10
     * reuses the field as a tile count, so its meaning depends on the mode.
     */
    int width;
    int height;

    /**
     * Modes missing from the switch (1 and 10) get no buffer, leaving images[0] and bufferGraphics
     * null; their paint branches never read them.
     */
    public ChatIconCanvas(int mode, CHAT chat) {
        this.textColor = Color.black;
        this.labelFont = new Font("Dialog", Font.BOLD, 12);
        this.images = new Image[3];
        this.drewSelected = false;
        this.rendered = false;
        this.fixedWidth = 145;
        this.mode = mode;
        this.chat = chat;
        switch (this.mode) {
          case 5:
          case 6:
              this.initBuffer(23, 23);
              this.setSize(23, 23);
              break;
          case 9:
          case 4:
              this.initBuffer(45, 23);
              this.setSize(45, 23);
              break;
          // Mode 11 takes the full size of chat as it is at construction time, so a later resize
          // of chat is not followed by this canvas.
          case 11:
              this.label = chat.texts[36];
              this.width = chat.getBounds().width;
              this.height = chat.getBounds().height;
              this.initBuffer(this.width, this.height);
              this.setSize(this.width, this.height);
              break;
          case 3:
              this.initBuffer(50, 5);
              this.setSize(50, 5);
              break;
          case 7:
              this.label = chat.texts[29];
              // The label is measured with chat's current graphics font, and the extra 20 gives 10
              // pixels on each side, matching the x of 10 that drawContent uses for it.
              this.width = chat.getGraphics().getFontMetrics().stringWidth(this.label) + 20;
              this.initBuffer(this.width, 23);
              this.setSize(this.width, 23);
              break;
          case 2:
              this.initBuffer(this.fixedWidth, 30);
              this.setSize(this.fixedWidth, 30);
              break;
          case 8:
              this.initBuffer(288, 56);
              this.setSize(288, 56);
              break;
        }
        // Must run after initBuffer, because the mode 3 and mode 8 branches draw through
        // bufferGraphics.
        this.renderBuffer();
    }

    public void paint(Graphics graphics) {
        switch (this.mode) {
          case 3:
          case 8:
              graphics.drawImage(this.images[0], 0, 0, null);
              break;
          case 1:
              this.chat.drawArea(6, 0, "", graphics);
              break;
          case 10:
              // One more tile than the number of whole tiles that fit, so the last partial tile
              // reaches the edge; for example, width 120 and tileWidth 50 give 3 tiles covering 0
              // to 150. The divisor chat.tileWidth is set to 50 by the mode 3 branch of
              // renderBuffer.
              this.width = 1 + this.getSize().width / this.chat.tileWidth;
              for (int i = 0; i < this.width; i++)
                  graphics.drawImage(this.chat.tileImage, this.chat.tileWidth * i, 0, null);
              // The OR sets the top byte, but Color(int) ignores those bits and treats the value
              // as opaque RGB.
              graphics.setColor(new Color(this.chat.colorValues[37] | ~0xffffff));
              graphics.drawString(this.chat.texts[35], 10, 15);
              break;
          default:
              // drewSelected records that the selected image has been shown at least once; nothing
              // here resets it.
              if (this.selected) {
                  this.drewSelected = true;
                  graphics.drawImage(this.images[2], 0, 0, null);
              } else
                  graphics.drawImage(this.images[1], 0, 0, null);
              this.drawContent(graphics);
              break;
        }
    }

    /**
     * Overlays on the background drawn by paint; mode 5 and any mode not listed draw nothing.
     */
    public void drawContent(Graphics graphics) {
        switch (this.mode) {
          case 5:
              break;
          case 9:
              graphics.setColor(this.chat.colors[37]);
              graphics.drawString(this.chat.texts[16], 13, 16);
              break;
          case 6:
              graphics.setColor(this.chat.colors[37]);
              graphics.setFont(new Font("SansSerif", Font.PLAIN, 15));
              graphics.drawString(this.chat.iconText, 7, 16);
              break;
          case 4: {
              // Of the six points, fillPolygon uses the first five, whose last repeats the first,
              // giving a closed quadrilateral. drawPolyline uses all six, so its outline ends with
              // the diagonal from (5,2) to (23,19), and the first drawLine adds the other
              // diagonal.
              int[] xs = { 5, 26, 23, 2, 5, 23 };
              int[] ys = { 2, 8, 19, 14, 2, 19 };
              graphics.setColor(Color.white);
              graphics.fillPolygon(xs, ys, 5);
              // Makes the outline overwrite pixels rather than XOR them, whatever mode the
              // Graphics arrived in.
              graphics.setPaintMode();
              graphics.setColor(new Color(this.chat.colorValues[37]));
              graphics.drawPolyline(xs, ys, 6);
              graphics.drawLine(2, 14, 26, 8);
              // Three short horizontal strokes from x 32 to 40, six pixels apart, to the right of
              // the shape.
              graphics.drawLine(32, 18, 40, 18);
              graphics.drawLine(32, 12, 40, 12);
              graphics.drawLine(32, 6, 40, 6);
              break;
          }
          case 7:
              graphics.setFont(new Font("SansSerif", Font.BOLD, 15));
              graphics.setColor(this.textColor);
              graphics.drawString(this.label, 10, 15);
              break;
          case 11:
              graphics.setFont(this.chat.styleFonts[0]);
              graphics.setColor(new Color(this.chat.colorValues[37]));
              // Centres the label horizontally: with width 200 and a label 80 pixels wide, x is
              // 60. The baseline sits 4 pixels below the vertical middle.
              graphics.drawString(this.label, (this.width
                                        - graphics.getFontMetrics().stringWidth(this.label)) / 2,
                           this.height / 2 + 4);
              break;
          case 2:
              graphics.setColor(new Color(0xcccccc));
              graphics.setFont(new Font("Dialog", Font.BOLD, 20));
              graphics.drawString(this.chat.texts[30], 15, 18);
              graphics.setColor(Color.white);
              graphics.setFont(new Font("Dialog", Font.BOLD, 16));
              graphics.drawString(this.chat.texts[31], 45, 25);
              break;
        }
    }

    /**
     * Creates the buffer through chat rather than this canvas and keeps its Graphics for
     * renderBuffer; a second call replaces both.
     */
    void initBuffer(int bufferWidth, int bufferHeight) {
        this.images[0] = this.chat.createImage(bufferWidth, bufferHeight);
        this.bufferGraphics = this.images[0].getGraphics();
    }

    // Prepares the off-screen images for the current mode; runs only once.
    public void renderBuffer() {
        // rendered is set on the first call and never cleared, so later calls do nothing and the
        // images built for the mode stay fixed.
        if (!this.rendered) {
            this.rendered = true;
            switch (this.mode) {
              case 5:
              case 6:
                  // Every call passes colour index 2, the palette entry built from
                  // chat.colorValues[38].
                  this.buildGradientImages(this.images[0], 2, 23, 23);
                  break;
              case 9:
              case 4:
                  this.buildGradientImages(this.images[0], 2, 45, 25);
                  break;
              case 11:
                  this.buildGradientImages(this.images[0], 2, this.width, this.height);
                  break;
              case 3:
                  this.width += 20;
                  // Mode 3 builds a 1 by 5 gradient strip and then replaces images[0] with a fresh
                  // 50 by 5 image. It stamps the strip at every x from 0 to 49, giving a band
                  // shaded only from top to bottom.
                  this.bufferGraphics.setColor(new Color(2, 2, 2));
                  this.bufferGraphics.fillRect(0, 0, 1, 5);
                  this.buildGradientImages(this.images[0], 2, 1, 5);
                  this.images[0] = this.chat.createImage(50, 5);
                  // The band is copied into chat.tileImage and its width published as
                  // chat.tileWidth for mode 10's paint; tileGraphics keeps the Graphics of that
                  // tile.
                  this.chat.tileImage = this.chat.createImage(50, 5);
                  this.bufferGraphics = this.images[0].getGraphics();
                  for (int x = 0; x < 50; x++)
                      this.bufferGraphics.drawImage(this.images[1], x, 0, null);
                  this.tileGraphics = this.chat.tileImage.getGraphics();
                  this.tileGraphics.drawImage(this.images[0], 0, 0, null);
                  this.chat.tileWidth = 50;
                  break;
              case 2:
                  this.buildGradientImages(this.images[0], 2, this.fixedWidth,
                                           30);
                  break;
              case 8: {
                  this.bufferGraphics.setColor(this.chat.mainPanel.getBackground());
                  this.bufferGraphics.fillRect(0, 0, 288, 56);
                  this.bufferGraphics.setColor(Color.white);
                  this.bufferGraphics.fillRect(60, 25, 168, 26);
                  this.bufferGraphics.setColor(this.chat.colors[37]);
                  this.bufferGraphics.drawRect(120, 0, 24, 22);
                  this.bufferGraphics.drawRect(144, 0, 24, 22);
                  this.bufferGraphics.drawString(this.chat.texts[32], 175, 18);
                  this.bufferGraphics.setFont(this.chat.styleFonts[1]);
                  this.bufferGraphics.drawString("B", 130, 17);
                  this.bufferGraphics.setFont(this.chat.styleFonts[2]);
                  this.bufferGraphics.drawString("I", 154, 17);
                  int row = 0;
                  int column = 0;
                  // Two rows of seven swatches use chat.colors[column + row * 7], that is entries
                  // 0 to 13, each 20 by 10 on a 24 by 14 pitch; for row 1 and column 2 the swatch
                  // is colors[9] at (110, 40).
                  while (row < 2) {
                      while (column < 7) {
                          this.bufferGraphics
                              .setColor(this.chat.colors[column + row * 7]);
                          this.bufferGraphics.fillRect(62 + column * 24,
                                                       26 + row * 14, 20, 10);
                          column++;
                      }
                      column = 0;
                      row++;
                  }
                  break;
              }
            }
        }
    }

    // Builds the shaded images images[1] and images[2] in the palette colour chosen by colorIndex.
    public void buildGradientImages(Image image, int colorIndex, int imageWidth, int imageHeight) {
        // Rows 1 and 2 of pixels hold the data for images[1] and images[2] respectively.
        int[][] pixels = new int[3][imageWidth * imageHeight];
        double[] columnShade = new double[imageWidth];
        double[] rowShade = new double[imageHeight];
        // ARGB palette; the two entries taken from chat.colorValues get their top byte forced on,
        // so the resulting pixels are opaque.
        int[] palette = { 0xffffffff, 0xffffff00, 0xff000000 | this.chat.colorValues[38], 0xffcccccc,
                          0xffff0000, 0xff000000 | this.chat.colorValues[37], 0xff00ffff, 0xffffd700 };
        double angle = Math.PI / 8;
        // Level 2 divides the pixel offset by twice the size, which halves the range of the asin
        // argument and gives flatter shading than level 1.
        for (int level = 1; level < 3; level++) {
            double scaledHeight = level * imageHeight;
            double scaledWidth = level * imageWidth;
            for (int x = 0; x < imageWidth; x++)
                columnShade[x] = Math.cos(Math.asin((x - imageWidth / 2) / scaledWidth) + angle);
            for (int y = 0; y < imageHeight; y++)
                rowShade[y] = Math.cos(Math.asin((y - imageHeight / 2) / scaledHeight) + angle);
            for (int y = 0; y < imageHeight; y++) {
                for (int x = 0; x < imageWidth; x++) {
                    int rgb = palette[colorIndex];
                    // Starts each pixel with only its top byte set; the loop then ORs in the three
                    // colour bytes.
                    pixels[level][x + imageWidth * y] = 0xff000000;
                    // channel << 3 gives shifts of 0, 8 and 16. Each byte of the palette colour is
                    // multiplied by the row and column factors, truncated to int and put back at
                    // the same shift.
                    for (int channel = 0; channel < 3; channel++)
                        pixels[level][x + imageWidth * y] |=
                            (int) (((rgb >> (channel << 3)) & 0xff) * rowShade[y] * columnShade[x])
                                << (channel << 3);
                }
            }
            // The source reads the array from offset 0 with a scan width of imageWidth, matching
            // the row-major index x + imageWidth * y used above.
            this.images[level] = this.createImage(new MemoryImageSource(imageWidth,
                                                                        imageHeight,
                                                                        pixels[level],
                                                                        0,
                                                                        imageWidth));
            // Clears this level's array once the image has been made from it.
            pixels[level] = null;
        }
        pixels[0] = null;
    }

    CHAT chat;
    Color textColor;
    Font labelFont;
    String label;
    Graphics bufferGraphics;
    Graphics tileGraphics;
    /**
     * images[0] is the off-screen buffer; images[1] and images[2] are the unselected and selected
     * backgrounds.
     */
    Image[] images;
    int mode;
    boolean drewSelected;
    /**
     * When true, paint uses images[2] as the background and sets drewSelected.
     */
    boolean selected;
    boolean rendered;
}

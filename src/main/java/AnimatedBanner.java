/*
 * Draws a banner bar: a 200-pixel background tile of randomly styled letters repeated across the
 * width, an optional icon, a text line that slides down into place, and a two-part button at the
 * right edge. The constructor starts a thread whose run first calls initialize, which measures the
 * button and builds the tile. run then waits for the applet, loads the icon and animates the text
 * through an offscreen image, which it discards afterwards. paintScroll draws every frame, both
 * for that animation and for paint. The mouse handlers keep hoverState and raised, which
 * paintScroll reads to draw the button, and a release on the second part opens the applet's info
 * dialog.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Random;

class AnimatedBanner extends Canvas implements Runnable, MouseListener, MouseMotionListener {
    CHAT chat;
    Random random = new Random();
    String[] fontNames = {"Serif", "SansSerif", "Monospaced", "SansSerif"};
    Image tileImage;
    Image iconImage;
    Image offscreen;
    char[] letters = new char[52];  // A-Z a-z
    Thread animator;
    String text = "";
    /**
     * textY starts above the bar, and run lowers the text one pixel per step until it reaches
     * baseline, which buildTile sets.
     */
    int textY = -5;
    int textX = 0;
    int iconY = 0;
    boolean showIcon = false;
    Font textFont;
    Color textColor = Color.white;
    int fontSize = 18;
    int fontStyle = 3;
    int baseline;
    String fontName = "Serif";
    int barHeight = 30;
    String helpLabel = "Help";
    String label;
    Font defaultFont;
    int helpWidth = 0;
    int labelWidth = 0;
    int buttonHeight = 0;
    int buttonX = 0;
    int buttonY = 0;
    int buttonWidth = 0;
    int labelOffset = 0;
    boolean raised = true;
    /**
     * hoverState is 0 outside the button, 1 over the first part (helpLabel) and 2 over the second
     * part (label). Only mouseMoved and mouseExited change it.
     */
    int hoverState;

    public AnimatedBanner(CHAT appRef) {
        chat = appRef;
        // The thread starts before setSize runs, so the rest of the setup happens in run on this
        // thread, not in the constructor.
        animator = new Thread(this, "--");
        animator.start();
        setSize(0, appRef.bannerHeight);
    }

    void initialize() {
        label = chat.texts[14];
        addMouseListener(this);
        addMouseMotionListener(this);
        Graphics chatGraphics = chat.getGraphics();
        defaultFont = chatGraphics.getFont();
        FontMetrics metrics = chatGraphics.getFontMetrics();
        chatGraphics.dispose();
        helpWidth = metrics.stringWidth(helpLabel);
        labelWidth = metrics.stringWidth(label);
        // Each part gets 10 pixels of padding: the first spans helpWidth + 10 and the second
        // labelWidth + 10. mouseMoved and paintScroll use the same split.
        buttonWidth = helpWidth + 20 + labelWidth;
        buttonHeight = metrics.getHeight() + 4;
        // labelOffset lifts the button text above the button's bottom edge by the font's largest
        // descent plus 3 pixels.
        labelOffset = metrics.getMaxDescent() + 3;
        int index = 0;
        char upper = 'A';
        // '[' follows 'Z' and '{' follows 'z', so the two loops fill exactly 26 + 26 = 52 letters.
        while (upper < '[') {
            letters[index] = upper;
            ++upper;
            ++index;
        }
        char lower = 'a';
        while (lower < '{') {
            letters[index] = lower;
            ++lower;
            ++index;
        }
        fontSize = chat.bannerFontSize;
        fontStyle = chat.bannerFontStyle;
        String name = chat.bannerFontName;
        textColor = new Color(chat.bannerColor);
        text = chat.bannerText;
        barHeight = chat.bannerHeight;
        if (name == null) {
            fontName = "";
        } else {
            fontName = name;
        }
        textFont = new Font(fontName, fontStyle, fontSize);
        // A height below 1 is raised to 1 and the banner is hidden, so buildTile still gets a
        // positive tile height.
        if (barHeight < 1) {
            barHeight = 1;
            setVisible(false);
        }
        buildTile();
    }

    public void run() {
        try {
            initialize();
            int tries = 0;
            // wait up to about ten seconds for the applet to get ready
            while (!chat.ready) {
                Thread.sleep(250L);
                if (tries++ >= 40) break;
            }
            String iconName = chat.imageFiles[6];
            if (iconName != null) {
                MediaTracker tracker = new MediaTracker(chat);
                iconImage = chat.getImage(chat.getCodeBase(), iconName);
                tracker.addImage(iconImage, 0);
                tracker.waitForID(0);
                if (iconImage != null) {
                    textX = iconImage.getWidth(chat);
                    if (textX > 0) {
                        // Subtraction binds tighter than the shift, so this centres the icon
                        // vertically: a bar of 30 and an icon 16 high give iconY 7.
                        iconY = barHeight - iconImage.getHeight(chat) >> 1;
                        // The icon is drawn at x = 15, so a 16-pixel icon on a 30-pixel bar puts
                        // the text at 46, which is 15 pixels past the icon.
                        textX += barHeight;
                        showIcon = true;
                    } else {
                        textX = 15;
                    }
                }
            }
            int width = 0;
            // This polls every 200 ms until the applet reports a nonzero width, which the
            // offscreen image needs.
            while (width == 0) {
                width = chat.getSize().width;
                Thread.sleep(200L);
            }
            offscreen = chat.createImage(width, barHeight);
            Graphics graphics = offscreen.getGraphics();
            int delay = 1000;
            // slide the text down until it reaches its baseline
            while (text != null && textY < baseline) {
                Thread.sleep(delay);
                delay = 200;
                textY++;
                paintScroll(graphics, width);
                repaint();
            }
            graphics.dispose();
            offscreen.flush();
            // With offscreen cleared, paint falls back to calling paintScroll directly on the
            // screen.
            offscreen = null;
        } catch (Exception exc) {
        }
    }

    /**
     * paintScroll also recomputes buttonX and buttonY from width, so mouseMoved hit-tests against
     * the size of the last paint.
     */
    void paintScroll(Graphics g, int width) {
        if (tileImage == null) return;
        for (int tileX = 0; tileX < width; tileX += 200) {
            g.drawImage(tileImage, tileX, 0, this);
        }
        if (showIcon) {
            g.drawImage(iconImage, 15, iconY, this);
        }
        g.setColor(textColor);
        g.setFont(textFont);
        if (text != null) {
            g.drawString(text, textX, textY);
        }
        // The second part's text is right-aligned 10 pixels from the edge, while the button frame
        // starts 5 pixels in from it.
        int labelX = width - labelWidth - 10;
        buttonX = width - buttonWidth - 5;
        buttonY = barHeight - 5 - buttonHeight;
        g.setColor(chat.colors[38]);
        int helpShift = 0;
        int labelShift = 0;
        // Only the hovered part gets a frame. While pressed (raised false), the frame is sunken
        // and that part's text moves one pixel right and down.
        if (hoverState == 1) {
            g.draw3DRect(buttonX, buttonY, helpWidth + 10, buttonHeight, raised);
            if (!raised) {
                helpShift = 1;
            }
        } else if (hoverState == 2) {
            g.draw3DRect(buttonX + helpWidth + 10, buttonY, labelWidth + 10, buttonHeight, raised);
            if (!raised) {
                labelShift = 1;
            }
        }
        g.setFont(defaultFont);
        g.setColor(chat.colors[37]);
        g.drawString(helpLabel, buttonX + 5 + helpShift, buttonY - labelOffset + buttonHeight + helpShift);
        g.drawString(label, labelX + labelShift, buttonY - labelOffset + buttonHeight + labelShift);
    }

    // background tile of 52 letters in random fonts and XOR colors
    void buildTile() {
        int tileWidth = 200, tileHeight = barHeight;
        tileImage = chat.createImage(tileWidth, tileHeight);
        Graphics graphics = tileImage.getGraphics();
        FontMetrics metrics = graphics.getFontMetrics(textFont);
        // baseline centres the font vertically: a bar of 30 with font height 22, descent 5 and
        // leading 0 gives 30 - 4 - 5 - 0 = 21.
        baseline = barHeight - ((barHeight - metrics.getHeight()) / 2) - metrics.getDescent() - metrics.getLeading();
        for (int index = 0; index < 52; index++) {
            int bits = random.nextInt();
            String letter = new String(letters, index, 1);
            // One random int drives each letter: bits 0-1 pick one of the four names, bits 2-3 the
            // style from 0 to 3, and bits 4-8 a size from 10 to 41.
            Font font = new Font(fontNames[bits & 3], (bits >> 2) & 3, ((bits >> 4) & 31) + 10);
            graphics.setFont(font);
            // Each XOR colour component takes five bits, so it ranges from 0 to 31.
            graphics.setXORMode(new Color((bits >> 9) & 31, (bits >> 14) & 31, (bits >> 19) & 31));
            FontMetrics letterMetrics = graphics.getFontMetrics(font);
            int halfHeight = letterMetrics.getHeight() >> 1;
            int halfWidth = letterMetrics.stringWidth(letter) >> 1;
            // x runs from -halfWidth up to the tile width and y up to tileHeight + halfHeight, so
            // letters can be clipped at the tile's edges.
            graphics.drawString(letter, (int) (random.nextFloat() * (tileWidth + halfWidth)) - halfWidth, (int) (random.nextFloat() * (tileHeight + halfHeight)));
        }
        graphics.dispose();
    }

    /**
     * Overriding update skips the default background clear before paint.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        if (offscreen != null) {
            g.drawImage(offscreen, 0, 0, this);
        } else {
            paintScroll(g, getSize().width);
        }
    }

    public void mousePressed(MouseEvent event) {
        if (hoverState != 0) {
            raised = false;
            repaint(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
        }
    }

    public void mouseReleased(MouseEvent event) {
        if (hoverState != 0) {
            raised = true;
            repaint(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
        }
        // Only the second part opens a dialog. It is placed at the applet's horizontal middle and
        // a third of the way down, then shown and sized 200 by 135.
        if (hoverState == 2) {
            chat.infoDialog.setLocation(chat.getLocationOnScreen().x + (chat.getBounds().width >> 1),
                    chat.getLocationOnScreen().y + chat.getBounds().height / 3);
            chat.infoDialog.show();
            chat.infoDialog.setSize(200, 135);
        }
    }

    public void mouseClicked(MouseEvent event) {}

    public void mouseEntered(MouseEvent event) {}

    /**
     * Leaving the canvas restores the raised look, so a press that is dragged out does not stay
     * sunken.
     */
    public void mouseExited(MouseEvent event) {
        raised = true;
        if (hoverState != 0) {
            hoverState = 0;
            repaint(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
        }
    }

    public void mouseDragged(MouseEvent event) {}

    public void mouseMoved(MouseEvent event) {
        int y = event.getY();
        int x = event.getX();
        int previous = hoverState;
        // The bounds are strict, so the button's edge pixels count as outside. The split at
        // buttonX + helpWidth + 10 matches the width of the first part's frame.
        if (x > buttonX && x < buttonX + buttonWidth && y > buttonY && y < buttonY + buttonHeight) {
            if (x < buttonX + helpWidth + 10) {
                hoverState = 1;
            } else {
                hoverState = 2;
            }
        } else {
            hoverState = 0;
        }
        if (previous != hoverState) {
            repaint(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
        }
    }
}

/*
 * Shows a row of selectable page icons cut from an icon sheet, 21 pixels per slot, with slot 0 a
 * plain coloured square. The constructor starts a loader thread. Its run waits for the applet,
 * calls buildStrip to make the icons, then loads the background image and repaints the applet's
 * views. paint draws into an offscreen strip, but only after buildStrip sets ready. mouseMoved
 * tracks the hovered slot, mousePressed selects it, and mouseReleased asks the applet to act,
 * which can read selectedPageCode; right-to-left layouts mirror the slots.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

class PageSelector extends Canvas implements MouseListener, MouseMotionListener, Runnable {
    CHAT chat;
    int selected = 0;         // selected slot
    Image[] pageIcons;        // page icon images
    Image sourceImage;        // icon sheet, 17 pixels per icon
    Image stripImage;         // offscreen strip
    boolean ready = false;
    boolean reversed;         // slots shown right to left
    Graphics stripGraphics;
    int defaultPage = 0;
    int pageCount;
    Thread loader;
    /**
     * hoverIndex is -1 when the pointer is outside every slot, and mousePressed then leaves the
     * selection alone.
     */
    int hoverIndex;
    /**
     * stripWidth is 21 per slot plus 9, matching the 9-pixel left offset at which paint draws the
     * strip.
     */
    int stripWidth;

    public PageSelector(CHAT chat) {
        this.chat = chat;
        if (chat.rightToLeft) reversed = true;
        setSize(0, 24);
        addMouseListener(this);
        addMouseMotionListener(this);
        loader = new Thread(this, "-");
        loader.start();
    }

    public void run() {
        try {
            int tries = 0;
            // wait up to about ten seconds for the applet to get ready
            while (!chat.ready) {
                Thread.sleep(250L);
                if (tries++ >= 40) break;
            }
            buildStrip();
            repaint();
            String backgroundName = chat.imageFiles[4];
            if (backgroundName != null) {
                chat.backgroundImage = chat.getImage(chat.getCodeBase(), backgroundName);
                MediaTracker tracker = new MediaTracker(chat);
                tracker.addImage(chat.backgroundImage, 0);
                tracker.waitForID(0);
                chat.chatView.repaint();
                chat.listCanvas.repaint();
            }
        } catch (Exception exc) {
        }
    }

    public void buildStrip() {
        MediaTracker tracker = new MediaTracker(chat);
        sourceImage = chat.getImage(chat.getCodeBase(), chat.imageFiles[3]);
        if (sourceImage == null) {
            sourceImage = chat.createImage(1, 1);
        }
        tracker.addImage(sourceImage, 0);
        try {
            tracker.waitForID(0);
        } catch (Exception exc) {
        }
        int width = sourceImage.getWidth(chat);
        int height = sourceImage.getHeight(chat);
        int iconSize = 17;
        // Each icon is 17 pixels wide, so a 60-pixel sheet yields 3 icons. The count is capped at
        // 64.
        int count = width / iconSize;
        if (count > 64) count = 64;
        if (reversed) {
            // When reversed, the last slot holds logical page 0, so the default, hover and
            // selection all start there.
            defaultPage = count;
            hoverIndex = count;
            selected = count;
        }
        // The extra slot holds the plain placeholder at index 0.
        pageCount = count + 1;
        setSize(stripWidth = 21 * pageCount + 9, 24);
        pageIcons = new Image[pageCount];
        stripImage = chat.createImage(21 * pageCount, 21);
        stripGraphics = stripImage.getGraphics();
        Graphics graphics = stripImage.getGraphics();
        Color color = new Color(chat.colorValues[36]);
        // plain colored placeholders; the first keeps the configured color
        for (int index = 0; index < count + 1; index++) {
            pageIcons[index] = chat.createImage(iconSize, iconSize);
            // Index 0 keeps colorValues[36] and every later index gets 0xfefefe. The loop below
            // replaces indexes 1 to count with icons cut from the sheet.
            if (index == 1) {
                color = new Color(0xfefefe);
            }
            graphics.dispose();
            graphics = pageIcons[index].getGraphics();
            graphics.setColor(color);
            graphics.fillRect(0, 0, iconSize, iconSize);
        }
        graphics.dispose();
        // An empty or unloaded sheet returns here before ready is set, so paint draws nothing.
        if (count <= 0) return;
        if (height <= 0) return;
        // Rows below 17 are ignored, and a shorter sheet gives shorter icons.
        if (height > iconSize) height = iconSize;
        ready = true;
        int[] pixels = new int[width * height];
        PixelGrabber grabber = new PixelGrabber(sourceImage, 0, 0, width, height, pixels, 0, width);
        try {
            grabber.grabPixels();
        } catch (InterruptedException ie) {
        }
        sourceImage.flush();
        sourceImage = null;
        // cut the sheet into icons placed after the first slot
        for (int page = 0; page < count; page++) {
            int[] iconPixels = new int[iconSize * height];
            for (int row = 0; row < height; row++) {
                // Row r of icon p starts at p * 17 + r * width: on a 51-pixel-wide sheet, p 2 and
                // r 1 start at 85.
                System.arraycopy(pixels, page * iconSize + row * width, iconPixels, row * iconSize, iconSize);
            }
            pageIcons[page + 1] = createImage(new MemoryImageSource(iconSize, height, iconPixels, 0, iconSize));
        }
        chat.pageView.iconLimit = pageCount;
        chat.pageView.repaint();
    }

    public String selectedPageCode() {
        // Reversed slots map back to logical pages: with 5 slots, slot 4 gives page 0.
        int result = selected;
        if (reversed) {
            result = pageCount - selected - 1;
        }
        String resultStr;
        // Values above 9 become one character counted past '0', so 10 gives ':' and the code stays
        // one character long.
        if (result > 9) {
            resultStr = String.valueOf((char) (result + '0'));
        } else {
            resultStr = String.valueOf(result);
        }
        return resultStr;
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        if (!ready) return;
        stripGraphics.setColor(chat.colors[36]);
        stripGraphics.fillRect(0, 0, stripWidth, 21);
        for (int slot = 0; slot < pageCount; slot++) {
            // The selected slot gets a sunken frame, and a hovered slot that is not selected gets
            // a raised one.
            if (selected == slot) {
                stripGraphics.draw3DRect(slot * 21, 0, 20, 20, false);
            } else if (hoverIndex == slot && selected != slot) {
                stripGraphics.draw3DRect(slot * 21, 0, 20, 20, true);
            }
        }
        for (int slot = 0; slot < pageCount; slot++) {
            int icon;
            if (reversed) {
                icon = pageCount - slot - 1;
            } else {
                icon = slot;
            }
            // The selected icon is drawn one pixel lower and further right than the others, so it
            // looks pressed.
            if (selected == slot) {
                stripGraphics.drawImage(pageIcons[icon], 3 + slot * 21, 3, null);
            } else {
                stripGraphics.drawImage(pageIcons[icon], 2 + slot * 21, 2, null);
            }
        }
        g.drawImage(stripImage, 9, 2, null);
    }

    public void resetSelection() {
        selected = defaultPage;
        repaint();
    }

    public void mousePressed(MouseEvent mv) {
        if (hoverIndex != -1) {
            selected = hoverIndex;
            repaint();
        }
    }

    public void mouseReleased(MouseEvent mv) {
        // This runs on every release, even when the press hit no slot.
        chat.selectPage();
    }

    public void mouseClicked(MouseEvent mv) {
    }

    public void mouseEntered(MouseEvent mv) {
    }

    public void mouseExited(MouseEvent mv) {
        hoverIndex = -1;
        repaint();
    }

    public void mouseDragged(MouseEvent mv) {
    }

    public void mouseMoved(MouseEvent mv) {
        int y = mv.getY();
        int x = mv.getX();
        // The strip starts at x = 9, so (x - 9) / 21 gives the slot: x = 50 is slot 1.
        if (y > 3 && y < 21 && x > 10 && x < stripWidth) {
            int slot = (x - 9) / 21;
            if (hoverIndex != slot) {
                hoverIndex = slot;
                repaint();
            }
        } else if (hoverIndex != -1) {
            hoverIndex = -1;
            repaint();
        }
    }
}

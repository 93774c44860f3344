/*
 * Paints a bar in one of three modes chosen by the constructor: an info panel of three lines and
 * an underlined link, a single text line, or a row of the applet's tile image. The info
 * constructor stores the accent colour and texts in static fields, which all instances and
 * drawInfo share.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

class InfoBar extends Canvas {
    CHAT chat;
    static Color accentColor;
    boolean infoMode = false;
    static String[] infoTexts;
    String text = null;
    public int linkWidth = 0;
    boolean blank;
    int textX = 15;

    public InfoBar(CHAT appRef) {
        setSize(50, 5);
        chat = appRef;
    }

    public InfoBar(CHAT appRef, String text) {
        setSize(0, 20);
        chat = appRef;
        this.text = text;
    }

    public InfoBar(Color background, Color accent, String[] texts) {
        setSize(200, 100);
        setFont(new Font("SansSerif", Font.PLAIN, 11));
        infoMode = true;
        setBackground(Color.lightGray);
        accentColor = accent;
        infoTexts = texts;
    }

    // draws the info lines and the underlined last line, returns its width
    static int drawInfo(Graphics g) {
        g.setColor(Color.black);
        g.drawString(infoTexts[17], 28, 20);
        g.drawString(infoTexts[18], 20, 40);
        g.drawString(infoTexts[19], 20, 60);
        String link = infoTexts[20];
        g.setColor(Color.blue);
        g.drawString(link, 50, 80);
        int width = g.getFontMetrics().stringWidth(link);
        g.drawLine(50, 82, width + 50, 82);
        return width;
    }

    /**
     * Repaints only when the selected item being a single space differs from what the last paint
     * recorded in blank.
     */
    public void checkBlank() {
        if (blank == chat.chatView.selectedItem.equals(" ")) {
            return;
        }
        repaint();
    }

    public void paint(Graphics g) {
        if (infoMode) {
            linkWidth = drawInfo(g);
        } else if (text != null) {
            // A selected item of a single space greys out the text area and empties the first text
            // field.
            blank = chat.chatView.selectedItem.equals(" ");
            if (blank) {
                g.setColor(Color.lightGray);
                g.fillRect(3, 3, getBounds().width - 6, 15);
                chat.textFields[0].setText("");
            }
            g.setColor(Color.black);
            if (chat.rightToLeft) {
                // While textX still holds its default of 15, it is computed once so the text is
                // right-aligned 15 pixels from the right edge.
                if (textX == 15) {
                    textX = getSize().width - g.getFontMetrics(getFont()).stringWidth(text) - 15;
                }
            }
            g.drawString(text, textX, 15);
        } else {
            // The extra tile covers the leftover width: a width of 250 with tileWidth 100 gives
            // three tiles.
            int tiles = 1 + getSize().width / chat.tileWidth;
            for (int tile = 0; tile < tiles; tile++) {
                g.drawImage(chat.tileImage, chat.tileWidth * tile, 0, null);
            }
        }
    }
}

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Text parts with pixel widths for layout. graphics must be set before any instance is
 * built.
 */
class LabelStyle {
    static Graphics graphics;  // shared Graphics used for measuring
    Font font;
    Font speakerFont;
    Color color;
    Color speakerColor;
    String text;
    String speaker;
    String message;
    int textWidth;        // width of the first part
    int messageOffset;          // x offset of the third part
    int lineWidth;
    boolean hasMessage = false;
    FontMetrics metrics;
    int iconIndex = 0;

    public LabelStyle(Font font, Color color, String text) {
        this.font = font;
        this.color = color;
        this.text = text;
        metrics = graphics.getFontMetrics(font);
        // Counts two trailing spaces plus 15 px.
        textWidth = metrics.stringWidth(text.concat("  ")) + 15;
    }

    public void setFontFamily(String family, int size) {
        font = new Font(family, font.getStyle(), size);
        // iconIndex -1 shrinks the second font by a quarter, rounded in favour of the larger size: 12
        // becomes 9.
        if (iconIndex == -1) {
            size -= size / 4;
        }
        // speakerFont must be set, which only the multi-part constructor does.
        speakerFont = new Font(family, speakerFont.getStyle(), size);
        measure();
    }

    public LabelStyle(Font font, Color color, Font speakerFont, Color speakerColor, String text, String speaker, String message, int iconIndex) {
        this.font = font;
        this.speakerFont = speakerFont;
        this.color = color;
        this.speakerColor = speakerColor;
        this.text = text;
        hasMessage = true;
        this.iconIndex = iconIndex;
        this.speaker = speaker;
        this.message = message;
        measure();
    }

    void measure() {
        metrics = graphics.getFontMetrics(font);
        int iconSpace = 0;
        // A positive iconIndex reserves 17 px for an icon.
        if (iconIndex > 0) {
            iconSpace = 17;
        }
        textWidth = metrics.stringWidth(text) + 15 + iconSpace;
        messageOffset = textWidth + graphics.getFontMetrics(speakerFont).stringWidth(speaker) + 10;
        // The third part is measured with the first font. Text 40, iconIndex 1, second 30 and third 20
        // give 72, 112 and 132.
        lineWidth = messageOffset + metrics.stringWidth(message);
    }
}

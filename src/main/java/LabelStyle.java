import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Text parts with pixel widths for layout. measureGraphics must be set before any instance is
 * built.
 */
class LabelStyle {
    static Graphics measureGraphics;  // shared Graphics used for measuring
    Font font;
    Font secondFont;
    Color color;
    Color secondColor;
    String text;
    String secondText;
    String thirdText;
    int textWidth;        // width of the first part
    int secondX;          // x offset of the third part
    int totalWidth;
    boolean multiPart = false;
    FontMetrics metrics;
    int kind = 0;

    public LabelStyle(Font font, Color color, String text) {
        this.font = font;
        this.color = color;
        this.text = text;
        metrics = measureGraphics.getFontMetrics(font);
        // Counts two trailing spaces plus 15 px.
        textWidth = metrics.stringWidth(text.concat("  ")) + 15;
    }

    public void setFontFamily(String family, int size) {
        font.getFamily();
        font.getSize();
        font = new Font(family, font.getStyle(), size);
        // kind -1 shrinks the second font by a quarter, rounded in favour of the larger size: 12
        // becomes 9.
        if (kind == -1) {
            size -= size / 4;
        }
        // secondFont must be set, which only the multi-part constructor does.
        secondFont = new Font(family, secondFont.getStyle(), size);
        measure();
    }

    public LabelStyle(Font font, Color color, Font secondFont, Color secondColor, String text, String secondText, String thirdText, int kind) {
        this.font = font;
        this.secondFont = secondFont;
        this.color = color;
        this.secondColor = secondColor;
        this.text = text;
        multiPart = true;
        this.kind = kind;
        this.secondText = secondText;
        this.thirdText = thirdText;
        measure();
    }

    void measure() {
        metrics = measureGraphics.getFontMetrics(font);
        int iconSpace = 0;
        // A positive kind reserves 17 px for an icon.
        if (kind > 0) {
            iconSpace = 17;
        }
        textWidth = metrics.stringWidth(text) + 15 + iconSpace;
        secondX = textWidth + measureGraphics.getFontMetrics(secondFont).stringWidth(secondText) + 10;
        // The third part is measured with the first font. Text 40, kind 1, second 30 and third 20
        // give 72, 112 and 132.
        totalWidth = secondX + metrics.stringWidth(thirdText);
    }
}

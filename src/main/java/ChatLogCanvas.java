/*
 * Keeps the last 60 chat messages and lays them out as wrapped display lines, painted bottom-up in
 * a canvas scrolled by chat.scrollbars[0]. addMessage stores a message and, if it is too wide,
 * splits it on spaces into a first line carrying the speaker and icon plus indented continuation
 * lines, each pushed through updateLines. A resize, setFontFamily or refresh rebuilds every display
 * line from the stored messages with the same wrapping rules, writing into lines directly. Both
 * paintMessages and updateLines synchronize on this canvas, so painting never sees a half-rebuilt
 * lines. In both vectors index 0 is the newest entry, and it is drawn at the bottom.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Scrollable canvas that renders chat log messages,
 * wrapping long messages to the width of the canvas.
 */
class ChatLogCanvas extends Canvas implements ComponentListener {
    // Reference to the parent chat interface.
    CHAT chat;

    // Icons are only drawn for icon indices below this value.
    int iconLimit;
    // When set, the scrollbar is moved to totalCount on the next paint.
    boolean scrollDirty;

    // When true, lines are laid out right-to-left.
    boolean rightAligned;
    // Stored (raw) messages, newest first; not wrapped.
    Vector messages;
    // Wrapped display lines; one entry per line on screen.
    Vector lines;
    // Total number of display lines (cached from lines.size()).
    int totalCount;
    // Set by a full re-wrap and cleared when a message is stored;
    // while set, single-line inserts are ignored.
    boolean rebuilding;

    // Values passed to every stored message by setFontFamily.
    String fontFamily;
    int fontSize;

    public ChatLogCanvas(CHAT chat) {
        this.iconLimit = 0;
        this.scrollDirty = false;
        this.rebuilding = false;
        this.chat = chat;
        // Direction is fixed here for painting, while wrapping rereads chat.rightToLeft each time,
        // so a later change on chat affects wrapping but not drawing.
        this.rightAligned = chat.rightToLeft;
        // Gives LabelStyle a static Graphics from a 1 by 1 off-screen image; it is shared by every
        // LabelStyle and replaced whenever another canvas is constructed.
        LabelStyle.graphics = chat.createImage(1, 1).getGraphics();
        this.messages = new Vector();
        this.lines = new Vector();
        this.addComponentListener(this);
    }

    public void componentShown(ComponentEvent event) {
        /* empty */
    }

    public void componentHidden(ComponentEvent event) {
        /* empty */
    }

    public void componentMoved(ComponentEvent event) {
        /* empty */
    }

    public void componentResized(ComponentEvent event) {
        // Only the height is recorded here; the mode 2 rebuild reads the new width itself and then
        // re-wraps every stored message to it.
        this.viewHeight = this.getSize().height;
        this.paintMessages(null, 2);
    }

    public void update(Graphics graphics) {
        // Skips the default background clear before paint; paintMessages clears exactly the rows
        // it draws, which reduces flicker.
        this.paint(graphics);
    }

    public void paint(Graphics graphics) {
        this.paintMessages(graphics, 0);
    }

    // Mode 0 paints the visible lines; any other mode is handed to updateLines.
    synchronized void paintMessages(Graphics graphics, int mode) {
        if (mode != 0) {
            this.updateLines(null, mode);
        } else {
            int fontHeight = this.chat.lineHeight;
            // Rows are at least 20 pixels tall whatever chat.lineHeight says.
            if (fontHeight < 20) {
                fontHeight = 20;
            }
            int visibleLines = this.viewHeight / fontHeight;
            // When flagged, the scrollbar is pushed to totalCount, which the clamp below turns
            // into a view of the newest lines.
            if (this.scrollDirty) {
                this.scrollDirty = false;
                this.chat.scrollbars[0].setValue(this.totalCount);
            }
            // Calculate first rendered line from scroll position.
            int startLine;
            if (visibleLines < this.totalCount) {
                this.chat.scrollbars[0].setVisibleAmount(visibleLines);
                this.chat.scrollbars[0].setEnabled(true);
                // lines[0] is drawn at the bottom, so the scrollbar value counts from the oldest
                // end. With 50 lines, 10 visible and value 40, the first line is 0 (newest at
                // bottom); value 35 starts at 5 and shows older lines. Values above totalCount -
                // visibleLines go negative and are clamped to 0.
                int firstLine = this.totalCount
                        - visibleLines
                        - this.chat.scrollbars[0].getValue();
                if (firstLine < 0) {
                    firstLine = 0;
                }
                startLine = firstLine;
            } else {
                this.chat.scrollbars[0].setEnabled(false);
                startLine = 0;
            }

            int yOffset = 0;
            int colX = 8;
            // The bottom row's baseline leaves a third of a row below it, so viewHeight 200 and
            // fontHeight 20 give 194. Each pass clears the band above the baseline, draws one line
            // and moves up by fontHeight.
            int baseline = this.viewHeight - fontHeight / 3;
            graphics.clearRect(0, baseline, this.viewWidth, fontHeight);
            // yOffset stays 0, so drawing stops when the baseline reaches the top or the lines run
            // out.
            while (yOffset < baseline && startLine < this.totalCount) {
                graphics.clearRect(0, baseline - fontHeight,
                            this.viewWidth, fontHeight);
                LabelStyle line = (LabelStyle) this.lines.elementAt(startLine);
                graphics.setColor(line.color);
                graphics.setFont(line.font);
                // Any icon index above 0 indents the text to x 25, even when iconLimit then hides
                // the icon, so alignment does not depend on iconLimit.
                boolean iconVisible = line.iconIndex > 0;
                if (iconVisible) {
                    colX = 25;
                }
                if (iconVisible && line.iconIndex >= this.iconLimit) {
                    iconVisible = false;
                }
                // Right-aligned lines place text, message, speaker and icon at offsets measured
                // back from the right edge, using the same LabelStyle widths the other branch uses
                // as x positions.
                if (this.rightAligned) {
                    graphics.drawString(line.text, this.viewWidth - line.textWidth,
                                 baseline);
                    // Lines whose hasMessage is false draw only their text before moving up a row.
                    if (!line.hasMessage) {
                        baseline -= fontHeight;
                    } else {
                        if (iconVisible) {
                            graphics.drawImage(this.chat.icons.pageIcons[line.iconIndex],
                                        this.viewWidth - 21,
                                        baseline - 16, null);
                        }
                        graphics.drawString(line.message, this.viewWidth - line.lineWidth,
                                     baseline);
                        graphics.setColor(line.speakerColor);
                        graphics.setFont(line.speakerFont);
                        graphics.drawString(line.speaker, this.viewWidth - line.messageOffset,
                                     baseline);
                        baseline -= fontHeight;
                    }
                } else {
                    graphics.drawString(line.text, colX, baseline);
                    if (!line.hasMessage) {
                        baseline -= fontHeight;
                    } else {
                        if (iconVisible) {
                            graphics.drawImage(this.chat.icons.pageIcons[line.iconIndex],
                                        3, baseline - 16, null);
                        }
                        graphics.drawString(line.message, line.messageOffset, baseline);
                        graphics.setColor(line.speakerColor);
                        graphics.setFont(line.speakerFont);
                        graphics.drawString(line.speaker, line.textWidth, baseline);
                        baseline -= fontHeight;
                    }

                }
                startLine++;
                colX = 8;
            }
            // Clears whatever remains above the last row drawn, so lines scrolled out of view do
            // not linger.
            graphics.clearRect(0, 0, this.viewWidth, baseline);
        }
    }

    public void addMessage(Font font, Color color, Font speakerFont, Color speakerColor,
                           String text, String speaker, String message, int iconIndex) {
        LabelStyle style = new LabelStyle(font, color, speakerFont, speakerColor,
                                          text, speaker, message, iconIndex);
        // Storing first (mode 0) also clears rebuilding. That must happen before the mode 1
        // inserts below, or they would be ignored after an earlier rebuild.
        this.updateLines(style, 0);
        // Wraps only when the full line is at least as wide as the view; otherwise the stored
        // style itself becomes the single display line.
        if (style.lineWidth >= this.viewWidth) {
            boolean first = true;
            // The first line's budget starts after messageOffset; each later line gets viewWidth -
            // 30 minus the width of the word that opens it.
            int remaining = this.viewWidth - style.messageOffset;
            String line = "";
            StringTokenizer tokenizer
                = new StringTokenizer(message, " ", true);
            boolean rtl = this.chat.rightToLeft;
            Vector tokens = new Vector();
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                // Left-to-right reverses the tokens here and the loop below walks from the end, so
                // words come in original order and are appended. Right-to-left keeps the order and
                // prepends while walking from the end, so each line still reads in order but lines
                // fill from the message's last word.
                if (rtl) {
                    tokens.addElement(token);
                } else {
                    tokens.insertElementAt(token, 0);
                }
            }
            int index = tokens.size() - 1;
            while (index >= 0) {
                String word = (String) tokens.elementAt(index);
                int wordWidth = style.metrics.stringWidth(word);
                if (remaining > wordWidth) {
                    remaining -= wordWidth;
                    if (rtl) {
                        line = word.concat(line);
                    } else {
                        line = line.concat(word);
                    }
                } else {
                    // A word wider than viewWidth - 30 fits on no line, so in left-to-right mode
                    // its first part fills what is left of the current line; findWrapIndex needs
                    // remaining > 0.
                    if (this.viewWidth - 30 < wordWidth && remaining > 0
                        && !rtl) {
                        int split = this.findWrapIndex(word,
                                                       style.metrics,
                                                       remaining);
                        line = line.concat(word.substring(0, split));
                        word = word.substring(split);
                    }
                    // Each mode 1 insert goes to index 0, so lines added later sit below earlier
                    // ones on screen: the speaker line first, then the indented continuations.
                    if (first) {
                        this.updateLines((new LabelStyle
                                          (font, color, speakerFont, speakerColor,
                                           text, speaker, line, iconIndex)), 1);
                        first = false;
                    } else {
                        this.updateLines((new LabelStyle(font, color, "  ".concat(line))), 1);
                    }
                    // The word that overflowed opens the next line. If it alone exceeds viewWidth
                    // - 30, wrapText with target 1 emits full-width pieces and returns the tail
                    // that starts the line.
                    remaining = (this.viewWidth - 30
                         - style.metrics.stringWidth(word));
                    if (remaining < 0 && !rtl) {
                        line = this.wrapText(word, style.metrics, font, color, 1);
                        remaining = (this.viewWidth - 30
                             - style.metrics.stringWidth(line));
                    } else {
                        line = word;
                    }
                }
                index--;
            }
            // The last partial line is added unless it holds only spaces.
            if (!line.trim().equals("")) {
                this.updateLines(new LabelStyle(font, color, "  ".concat(line)), 1);
            }
        } else {
            this.updateLines(style, 1);
        }
    }

    /**
     * Returns the longest prefix length of text narrower than maxWidth. It starts from a
     * proportional guess (10 characters 200 pixels wide with maxWidth 50 gives 2), then steps down
     * while the prefix is still too wide. With maxWidth > 0 it stops at 0 at worst, because the
     * empty prefix is 0 wide.
     */
    int findWrapIndex(String text, FontMetrics metrics, int maxWidth) {
        int index;
        for (index = maxWidth * text.length() / (metrics.stringWidth(text));
             metrics.stringWidth(text.substring(0, index)) >= maxWidth; index--) {
            /* empty */
        }
        return index;
    }

    // Splits off pieces that fit the line width; target 1 adds them as display lines,
    // target 0 inserts them directly into lines. Returns the rest.
    String wrapText(String text, FontMetrics metrics, Font font, Color color, int target) {
        int maxWidth = this.viewWidth - 30;
        // The floor of four times the widest advance keeps each piece several characters long, so
        // every pass shortens rest. With viewWidth 100 and an advance of 20, the width is 80
        // instead of 70; the floor of 50 applies only inside this branch.
        int minWidth = metrics.getMaxAdvance() << 2;
        if (maxWidth < minWidth) {
            maxWidth = minWidth;
            if (maxWidth < 50) {
                maxWidth = 50;
            }
        }
        String rest = text;
        int index;
        // Same proportional search as findWrapIndex.
        while (metrics.stringWidth(rest) >= maxWidth) {
            for (index = maxWidth * rest.length() / (metrics.stringWidth(rest));
                 metrics.stringWidth(rest.substring(0, index)) >= maxWidth; index--) {
                /* empty */
            }
            String piece = rest.substring(0, index);
            // Target 0 serves the mode 2 rebuild, which must insert directly because mode 1
            // inserts are ignored while rebuilding is set.
            if (target == 1) {
                this.updateLines((new LabelStyle
                                  (font, color, "  ".concat(piece))), 1);
            } else if (target == 0) {
                this.lines.insertElementAt
                    (new LabelStyle(font, color, "  ".concat(piece)), 0);
            }
            rest = rest.substring(index);
        }
        return rest;
    }

    // updateLines modes:
    //   0 = store a message (keeps the newest 60)
    //   1 = insert wrapped line at index 0 of this.lines
    //   2 = full re-wrap: walk this.messages backward, rebuild this.lines
    //   3 = pass fontFamily and fontSize to every stored message
    //   4 = clear the stored messages
    synchronized void updateLines(LabelStyle style, int mode) {
        if (mode == 0) {
            this.messages.insertElementAt(style, 0);
            // Keeps the 60 newest messages; setSize drops the oldest, which sit at the end.
            if (this.messages.size() > 60) {
                this.messages.setSize(60);
            }
            this.rebuilding = false;
        }
        if (mode == 1) {
            // After each accepted insert, totalCount, the scrollbar maximum and chat.updateView
            // are refreshed and a repaint is queued.
            if (!this.rebuilding) {
                this.lines.insertElementAt(style, 0);
                this.totalCount = this.lines.size();
                this.chat.scrollbars[0].setMaximum(this.totalCount);
                this.chat.updateView();
                this.repaint();
            }
        } else if (mode == 2) {
            // rebuilding is not cleared at the end of the rebuild, so mode 1 calls stay no-ops
            // until the next message is stored.
            this.rebuilding = true;
            this.viewWidth = this.getSize().width;
            this.totalCount = 0;
            this.lines.removeAllElements();
            boolean rtl = this.chat.rightToLeft;
            // Walks from the oldest message at the end to the newest, inserting each at index 0,
            // so the newest ends at index 0 as in addMessage.
            int index = this.messages.size();
            while (index > 0) {
                style = (LabelStyle) this.messages.elementAt(index - 1);
                // Same wrapping as addMessage, except lines go straight into lines with
                // insertElementAt and wrapText is called with target 0.
                if (style.lineWidth < this.viewWidth) {
                    this.lines.insertElementAt(style, 0);
                } else {
                    boolean first = true;
                    int remaining = this.viewWidth - style.messageOffset;
                    String line = "";
                    StringTokenizer tokenizer = new StringTokenizer(style.message, " ", true);
                    Vector tokens = new Vector();
                    while (tokenizer.hasMoreTokens()) {
                        String token = tokenizer.nextToken();
                        if (rtl) {
                            tokens.addElement(token);
                        } else {
                            tokens.insertElementAt(token, 0);
                        }
                    }
                    int tokenIndex = tokens.size() - 1;
                    while (tokenIndex >= 0) {
                        String word = (String) tokens.elementAt(tokenIndex);
                        int wordWidth = style.metrics.stringWidth(word);
                        if (remaining > wordWidth) {
                            remaining -= wordWidth;
                            if (rtl) {
                                line = word.concat(line);
                            } else {
                                line = line.concat(word);
                            }
                        } else {
                            if (this.viewWidth - 30 < wordWidth && remaining > 0
                                && !rtl) {
                                int split = this.findWrapIndex(word,
                                                               style.metrics,
                                                               remaining);
                                line = line.concat(word.substring(0, split));
                                word = word.substring(split);
                            }
                            if (first) {
                                this.lines.insertElementAt
                                    (new LabelStyle
                                     (style.font, style.color, style.speakerFont,
                                      style.speakerColor, style.text, style.speaker,
                                      line, style.iconIndex), 0);
                                first = false;
                            } else {
                                this.lines.insertElementAt
                                    (new LabelStyle
                                     (style.font, style.color, "  ".concat(line)),
                                     0);
                            }
                            remaining = (this.viewWidth - 30
                                 - style.metrics.stringWidth(word));
                            if (remaining >= 0 || rtl) {
                                line = word;
                            } else {
                                line = this.wrapText(word,
                                                     style.metrics,
                                                     style.font,
                                                     style.color, 0);
                                remaining = (this.viewWidth - 30
                                     - style.metrics.stringWidth(line));
                            }
                        }
                        tokenIndex--;
                    }
                    if (!line.trim().equals("")) {
                        this.lines.insertElementAt
                            (new LabelStyle
                             (style.font, style.color, "  ".concat(line)), 0);
                    }
                }
                index--;
            }
            // Unlike mode 1, no repaint is requested here.
            this.totalCount = this.lines.size();
            this.chat.scrollbars[0].setMaximum(this.totalCount);
        } else if (mode == 3) {
            int count = this.messages.size();
            for (int i = 0; i < count;
                 i++) {
                ((LabelStyle) this.messages.elementAt(i))
                    .setFontFamily(this.fontFamily, this.fontSize);
            }
        } else if (mode == 4) {
            // Only the stored messages are cleared; lines keeps its content until the next mode 2
            // rebuild.
            this.messages.removeAllElements();
        }
    }

    // Stores the values, passes them to every stored message and re-wraps the lines.
    public void setFontFamily(String fontFamily, int fontSize) {
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
        // Mode 3 runs before mode 2 so the rebuild measures the messages after setFontFamily has
        // been applied to them.
        this.paintMessages(null, 3);
        this.paintMessages(null, 2);
        this.repaint();
    }

    // Clears the stored messages (mode 4), updates viewHeight and re-wraps (mode 2).
    public void refresh() {
        // Clearing first means the following rebuild leaves lines empty and totalCount at 0.
        this.paintMessages(null, 4);
        this.viewHeight = this.getSize().height;
        this.paintMessages(null, 2);
    }

    /**
     * Width used for wrapping and right alignment; only a mode 2 rebuild sets it, so it stays 0
     * until the first resize, setFontFamily or refresh.
     */
    int viewWidth;
    /**
     * Height last recorded by componentResized or refresh; paintMessages uses it for the visible
     * row count and the bottom baseline.
     */
    int viewHeight;
}

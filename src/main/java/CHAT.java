/*
 * The applet reads its page params, builds a CardLayout with a waiting card and the main chat
 * panel, and on start() launches a LoaderThread tagged with index 5 and a fresh generation number.
 * load(text, 5, generation) opens the socket, sends NICK, flips to the main card and starts a
 * second loader that reads server lines into receive(). receive keeps the user list as five
 * parallel Vectors in listColumns and hands SAY and PRIV lines to pageView with their style,
 * colour and icon. send() writes typed text prefixed with the style digit, colour tag and icon
 * code. currentGeneration ties each reader to one start(), so a reader left over from an earlier
 * start stops handing on lines and does not flip the card.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

/**
 * The chat applet: reads its page's params, builds the window from the widgets, logs in to the
 * chat server and relays what is typed and what arrives. Shows the mode 11 card while not
 * connected and the main panel while connected.
 */
public class CHAT extends Applet implements ActionListener, AdjustmentListener, MouseListener, MouseMotionListener, WindowListener
{
	/**
	 * ready turns true only at the end of init, running follows start and stop, and loaded is
	 * cleared when the current reader ends.
	 */
	boolean rightToLeft, ready, running, loaded, needsRepaint;
	static boolean toggleChecks = false;

	/**
	 * Filled in init from the params text0 to text36, image0 to image6 and color0 to color38;
	 * colors[36] is the background and colors[37] fills list rows and speaker names.
	 */
	String texts[] = new String[37];
	String imageFiles[] = new String[7];
	int colorValues[] = new int[39];
	Color colors[] = new Color[39];
	Font styleFonts[] = new Font[4];
	int lineHeight;
	String bannerText, bannerFontName;
	int bannerFontSize, bannerFontStyle, bannerColor, bannerHeight;

	/**
	 * colorTags[i] is the letter sent on the wire for textColors[i]; an unknown letter on receipt
	 * falls back to index 0.
	 */
	int colorCodes[] = new int[8];
	Color textColors[] = new Color[8];
	char colorTags[] = {'k', 'a', 'b', 'c', 'd', 'e', 'f', 'g'};
	int currentColor;
	/**
	 * Two characters, style digit then colour tag; with the icon code in iconText it forms the
	 * three-character head of every sent line.
	 */
	String formatPrefix;
	String iconText = "0";

	ChatCanvas chatView;
	ChatLogCanvas pageView;
	PageSelector icons;
	InfoBar statusPanel;
	Dialog infoDialog;
	Scrollbar scrollbars[] = new Scrollbar[2];
	/**
	 * Row i of each Vector describes one user: name, colour, font, a null slot and a Boolean shown
	 * flag. JOIN appends to all five and PART removes from all five, so they keep the same length.
	 */
	Vector listColumns[] = new Vector[5];
	SizedButton toggleButton, selectionButton;
	Checkbox selectionCheckbox;
	Panel mainPanel;
	Panel panels[] = new Panel[2];
	Container containers[] = new Container[20];
	TextField textFields[] = new TextField[2];
	Image logoImage, backgroundImage, tileImage;
	/**
	 * hoverY is the pointer y plus 12 over the list, compared in 15 px rows; currentGeneration
	 * goes up by one on each start().
	 */
	int tileWidth, hoverY, scrollOffset, currentGeneration;

	ChatIconCanvas listCanvas, iconButton;
	CardLayout cards = new CardLayout();
	Socket socket;
	/**
	 * Set on login; created with autoflush, so each println reaches the server at once.
	 */
	PrintWriter writer;

	public void init()
	{
		for (int i = 0; i < texts.length; i++)
		{
			// A missing text param becomes "", so later uses get an empty string rather than null.
			texts[i] = getParameter("text" + i);
			if (texts[i] == null)
				texts[i] = "";
		}
		for (int i = 0; i < imageFiles.length; i++)
			imageFiles[i] = getParameter("image" + i);
		for (int i = 0; i < colorValues.length; i++)
		{
			// A missing or unparsable colorN gives black (0).
			colorValues[i] = StringUtil.parseHexOrDefault(getParameter("color" + i), 0);
			colors[i] = new Color(colorValues[i]);
		}
		// Only rtl=1 switches to right to left; any other value or none keeps left to right.
		rightToLeft = StringUtil.parseIntOrDefault(getParameter("rtl"), 0) == 1;
		setFonts(getParameter("font"), StringUtil.parseIntOrDefault(getParameter("fontsize"), 12));
		bannerText = getParameter("bannertext");
		bannerFontName = getParameter("bannerfont");
		bannerFontSize = StringUtil.parseIntOrDefault(getParameter("bannersize"), 18);
		bannerFontStyle = StringUtil.parseIntOrDefault(getParameter("bannerstyle"), 3);
		bannerColor = StringUtil.parseHexOrDefault(getParameter("bannercolor"), 0xffffff);
		bannerHeight = StringUtil.parseIntOrDefault(getParameter("bannerheight"), 30);
		// Text colour 0, tag 'k', is the page's default text colour color37.
		colorCodes[0] = colorValues[37];
		// Plain style and tag 'a' until the palette changes it.
		formatPrefix = "0" + colorTags[1];
		for (int i = 0; i < listColumns.length; i++)
			listColumns[i] = new Vector();
		if (imageFiles[0] != null)
		{
			logoImage = getImage(getCodeBase(), imageFiles[0]);
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(logoImage, 0);
			try
			{
				// Blocks init until the logo has loaded or failed; an interrupt just ends the wait
				// early.
				tracker.waitForID(0);
			}
			catch (InterruptedException e)
			{
			}
		}

		setBackground(colors[36]);
		// CardLayout shows the first card added, so the mode 11 "wait" card is up until load shows
		// "main".
		setLayout(cards);
		// the mode 3 band publishes tileImage, which the mode 10 strip and the InfoBar bands tile
		ChatIconCanvas band = new ChatIconCanvas(3, this);
		chatView = new ChatCanvas(this);
		chatView.setSize(145, 25);
		pageView = new ChatLogCanvas(this);
		icons = new PageSelector(this);
		statusPanel = new InfoBar(this, texts[15]);
		for (int i = 0; i < 2; i++)
		{
			// scrollbars[0] drives the log and scrollbars[1] the user list, as
			// adjustmentValueChanged tells them apart.
			scrollbars[i] = new Scrollbar(Scrollbar.VERTICAL);
			scrollbars[i].addAdjustmentListener(this);
			textFields[i] = new TextField(12);
		}
		// textFields[0] holds the private target nick; only textFields[1], the input line, sends
		// on Enter.
		textFields[1].addActionListener(this);
		toggleButton = new SizedButton(texts[10]);
		toggleButton.addActionListener(this);
		selectionButton = new SizedButton(texts[12]);
		selectionButton.addActionListener(this);
		selectionCheckbox = new Checkbox(texts[13]);

		// side column: header, title, strip, the list beside its scrollbar, then its controls
		listCanvas = new ChatIconCanvas(1, this);
		// Presses pick a row and moves update the hover row; both use the same 15 px rows.
		listCanvas.addMouseListener(this);
		listCanvas.addMouseMotionListener(this);
		panels[1] = new Panel(new BorderLayout());
		panels[1].add(listCanvas);
		// containers[19] holds the two list buttons side by side.
		containers[19] = new Panel();
		containers[19].add(toggleButton);
		containers[19].add(selectionButton);
		ChatIconCanvas strip = new ChatIconCanvas(10, this);
		strip.setSize(145, 20);
		containers[3] = new Panel(new BorderLayout());
		containers[3].add(column(new Component[] {chatView, new ChatIconCanvas(2, this), strip}), BorderLayout.NORTH);
		containers[3].add(panels[1]);
		containers[3].add(scrollbars[1], BorderLayout.EAST);
		containers[3].add(column(new Component[] {containers[19], selectionCheckbox, statusPanel, textFields[0]}), BorderLayout.SOUTH);

		Panel log = new Panel(new BorderLayout());
		log.add(new ChatIconCanvas(7, this), BorderLayout.NORTH);
		log.add(pageView);
		log.add(scrollbars[0], BorderLayout.EAST);

		// tool row: palette, icon strip, then the small buttons
		Panel tools = new Panel(new BorderLayout());
		tools.add(new FormatPalette(this), BorderLayout.WEST);
		for (int i = 0; i < textColors.length; i++)
			textColors[i] = new Color(colorCodes[i]);
		tools.add(icons);
		Panel buttons = new Panel();
		buttons.add(iconButton = new ChatIconCanvas(6, this));
		for (int i = 0; i < 2; i++)
		{
			// The labels are "+" and "-"; actionPerformed treats any action command other than "+"
			// as a shrink.
			ImageButton button = new ImageButton("+-".substring(i, i + 1), 0xffffff, colorValues[38]);
			button.setPreferredDimensions(23, 23);
			button.addActionListener(this);
			buttons.add(button);
		}
		ChatIconCanvas clear = new ChatIconCanvas(9, this);
		// Both clear and send report to mousePressed, which sends for mode 4 and refreshes the log
		// for any other icon canvas.
		clear.addMouseListener(this);
		buttons.add(clear);
		buttons.add(new ChatIconCanvas(5, this));
		tools.add(buttons, BorderLayout.EAST);

		Panel input = new Panel(new BorderLayout());
		input.add(textFields[1]);
		ChatIconCanvas send = new ChatIconCanvas(4, this);
		send.addMouseListener(this);
		input.add(send, BorderLayout.EAST);

		mainPanel = new Panel(new BorderLayout());
		mainPanel.setBackground(colors[36]);
		Panel legend = new Panel(new FlowLayout(FlowLayout.LEFT));
		legend.add(new ChatIconCanvas(8, this));
		legend.add(band);
		mainPanel.add(new AnimatedBanner(this), BorderLayout.NORTH);
		mainPanel.add(log);
		mainPanel.add(containers[3], BorderLayout.EAST);
		mainPanel.add(column(new Component[] {new InfoBar(this), tools, input, legend}), BorderLayout.SOUTH);

		add(new ChatIconCanvas(11, this), "wait");
		// Added second so it stays hidden until login succeeds.
		add(mainPanel, "main");

		// The dialog has no owner frame; windowClosing only hides it, so it can be shown again.
		infoDialog = new Dialog((Frame) null, texts[14]);
		InfoBar info = new InfoBar(colors[36], colors[38], texts);
		// mousePressed opens texts[20] when the press lands on the underlined link.
		info.addMouseListener(this);
		infoDialog.add(info);
		infoDialog.addWindowListener(this);
		// Set last, after every part of the window exists.
		ready = true;
	}

	// stacks the parts top to bottom, each as wide as the column
	Panel column(Component parts[])
	{
		Panel panel = new Panel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		// REMAINDER ends the row after each part, so parts stack one per row; HORIZONTAL fill with
		// weightx 1 stretches each to the panel width while heights stay preferred.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		for (int i = 0; i < parts.length; i++)
			panel.add(parts[i], constraints);
		return panel;
	}

	// styleFonts is indexed by Font style: plain, bold, italic, both
	void setFonts(String family, int size)
	{
		for (int style = 0; style < styleFonts.length; style++)
			styleFonts[style] = new Font(family, style, size);
		// A 12 point font gives a 20 px line height.
		lineHeight = size + 8;
	}

	public void start()
	{
		running = true;
		// The generation is bumped before the loader is built, so the new loader carries the new
		// number and any reader from an earlier start fails the check in load; the nick param may
		// be null.
		new LoaderThread(this, getParameter("nick"), 5, ++currentGeneration).start();
	}

	public void stop()
	{
		// Closing the socket makes a reader blocked in readLine fail, which ends its loop; the
		// close error is ignored.
		running = false;
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Index 5 logs in as text and starts the reader of that generation; any other index is the
	 * reader, which hands each line on until the connection ends and then shows the mode 11 card.
	 */
	public void load(String text, int index, int generation)
	{
		try
		{
			if (index == 5)
			{
				String host = getParameter("host");
				// The host param falls back to the code base host and the port to 4000.
				socket = new Socket(host == null ? getCodeBase().getHost() : host, StringUtil.parseIntOrDefault(getParameter("port"), 4000));
				writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
				writer.println("NICK " + text);
				// The reader gets index 0 and the same generation; the return skips the card check
				// below, so a login leaves the main card showing.
				new LoaderThread(this, text, 0, generation).start();
				cards.show(this, "main");
				return;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			// The generation is checked after each line, so a superseded reader stops once its
			// next line arrives or its socket closes.
			while ((line = reader.readLine()) != null && generation == currentGeneration)
				receive(line);
		}
		catch (IOException e)
		{
			// A refused login or a broken read both fall through to the card check.
			System.err.println(e);
		}
		// Only the current generation shows the wait card, so a late-ending stale reader cannot
		// hide a newer connection's panel.
		if (generation == currentGeneration)
		{
			loaded = false;
			cards.show(this, "wait");
		}
	}

	// JOIN name, PART name, SAY from text or PRIV from text
	void receive(String line)
	{
		// The command is everything before the first space: "SAY zed 1c3hi there" gives "SAY" and
		// rest "zed 1c3hi there".
		int space = line.indexOf(' ');
		String command = line.substring(0, space);
		String rest = line.substring(space + 1);
		if (command.equals("JOIN"))
		{
			// One element per column keeps the five Vectors aligned: name, default colour, plain
			// font, null and shown TRUE.
			Object row[] = {rest, colors[37], styleFonts[0], null, Boolean.TRUE};
			for (int i = 0; i < listColumns.length; i++)
				listColumns[i].addElement(row[i]);
		}
		else if (command.equals("PART"))
		{
			// Rows are found by name in column 0; indexOf finds the first match.
			int row = listColumns[0].indexOf(rest);
			for (int i = 0; i < listColumns.length; i++)
				listColumns[i].removeElementAt(row);
		}
		else
		{
			// This branch handles SAY, PRIV and any other command alike.
			space = rest.indexOf(' ');
			String from = rest.substring(0, space);
			String text = rest.substring(space + 1);
			int row = listColumns[0].indexOf(from);
			// Lines from a listed user whose flag is FALSE are dropped; senders not in the list
			// pass.
			if (row >= 0 && !((Boolean) listColumns[4].elementAt(row)).booleanValue())
				return;
			// text is the style digit, the colour tag and the icon code, then what was typed
			int color = 0;
			// The last matching tag wins and no match leaves 0: in "1c3hi there" 'c' is index 3,
			// '1' picks bold styleFonts[1], '3' is the icon and "hi there" the message; "2?0odd"
			// falls back to textColors[0] in italic.
			for (int i = 0; i < colorTags.length; i++)
				if (colorTags[i] == text.charAt(1))
					color = i;
			// The style digit indexes styleFonts directly, so it has to be 0 to 3; the speaker
			// name uses bold and colors[37].
			pageView.addMessage(styleFonts[text.charAt(0) - '0'], textColors[color], styleFonts[1], colors[37],
					"", from, text.substring(3), text.charAt(2) - '0');
			// Message lines return here, so only JOIN and PART repaint the list.
			return;
		}
		listCanvas.repaint();
	}

	void send()
	{
		String typed = textFields[1].getText();
		if (typed.length() > 0)
		{
			// With prefix "1b", icon "2" and "hello" typed, the line is "1b2hello".
			String text = formatPrefix + iconText + typed;
			// With the box checked the line goes as PRIV to the nick in textFields[0], which a
			// list click fills; otherwise SAY goes to everyone.
			if (selectionCheckbox.getState())
				writer.println("PRIV " + textFields[0].getText() + " " + text);
			else
				writer.println("SAY " + text);
		}
		// Even empty input clears the field and resets the icon strip, and selectPage then reads
		// the reset slot back into iconText.
		textFields[1].setText("");
		icons.resetSelection();
		selectPage();
	}

	// draws the list area: the background image, then the rows
	public void drawArea(int area, int offset, String text, Graphics g)
	{
		if (backgroundImage != null)
			g.drawImage(backgroundImage, 0, 0, listCanvas);
		chatView.drawList(g);
	}

	public void updateView()
	{
		pageView.scrollDirty = true;
	}

	public void paletteReleased()
	{
		textFields[1].requestFocus();
	}

	public void selectPage()
	{
		// The strip gives the code of its selected slot, such as "3" for slot 3 or ":" for slot
		// 10.
		iconText = icons.selectedPageCode();
		iconButton.repaint();
		textFields[1].requestFocus();
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == textFields[1])
			send();
		else if (source == toggleButton)
		{
			// Flips the shown flag of the user whose name a list click put in selectedItem;
			// receive drops lines from users flagged FALSE.
			int row = listColumns[0].indexOf(chatView.selectedItem);
			boolean flag = ((Boolean) listColumns[4].elementAt(row)).booleanValue();
			listColumns[4].setElementAt(Boolean.valueOf(!flag), row);
			listCanvas.repaint();
		}
		else if (source == selectionButton)
		{
			// A single space replaces the picked name, dropping the selection.
			chatView.selectedItem = " ";
			listCanvas.repaint();
		}
		else
		{
			// + or -: every stored line is re-wrapped in the new size
			String family = styleFonts[0].getName();
			// Each click moves the size by 2 points, 12 to 14 on "+" and back on "-"; lineHeight
			// follows through setFonts.
			int size = styleFonts[0].getSize() + (e.getActionCommand().equals("+") ? 2 : -2);
			setFonts(family, size);
			pageView.setFontFamily(family, size);
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		if (e.getSource() == scrollbars[0])
			pageView.repaint();
		else
			listCanvas.repaint();
	}

	public void mousePressed(MouseEvent e)
	{
		Object source = e.getSource();
		if (source == listCanvas)
		{
			// Rows are 15 px with a 12 px shift: y 3 to 17 is row 0, y 20 gives (32 / 15) - 1 = 1,
			// and y below 3 gives -1, which is rejected; the scrollbar value turns the visible row
			// into a list index.
			int row = (e.getY() + 12) / 15 - 1;
			int index = scrollbars[1].getValue() + row;
			if (row >= 0 && index < listColumns[0].size())
			{
				chatView.selectedItem = (String) listColumns[0].elementAt(index);
				// The picked name also becomes the PRIV target.
				textFields[0].setText(chatView.selectedItem);
				listCanvas.repaint();
			}
		}
		else if (source instanceof InfoBar)
		{
			// the underlined link of the info panel
			int x = e.getX() - 50;
			// The link spans x 50 to 50 + linkWidth and y strictly between 68 and 84.
			if (x >= 0 && x <= ((InfoBar) source).linkWidth && e.getY() > 68 && e.getY() < 84)
			{
				try
				{
					getAppletContext().showDocument(new URL(getDocumentBase(), texts[20]));
				}
				catch (MalformedURLException ex)
				{
				}
			}
		}
		else if (((ChatIconCanvas) source).mode == 4)
			send();
		else
		{
			// Any other icon canvas that reports here is the clear button, which empties the log.
			pageView.refresh();
			pageView.repaint();
		}
	}

	public void mouseMoved(MouseEvent e)
	{
		int y = e.getY() + 12;
		// Repaints only when the pointer crosses into another 15 px row, using the same +12 shift
		// as mousePressed.
		if (y / 15 != hoverY / 15)
		{
			hoverY = y;
			listCanvas.repaint();
		}
	}

	public void mouseExited(MouseEvent e)
	{
		if (e.getSource() == listCanvas)
		{
			// 0 falls in the band above the first row, so no row stays hovered.
			hoverY = 0;
			listCanvas.repaint();
		}
		else
			showOver(e.getSource(), false);
	}

	// the send button shows its second look while the pointer is over it
	void showOver(Object source, boolean over)
	{
		if (source instanceof ChatIconCanvas && ((ChatIconCanvas) source).mode == 4)
		{
			((ChatIconCanvas) source).selected = over;
			((ChatIconCanvas) source).repaint();
		}
	}

	public void windowClosing(WindowEvent e)
	{
		// Closing the info dialog only hides it.
		infoDialog.setVisible(false);
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
		showOver(e.getSource(), true);
	}

	public void mouseDragged(MouseEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}
}

/*
 * Drives alice's log with lines typed by bob and checks the 60-message cap with the newest first
 * and in view, rewrapping on a narrower window and on font size changes, clearing, the banner's
 * two-part button opening the info dialog and its link, and wrapping of an overlong word and of
 * right-to-left text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LogTest
{
	static ChatServer server;
	static CHAT alice, bob;

	@BeforeClass
	public static void open() throws Exception
	{
		server = TestChats.server();
		alice = TestChats.open(server, "alice");
		bob = TestChats.open(server, "bob");
		TestChats.waitFor(() -> alice.listColumns[0].size() == 2);
	}

	@AfterClass
	public static void close() throws Exception
	{
		TestChats.closeAll(server, alice, bob);
	}

	@Test
	public void keepsTheNewest60WithTheNewestInView() throws Exception
	{
		for (int i = 0; i < 80; i++)
			TestChats.type(bob, "line " + i);
		TestChats.waitFor(() -> TestChats.message(alice, "line 79") != null);
		assertEquals(60, alice.pageView.messages.size());
		assertEquals("line 79", ((LabelStyle) alice.pageView.messages.firstElement()).message);
		assertNull(TestChats.message(alice, "line 19"));
		// Value plus visible amount equal to the maximum means the log is scrolled to the bottom.
		TestChats.waitFor(() -> !alice.pageView.scrollDirty && alice.scrollbars[0].getValue()
				+ alice.scrollbars[0].getVisibleAmount() == alice.scrollbars[0].getMaximum());
	}

	@Test
	public void aNarrowerWindowRewrapsTheLog() throws Exception
	{
		TestChats.type(bob, "a long line of many words that still fits the log at its first width of all");
		TestChats.waitFor(() -> TestChats.message(alice, "a long line of many words that still fits the log at its first width of all") != null);
		// The applet sits directly in its AppletFrame, so its parent is the window.
		Frame frame = (Frame) alice.getParent();
		int lines = alice.pageView.lines.size();
		frame.setSize(400, frame.getHeight());
		frame.validate();
		// At 400 px wide the same messages need more wrapped lines.
		TestChats.waitFor(() -> alice.pageView.lines.size() > lines);
	}

	@Test
	public void plusAndMinusResizeEveryStoredLine() throws Exception
	{
		TestChats.type(bob, "sized");
		TestChats.waitFor(() -> TestChats.message(alice, "sized") != null);
		ImageButton plus = (ImageButton) TestChats.find(alice, c -> c instanceof ImageButton && ((ImageButton) c).label.equals("+"));
		ImageButton minus = (ImageButton) TestChats.find(alice, c -> c instanceof ImageButton && ((ImageButton) c).label.equals("-"));
		// The buttons are clicked only once they have been laid out.
		TestChats.waitFor(() -> plus.lastWidth > 0 && minus.lastWidth > 0);
		TestChats.click(plus, 5, 5);
		// "+" takes 12 to 14 for a stored message and for later ones; "-" brings both back to 12,
		// with lineHeight 20.
		assertEquals(14, alice.styleFonts[0].getSize());
		assertEquals(14, TestChats.message(alice, "sized").font.getSize());
		TestChats.type(bob, "after");
		TestChats.waitFor(() -> TestChats.message(alice, "after") != null);
		assertEquals(14, TestChats.message(alice, "after").font.getSize());
		TestChats.click(minus, 5, 5);
		assertEquals(12, TestChats.message(alice, "after").font.getSize());
		assertEquals(20, alice.lineHeight);
	}

	@Test
	public void clearEmptiesTheLog() throws Exception
	{
		TestChats.type(bob, "before");
		TestChats.waitFor(() -> TestChats.message(alice, "before") != null);
		ChatIconCanvas clear = TestChats.canvas(alice, 9);
		// the button shows the shaded background that the send button has
		BufferedImage shot = new BufferedImage(45, 23, BufferedImage.TYPE_INT_RGB);
		clear.paint(shot.getGraphics());
		assertTrue((shot.getRGB(1, 1) & 0xffffff) != 0);
		TestChats.mouse(clear, MouseEvent.MOUSE_PRESSED, 5, 5);
		// Clearing empties the messages and resets totalCount, so the next line counts as 1.
		assertEquals(0, alice.pageView.messages.size());
		assertEquals(0, alice.pageView.totalCount);
		TestChats.type(bob, "again");
		TestChats.waitFor(() -> alice.pageView.totalCount == 1);
	}

	@Test
	public void theBannerOpensTheDialogAndItsLink() throws Exception
	{
		AnimatedBanner banner = (AnimatedBanner) TestChats.find(alice, c -> c instanceof AnimatedBanner);
		TestChats.waitFor(() -> banner.buttonX > 0);
		// The press goes at the button's vertical middle, near its right end, which opens the
		// dialog; the left end does not.
		int y = banner.buttonY + banner.buttonHeight / 2;
		TestChats.mouse(banner, MouseEvent.MOUSE_MOVED, banner.buttonX + banner.buttonWidth - 3, y);
		TestChats.click(banner, banner.buttonX + banner.buttonWidth - 3, y);
		TestChats.waitFor(() -> alice.infoDialog.isVisible());
		InfoBar info = (InfoBar) alice.infoDialog.getComponent(0);
		TestChats.waitFor(() -> info.linkWidth > 0);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The host prints the address passed to showDocument, so System.out is captured; the press
		// at y 20 misses the link and the one at y 78 hits it, printing once.
		System.setOut(new PrintStream(printed, true));
		try
		{
			TestChats.mouse(info, MouseEvent.MOUSE_PRESSED, 60, 20);
			TestChats.mouse(info, MouseEvent.MOUSE_PRESSED, 60, 78);
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals(alice.texts[20], printed.toString().trim());
		// A window-closing event hides the dialog.
		alice.infoDialog.dispatchEvent(new WindowEvent(alice.infoDialog, WindowEvent.WINDOW_CLOSING));
		assertFalse(alice.infoDialog.isVisible());
	}

	@Test
	public void theBannerButtonHasTwoParts() throws Exception
	{
		AnimatedBanner banner = (AnimatedBanner) TestChats.find(alice, c -> c instanceof AnimatedBanner);
		TestChats.waitFor(() -> banner.buttonX > 0);
		int y = banner.buttonY + banner.buttonHeight / 2;
		TestChats.mouse(banner, MouseEvent.MOUSE_MOVED, banner.buttonX + 2, y);
		// The left part hovers as 1 and the right part as 2; a pointer on the button's top edge
		// gives 0.
		assertEquals(1, banner.hoverState);
		TestChats.click(banner, banner.buttonX + 2, y);
		assertFalse(alice.infoDialog.isVisible());
		TestChats.mouse(banner, MouseEvent.MOUSE_MOVED, banner.buttonX + banner.buttonWidth - 2, y);
		assertEquals(2, banner.hoverState);
		TestChats.mouse(banner, MouseEvent.MOUSE_MOVED, banner.buttonX + banner.buttonWidth - 2, banner.buttonY);
		assertEquals(0, banner.hoverState);
	}

	@Test
	public void wrapsAWordWiderThanTheLog()
	{
		ChatLogCanvas log = alice.pageView;
		// refresh() empties the log so that lines holds only this message.
		log.refresh();
		String word = "x".repeat(400);
		log.addMessage(alice.styleFonts[0], alice.colors[37], alice.styleFonts[1], alice.colors[37], "", "zed", word, 0);
		// The last element holds the first piece with the speaker; earlier elements are
		// continuation pieces whose first two characters are stripped before joining, and the
		// rejoined text must equal the word.
		LabelStyle first = (LabelStyle) log.lines.lastElement();
		String joined = first.message;
		assertTrue(first.lineWidth <= log.viewWidth);
		for (int i = log.lines.size() - 2; i >= 0; i--)
		{
			LabelStyle piece = (LabelStyle) log.lines.elementAt(i);
			assertTrue(piece.metrics.stringWidth(piece.text) < log.viewWidth);
			joined += piece.text.substring(2);
		}
		assertEquals(word, joined);
	}

	@Test
	public void rightToLeftLinesFillFromTheLastWord()
	{
		ChatLogCanvas log = alice.pageView;
		log.refresh();
		String words = "";
		for (int i = 1; i <= 60; i++)
			words += (i == 1 ? "w" : " w") + i;
		alice.rightToLeft = true;
		log.addMessage(alice.styleFonts[0], alice.colors[37], alice.styleFonts[1], alice.colors[37], "", "zed", words, 0);
		alice.rightToLeft = false;
		// In right-to-left mode the piece in the last element ends with w60, and the first element
		// begins with two spaces and then w1 w2.
		assertTrue(((LabelStyle) log.lines.lastElement()).message.endsWith(" w60"));
		assertTrue(((LabelStyle) log.lines.firstElement()).text.startsWith("  w1 w2 "));
	}
}

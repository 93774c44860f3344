/*
 * Runs alice and bob against one ChatServer and checks the full message path with style, colour
 * and icon, list updates on join and leave, the card following the connection, decoding in
 * receive, and that a loader from an old generation or a stopped applet connects nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.net.Socket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest
{
	static ChatServer server;
	static CHAT alice, bob;

	@BeforeClass
	public static void open() throws Exception
	{
		server = TestChats.server();
		alice = TestChats.open(server, "alice");
		bob = TestChats.open(server, "bob");
		// Each applet must first see the other's JOIN.
		TestChats.waitFor(() -> alice.listColumns[0].size() == 2 && bob.listColumns[0].size() == 2);
	}

	@AfterClass
	public static void close() throws Exception
	{
		TestChats.closeAll(server, alice, bob);
	}

	@Test
	public void aMessageArrivesFormattedWithItsIcon() throws Exception
	{
		FormatPalette palette = (FormatPalette) TestChats.find(bob, c -> c instanceof FormatPalette);
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 50, 10);
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 175, 10);
		// the third slot of the strip holds icon 2
		TestChats.mouse(bob.icons, MouseEvent.MOUSE_MOVED, 9 + 2 * 21 + 10, 10);
		TestChats.click(bob.icons, 9 + 2 * 21 + 10, 10);
		assertEquals("2", bob.iconText);
		// the send button shows its second look while the pointer is over it
		ChatIconCanvas send = TestChats.canvas(bob, 4);
		TestChats.mouse(send, MouseEvent.MOUSE_ENTERED, 5, 5);
		assertTrue(send.selected);
		bob.textFields[1].setText("hello");
		TestChats.click(send, 5, 5);
		TestChats.mouse(send, MouseEvent.MOUSE_EXITED, 5, 5);
		assertFalse(send.selected);
		// The sender gets its own line back as well as the other user.
		TestChats.waitFor(() -> TestChats.message(alice, "hello") != null && TestChats.message(bob, "hello") != null);
		LabelStyle line = TestChats.message(alice, "hello");
		assertEquals("bob", line.speaker);
		assertEquals(Color.red, line.color);
		assertTrue(line.font.isBold());
		assertEquals(2, line.iconIndex);
		// After sending, the input is empty and the strip is back at slot 0 with code "0".
		assertEquals("", bob.textFields[1].getText());
		assertEquals(0, bob.icons.selected);
		assertEquals("0", bob.iconText);
	}

	@Test
	public void joinsAndLeavesReachTheList() throws Exception
	{
		// A second login as bob shows up as bob2.
		CHAT second = TestChats.open(server, "bob");
		TestChats.waitFor(() -> alice.listColumns[0].contains("bob2") && second.listColumns[0].size() == 3);
		TestChats.close(second);
		TestChats.waitFor(() -> !alice.listColumns[0].contains("bob2"));
		// The shown-flag column shrinking back to 2 shows that PART removed the row from every
		// column.
		assertEquals(2, alice.listColumns[4].size());
	}

	@Test
	public void theCardFollowsTheConnection() throws Exception
	{
		ChatServer other = TestChats.server();
		CHAT carol = TestChats.open(other, "carol");
		TestChats.waitFor(() -> carol.mainPanel.isVisible() && carol.loaded);
		// Closing the server ends alice's reader, which shows the wait card and clears loaded.
		other.close();
		TestChats.waitFor(() -> !carol.mainPanel.isVisible() && !carol.loaded);
		// nothing listens there any more
		CHAT dave = TestChats.open(other, "dave");
		// There is no event to wait on, so a fixed pause checks that the failed login never shows
		// the main card.
		Thread.sleep(500);
		assertFalse(dave.mainPanel.isVisible());
		TestChats.close(carol);
		TestChats.close(dave);
	}

	@Test
	public void decodesAReceivedLine()
	{
		CHAT chat = alice;
		chat.receive("JOIN zed");
		chat.receive("SAY zed 1c3hi there");
		// The newest message is the first element of messages.
		LabelStyle line = (LabelStyle) alice.pageView.messages.firstElement();
		assertEquals("zed", line.speaker);
		assertEquals("hi there", line.message);
		assertEquals(Font.BOLD, line.font.getStyle());
		assertEquals(alice.textColors[3], line.color);
		assertEquals(3, line.iconIndex);
		// an unknown colour tag takes the text colour
		chat.receive("PRIV zed 2?0odd");
		line = TestChats.message(alice, "odd");
		assertEquals(Font.ITALIC, line.font.getStyle());
		assertEquals(alice.textColors[0], line.color);
		// an ignored user's lines are dropped
		chat.listColumns[4].setElementAt(Boolean.FALSE, chat.listColumns[0].indexOf("zed"));
		chat.receive("SAY zed 0a0unseen");
		assertNull(TestChats.message(alice, "unseen"));
		chat.receive("PART zed");
		// PART zed leaves every column at 2 rows.
		for (int i = 0; i < 5; i++)
			assertEquals(2, chat.listColumns[i].size());
	}

	@Test
	public void aStaleGenerationLoadsNothing()
	{
		Socket socket = alice.socket;
		// run() is called on this thread: first with a stale generation, then with the current
		// generation while running is false; neither replaces the socket.
		new LoaderThread(alice, "ghost", 5, alice.currentGeneration - 1).run();
		alice.running = false;
		new LoaderThread(alice, "ghost", 5, alice.currentGeneration).run();
		alice.running = true;
		assertSame(socket, alice.socket);
	}
}

/*
 * Shares one server and three clients across every test in the class, so state one test leaves,
 * such as selectedItem, is still there in the next. The tests work mainly through alice. They
 * select a user and check the ignore toggle, private messages and clearing. They also draw the
 * user list into offscreen images to check the hover fill, and feed JOIN and PART lines straight
 * into receive() to check that the list's scroll value is clamped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserListTest
{
	static ChatServer server;
	static CHAT alice, carol, dave;

	@BeforeClass
	public static void open() throws Exception
	{
		server = TestChats.server();
		alice = TestChats.open(server, "alice");
		carol = TestChats.open(server, "carol");
		dave = TestChats.open(server, "dave");
		// Setup finishes only after the server's JOIN lines for all three users have reached
		// alice's list.
		TestChats.waitFor(() -> alice.listColumns[0].size() == 3);
	}

	@AfterClass
	public static void close() throws Exception
	{
		TestChats.closeAll(server, alice, carol, dave);
	}

	@Test
	public void selectIgnorePrivateAndClear() throws Exception
	{
		int row = alice.listColumns[0].indexOf("carol");
		// Rows are 15 px tall, and y = row * 15 + 10 falls inside the row. For example, carol at
		// row 1 gives y 25.
		TestChats.mouse(alice.listCanvas, MouseEvent.MOUSE_PRESSED, 20, row * 15 + 10);
		assertEquals("carol", alice.chatView.selectedItem);
		assertEquals("carol", alice.textFields[0].getText());
		// The toggle's label shows its state: texts[10] before it is pressed and texts[11] after.
		TestChats.waitFor(() -> alice.toggleButton.isEnabled() && alice.selectionCheckbox.isEnabled()
				&& alice.toggleButton.getLabel().equals(alice.texts[10]));

		TestChats.press(alice.toggleButton);
		TestChats.waitFor(() -> alice.toggleButton.getLabel().equals(alice.texts[11]));
		TestChats.type(carol, "from carol");
		TestChats.type(dave, "from dave");
		// dave's line is typed after carol's, so waiting for it gives carol's line time to arrive
		// before checking that alice dropped it.
		TestChats.waitFor(() -> TestChats.message(alice, "from dave") != null);
		assertNull(TestChats.message(alice, "from carol"));
		TestChats.press(alice.toggleButton);
		TestChats.waitFor(() -> alice.toggleButton.getLabel().equals(alice.texts[10]));
		TestChats.type(carol, "carol again");
		TestChats.waitFor(() -> TestChats.message(alice, "carol again") != null);

		// With the checkbox on, the next line goes privately to the selected user. The server
		// sends it to carol and echoes it to alice, and dave's later "after" line shows that dave
		// got nothing before it.
		alice.selectionCheckbox.setState(true);
		TestChats.type(alice, "secret");
		TestChats.waitFor(() -> TestChats.message(carol, "secret") != null && TestChats.message(alice, "secret") != null);
		TestChats.type(dave, "after");
		TestChats.waitFor(() -> TestChats.message(dave, "after") != null);
		assertNull(TestChats.message(dave, "secret"));

		// Pressing this clears the selection, which is seen as all three controls disabled and an
		// empty name field.
		TestChats.press(alice.selectionButton);
		TestChats.waitFor(() -> !alice.toggleButton.isEnabled() && !alice.selectionButton.isEnabled()
				&& !alice.selectionCheckbox.isEnabled() && alice.textFields[0].getText().equals(""));
	}

	@Test
	public void theFadedRowIsTheRowUnderThePointer()
	{
		// Drawing here should not depend on a selection left by the first test.
		alice.chatView.selectedItem = " ";
		BufferedImage image = new BufferedImage(145, 100, BufferedImage.TYPE_INT_RGB);
		// the second row's fill runs from y 18 to 32
		TestChats.mouse(alice.listCanvas, MouseEvent.MOUSE_MOVED, 20, 20);
		alice.chatView.drawList(image.getGraphics());
		// The mask drops the alpha byte. The hovered second row is filled 0xf0f0f0, while the
		// first row at y 10 stays black.
		assertEquals(0xf0f0f0, image.getRGB(100, 25) & 0xffffff);
		assertEquals(0, image.getRGB(100, 10) & 0xffffff);

		image = new BufferedImage(145, 100, BufferedImage.TYPE_INT_RGB);
		TestChats.mouse(alice.listCanvas, MouseEvent.MOUSE_EXITED, 20, 20);
		alice.chatView.drawList(image.getGraphics());
		assertNotEquals(0xf0f0f0, image.getRGB(100, 10) & 0xffffff);
	}

	@Test
	public void theFirstRowIsClampedWhenTheListShrinks()
	{
		BufferedImage image = new BufferedImage(145, 600, BufferedImage.TYPE_INT_RGB);
		// This is the number of whole rows visible. For example, a 150 px scrollbar gives 10 rows.
		// Adding visible + 5 users makes the list overflow.
		int visible = alice.scrollbars[1].getSize().height / 15;
		for (int i = 0; i < visible + 5; i++)
			alice.receive("JOIN extra" + i);
		alice.chatView.drawList(image.getGraphics());
		// This puts the value past the last page. After three users leave, drawing must clamp it
		// to size - visible. With 10 visible, 18 users drop to 15, so the expected value is 5.
		alice.scrollbars[1].setValue(alice.listColumns[0].size());
		for (int i = 0; i < 3; i++)
			alice.receive("PART extra" + i);
		alice.chatView.drawList(image.getGraphics());
		assertEquals(alice.listColumns[0].size() - visible, alice.scrollbars[1].getValue());
		for (int i = 3; i < visible + 5; i++)
			alice.receive("PART extra" + i);
		alice.chatView.drawList(image.getGraphics());
		// Once only the three real users remain and they fit on one page, the value is clamped to
		// 0.
		assertEquals(0, alice.scrollbars[1].getValue());
	}
}

/*
 * Opens one applet logged in as alice through TestChats and checks that init builds its parts from
 * the page params, that param parsing falls back to defaults, and how PageSelector and
 * FormatPalette map slots and pointer positions to codes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChatWindowTest
{
	/**
	 * Shared by every test: opened once before the class and closed after it.
	 */
	static ChatServer server;
	static CHAT chat;

	@BeforeClass
	public static void open() throws Exception
	{
		server = TestChats.server();
		chat = TestChats.open(server, "alice");
	}

	@AfterClass
	public static void close() throws Exception
	{
		TestChats.closeAll(server, chat);
	}

	@Test
	public void buildsItsPartsFromThePage() throws Exception
	{
		// texts[36] comes from the page's text36 param.
		assertEquals("Not connected to the chat server", chat.texts[36]);
		// five 17 px icons on the sheet, and the plain square
		assertEquals(6, chat.icons.pageCount);
		// These are waited for rather than asserted at once, since they settle after init returns.
		TestChats.waitFor(() -> chat.pageView.iconLimit == 6);
		TestChats.waitFor(() -> chat.mainPanel.isVisible());
		// the 40 px logo and 30 px for the dots
		TestChats.waitFor(() -> chat.chatView.getHeight() == 70);
		FormatPalette palette = (FormatPalette) TestChats.find(chat, c -> c instanceof FormatPalette);
		// A colour cell and then a style cell are pressed; the prefix becomes style 1 with tag b,
		// and the input field takes that colour and bold.
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 50, 10);
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 175, 10);
		assertEquals("1" + chat.colorTags[2], chat.formatPrefix);
		assertEquals(Color.red, chat.textFields[1].getForeground());
		assertTrue(chat.textFields[1].getFont().isBold());
	}

	@Test
	public void paramsFallBackToTheirDefaults()
	{
		// null, a non-number and a negative number all give the default; hex accepts a leading
		// '#'.
		assertEquals(7, StringUtil.parseIntOrDefault(null, 7));
		assertEquals(7, StringUtil.parseIntOrDefault("seven", 7));
		assertEquals(7, StringUtil.parseIntOrDefault("-1", 7));
		assertEquals(12, StringUtil.parseIntOrDefault("12", 7));
		assertEquals(0xff0000, StringUtil.parseHexOrDefault("#ff0000", 0));
		assertEquals(5, StringUtil.parseHexOrDefault("#zz", 5));
		// splitTrimmed of null gives one empty string and drops empty and blank pieces.
		assertArrayEquals(new String[] {""}, StringUtil.splitTrimmed(null, ","));
		assertArrayEquals(new String[] {"a", "b"}, StringUtil.splitTrimmed(" a,, b ,", ","));
	}

	@Test
	public void aSlotGivesItsIconCode() throws Exception
	{
		PageSelector strip = new PageSelector(chat);
		TestChats.waitFor(() -> strip.ready);
		// Slots are set directly, without clicks, and read back as codes.
		strip.selected = 3;
		assertEquals("3", strip.selectedPageCode());
		strip.selected = 10;
		assertEquals(":", strip.selectedPageCode());
		// right to left, the rightmost slot is the plain square
		strip.reversed = true;
		strip.selected = 5;
		assertEquals("0", strip.selectedPageCode());
		strip.selected = 1;
		assertEquals("4", strip.selectedPageCode());
	}

	@Test
	public void paletteCellsMapInBothDirections()
	{
		// Cells are 20 px wide, pressed at their centres x 10, 30, and so on; left to right, cell
		// 0 is the dot, which leaves the picked colour as it was.
		FormatPalette palette = new FormatPalette(chat);
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 150, 10);
		assertEquals(6, palette.pickedColor);
		// cell 0 is the dot
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 10, 10);
		assertEquals(6, palette.pickedColor);
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 30, 10);
		assertEquals(0, palette.pickedColor);
		// The cells at 170 and 190 set separate bits, together giving flags 3.
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 170, 10);
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 190, 10);
		assertEquals(3, palette.flags);

		chat.rightToLeft = true;
		// rightToLeft is read when the palette is built, so it is restored right after; the
		// mirrored palette puts the style cells at the left and the dot at cell 9.
		palette = new FormatPalette(chat);
		chat.rightToLeft = false;
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 10, 10);
		assertEquals(2, palette.flags);
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 30, 10);
		assertEquals(3, palette.flags);
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 50, 10);
		assertEquals(6, palette.pickedColor);
		// cell 9 is the dot
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 190, 10);
		assertEquals(6, palette.pickedColor);
		TestChats.mouse(palette, MouseEvent.MOUSE_PRESSED, 170, 10);
		assertEquals(0, palette.pickedColor);
		assertEquals(3, palette.flags);
	}
}

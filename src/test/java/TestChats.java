/*
 * Helpers that start a ChatServer on a free port, open chat clients against it in AppletFrame
 * windows, and drive their AWT controls by dispatching synthetic events straight to the
 * components. server() must run first because open() reads the port the server actually bound.
 * closeAll stops every client before closing the server. Replies travel over sockets on other
 * threads, so callers check results through waitFor, which polls.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the chat server stand-in and clients from web/chat.html as a user would, and drives
 * them with the events their controls get.
 */
class TestChats
{
	static ChatServer server() throws Exception
	{
		// Port 0 lets the system pick any free port. start() runs the accept loop on its own
		// thread, so this returns at once.
		ChatServer server = new ChatServer(0);
		server.start();
		return server;
	}

	static CHAT open(ChatServer server, String nick) throws Exception
	{
		AppletFrame frame = AppletFrame.open(new String[] {"web/chat.html", "nick=" + nick, "port=" + server.server.getLocalPort()});
		CHAT chat = (CHAT) frame.applet;
		// Returns only once icons.ready is true, or fails after about ten seconds.
		waitFor(() -> chat.icons.ready);
		return chat;
	}

	static void close(CHAT chat)
	{
		chat.stop();
		((Frame) chat.getParent()).dispose();
	}

	static void closeAll(ChatServer server, CHAT... chats) throws Exception
	{
		for (int i = 0; i < chats.length; i++)
			close(chats[i]);
		server.close();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 100 times at 100 ms, about ten seconds. The final assert reads the condition
		// once more, so a condition that turns true after the last sleep still passes.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	static void mouse(Component target, int id, int x, int y)
	{
		// dispatchEvent delivers the event on the calling thread rather than through the event
		// queue, so listeners have run by the time this returns.
		target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static void click(Component target, int x, int y)
	{
		mouse(target, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(target, MouseEvent.MOUSE_RELEASED, x, y);
	}

	// types the text into the input field and presses Enter
	static void type(CHAT chat, String text)
	{
		chat.textFields[1].setText(text);
		chat.textFields[1].dispatchEvent(new ActionEvent(chat.textFields[1], ActionEvent.ACTION_PERFORMED, text));
	}

	static void press(Component button)
	{
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
	}

	// the stored message of that text in the chat's log, or null
	static LabelStyle message(CHAT chat, String text)
	{
		for (int i = 0; i < chat.pageView.messages.size(); i++)
			if (((LabelStyle) chat.pageView.messages.elementAt(i)).message.equals(text))
				return (LabelStyle) chat.pageView.messages.elementAt(i);
		return null;
	}

	static Component find(Container in, Predicate<Component> test)
	{
		// Searches depth-first in component order, and the first match wins. A matching container
		// is returned before its children are searched.
		Component parts[] = in.getComponents();
		for (int i = 0; i < parts.length; i++)
		{
			if (test.test(parts[i]))
				return parts[i];
			Component found = parts[i] instanceof Container ? find((Container) parts[i], test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static ChatIconCanvas canvas(CHAT chat, int mode)
	{
		// Yields null if no canvas has that mode.
		return (ChatIconCanvas) find(chat, c -> c instanceof ChatIconCanvas && ((ChatIconCanvas) c).mode == mode);
	}
}

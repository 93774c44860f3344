/*
 * Stands in for the chat server: a small TCP line relay, UTF-8, one line a message.
 * In: NICK name, SAY text, PRIV to text. Out: JOIN name (every user present, to a newcomer,
 * itself included; the newcomer to the others), PART name, SAY from text (to all), PRIV from
 * text (to the named user and back to the sender). A taken name gets a number added.
 *
 * Start: java stubs/ChatServer.java PORT
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class ChatServer extends Thread
{
	ServerSocket server;
	Vector clients = new Vector();

	public static void main(String args[]) throws IOException
	{
		new ChatServer(Integer.parseInt(args[0])).run();
	}

	public ChatServer(int port) throws IOException
	{
		server = new ServerSocket(port);
	}

	public void run()
	{
		try
		{
			while (true)
				new Client(server.accept()).start();
		}
		catch (IOException e)
		{
		}
	}

	// stops accepting and ends every connection
	public void close() throws IOException
	{
		server.close();
		synchronized (clients)
		{
			for (int i = 0; i < clients.size(); i++)
				((Client) clients.elementAt(i)).socket.close();
		}
	}

	Client find(String name)
	{
		for (int i = 0; i < clients.size(); i++)
			if (((Client) clients.elementAt(i)).name.equals(name))
				return (Client) clients.elementAt(i);
		return null;
	}

	void sendAll(String line)
	{
		for (int i = 0; i < clients.size(); i++)
			((Client) clients.elementAt(i)).out.println(line);
	}

	class Client extends Thread
	{
		Socket socket;
		PrintWriter out;
		String name;

		Client(Socket socket) throws IOException
		{
			this.socket = socket;
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
		}

		public void run()
		{
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null)
				{
					int space = line.indexOf(' ');
					if (space < 0)
						continue;
					String command = line.substring(0, space);
					String rest = line.substring(space + 1);
					synchronized (clients)
					{
						if (command.equals("NICK") && name == null)
							join(rest);
						else if (name == null)
							continue;
						else if (command.equals("SAY"))
							sendAll("SAY " + name + " " + rest);
						else if (command.equals("PRIV") && rest.indexOf(' ') > 0)
						{
							Client to = find(rest.substring(0, rest.indexOf(' ')));
							String said = "PRIV " + name + " " + rest.substring(rest.indexOf(' ') + 1);
							if (to != null && to != this)
								to.out.println(said);
							out.println(said);
						}
					}
				}
			}
			catch (IOException e)
			{
			}
			synchronized (clients)
			{
				if (clients.removeElement(this))
					sendAll("PART " + name);
			}
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}

		void join(String wanted)
		{
			String taken = wanted;
			for (int number = 2; find(taken) != null; number++)
				taken = wanted + number;
			name = taken;
			sendAll("JOIN " + name);
			clients.addElement(this);
			for (int i = 0; i < clients.size(); i++)
				out.println("JOIN " + ((Client) clients.elementAt(i)).name);
		}
	}
}

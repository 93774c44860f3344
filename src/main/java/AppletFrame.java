/*
 * Stands in for the browser's applet host, which no served package provides on this Java. It
 * reads a page's <applet code width height> and <param name value> tags, lets name=value
 * arguments override the params, gives the page's folder as code base and runs the applet in a
 * Frame: displayable and sized first, then init() and start(); closing the window calls stop()
 * and exits. showDocument prints the address it was asked to open.
 *
 * Start: java -cp target/classes AppletFrame web/chat.html [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletFrame extends Frame implements AppletStub, AppletContext, WindowListener
{
	Applet applet;
	URL page;
	Hashtable params = new Hashtable();

	public static void main(String args[]) throws Exception
	{
		open(args);
	}

	static AppletFrame open(String args[]) throws Exception
	{
		AppletFrame frame = new AppletFrame();
		File file = new File(args[0]);
		frame.page = file.toURI().toURL();
		frame.setTitle(file.getName());
		String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		Matcher tag = Pattern.compile("<(applet|param)\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
		Hashtable applet = new Hashtable();
		while (tag.find())
		{
			Hashtable attributes = new Hashtable();
			Matcher attribute = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"").matcher(tag.group(2));
			while (attribute.find())
				attributes.put(attribute.group(1).toLowerCase(), attribute.group(2));
			if (tag.group(1).equalsIgnoreCase("applet"))
				applet = attributes;
			else
				frame.params.put(((String) attributes.get("name")).toLowerCase(), attributes.get("value"));
		}
		for (int i = 1; i < args.length; i++)
		{
			int equals = args[i].indexOf('=');
			frame.params.put(args[i].substring(0, equals).toLowerCase(), args[i].substring(equals + 1));
		}
		String code = ((String) applet.get("code")).replace(".class", "");
		frame.applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		frame.applet.setStub(frame);
		frame.applet.setPreferredSize(new Dimension(Integer.parseInt((String) applet.get("width")),
				Integer.parseInt((String) applet.get("height"))));
		frame.add(frame.applet);
		frame.addWindowListener(frame);
		frame.pack();
		frame.setVisible(true);
		frame.applet.init();
		frame.validate();
		frame.applet.start();
		return frame;
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return page;
	}

	public URL getCodeBase()
	{
		try
		{
			return new URL(page, ".");
		}
		catch (MalformedURLException e)
		{
			return page;
		}
	}

	public String getParameter(String name)
	{
		return (String) params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
	}

	public Image getImage(URL url)
	{
		return getToolkit().getImage(url);
	}

	public void showDocument(URL url)
	{
		System.out.println(url);
	}

	public void showDocument(URL url, String target)
	{
		showDocument(url);
	}

	public void windowClosing(WindowEvent e)
	{
		applet.stop();
		System.exit(0);
	}

	public AudioClip getAudioClip(URL url)
	{
		return null;
	}

	public Applet getApplet(String name)
	{
		return null;
	}

	public Enumeration getApplets()
	{
		return null;
	}

	public void showStatus(String status)
	{
	}

	public void setStream(String key, InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator getStreamKeys()
	{
		return null;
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

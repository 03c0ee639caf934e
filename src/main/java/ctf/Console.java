package ctf;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.PlainDocument;

/**
 * The console window for the server's operator: a read-only text area with what the plugin prints
 * to System.out from the making of the Console on. Making it needs no display; only Show does.
 */
final class Console
{
	private final PlainDocument text = new PlainDocument();
	private JFrame frame;
	
	Console()
	{
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				write(new byte[] {(byte)b}, 0, 1);
			}
			
			public void write(byte[] b, int off, int len)
			{
				out.write(b, off, len);
				try
				{
					// insertString is thread safe, so the lines can come from any thread.
					text.insertString(text.getLength(), new String(b, off, len), null);
				}
				catch(BadLocationException e)
				{
					e.printStackTrace(out);
				}
			}
		}, true));
	}
	
	/**
	 * Opens the window, or brings it to the front when it is open.
	 */
	final void Show()
	{
		if(GraphicsEnvironment.isHeadless())
			throw new HeadlessException();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if(frame == null)
				{
					JTextArea area = new JTextArea(text);
					area.setEditable(false);
					((DefaultCaret)area.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
					frame = new JFrame("CTF Console");
					frame.add(new JScrollPane(area));
					frame.setSize(800, 500);
				}
				frame.setVisible(true);
				frame.toFront();
			}
		});
	}
}

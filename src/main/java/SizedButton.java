/*
 * Button whose preferred size follows its label: text width plus 10 capped at 120, and font height
 * plus 2, with heights under 20 set to 19.
 */
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FontMetrics;

class SizedButton extends Button
{
	public SizedButton(String label)
	{
		super(label);
	}

	public Dimension getPreferredSize()
	{
		FontMetrics fm = getFontMetrics(getFont());
		int height = fm.getHeight() + 2;
		if(height < 20) height = 19;
		int width = fm.stringWidth(getLabel()) + 10;
		if(width > 120) width = 120;
		return new Dimension(width, height);
	}
}

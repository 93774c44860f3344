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
		int dim1 = fm.getHeight() + 2;
		// A height under 20 becomes 19, and any larger height is kept.
		if(dim1 < 20) dim1 = 19;
		int dim0 = fm.stringWidth(getLabel()) + 10;
		// Width is the label width plus 10, capped at 120.
		if(dim0 > 120) dim0 = 120;
		return new Dimension(dim0, dim1);
	}
}

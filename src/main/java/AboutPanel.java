import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The rolodex page naming the game, its version and whether it is licensed.
 */
public final class AboutPanel extends JPanel
{
    public AboutPanel()
    {
        super(new GridLayout(3, 1));

        JLabel titleLabel = new JLabel(Board3D.GAME_TITLE, JLabel.CENTER);

        titleLabel.setFont(new Font("Serif", Font.BOLD, 42));
        add(titleLabel);
        add(new JLabel("Version " + Settings.majorVersion + "." + Settings.minorVersion + "."
                       + Settings.build, JLabel.CENTER));
        add(new JLabel(Settings.isLicensed() ? "Licensed" : "Unlicensed", JLabel.CENTER));
    }
}

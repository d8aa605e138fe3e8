import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

/**
 * A label showing the licence page's address that opens it in the desktop browser when clicked.
 */
public final class WebLaunchLabel extends JLabel
{
    public static final String LICENSE_PAGE = "http://www.studio.example/license.html";

    public WebLaunchLabel()
    {
        super(LICENSE_PAGE);
        setOpaque(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // Without a desktop browser the click is only reported.
                try {
                    Desktop.getDesktop().browse(new URI(LICENSE_PAGE));
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        });
    }
}

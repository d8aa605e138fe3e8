import java.awt.BorderLayout;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A rolodex page showing the document at a URL, scrolling. editable is handed to the page as it is.
 */
public final class DocumentationPanel extends JPanel
{
    private JEditorPane page = new JEditorPane();

    /**
     * The instructions page.
     */
    public DocumentationPanel()
    {
        this("file:doc/Instructions.htm", false);
    }

    /**
     * The document is read before the constructor returns, so the page is complete before any
     * window holding it is laid out. One that can't be read leaves the panel empty.
     */
    public DocumentationPanel(String url, boolean editable)
    {
        super(new BorderLayout());

        try {
            URLConnection connection = new URL(url).openConnection();

            page.setContentType(connection.getContentType());
            page.read(connection.getInputStream(), page.getDocument());
        } catch (Exception ex) { ex.printStackTrace(); }
        page.setEditable(editable);

        add(new JScrollPane(page), BorderLayout.CENTER);
    }
}

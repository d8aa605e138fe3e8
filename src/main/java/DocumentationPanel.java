import java.awt.BorderLayout;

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

    public DocumentationPanel(String url, boolean editable)
    {
        super(new BorderLayout());

        // A page that can't be read leaves the panel empty.
        try {
            page.setPage(url);
        } catch (Exception ex) { ex.printStackTrace(); }
        page.setEditable(editable);

        add(new JScrollPane(page), BorderLayout.CENTER);
    }
}

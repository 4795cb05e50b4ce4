package welroren.secsignersigg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of a parsed XML document; names are compared without namespace prefix.
 */
public class XmlElement
{
    final Element element;

    XmlElement(Element element)
    {
        this.element = element;
    }

    /**
     * @param localName the name without prefix, null for any element
     * @return the first child element with that name, null if there is none
     */
    public XmlElement getChild(String localName) throws ParseException
    {
        for (XmlElement child : getChildren())
            if (null == localName || localName.equals(child.getLocalName()))
                return child;
        return null;
    }

    /** @return the child elements in document order. */
    List<XmlElement> getChildren()
    {
        List<XmlElement> children = new ArrayList<>();
        for (Node n = element.getFirstChild(); null != n; n = n.getNextSibling())
            if (n instanceof Element)
                children.add(new XmlElement((Element) n));
        return children;
    }

    String getLocalName()
    {
        return element.getLocalName();
    }

    /** @return the text content, trimmed. */
    public String getText()
    {
        return element.getTextContent().trim();
    }

    /** @return the "class" attribute, null if absent. */
    public String getClassName()
    {
        return element.hasAttribute("class") ? element.getAttribute("class") : null;
    }
}

package welroren.secsignersigg;

import java.text.ParseException;
import java.util.Vector;

/** The signed or unsigned attributes of a signer info: a SET OF Attribute. */
public class AttributeTable extends ParsedStructure
{
    private final Vector<Attribute> attributes = new Vector<Attribute>();


    /** @param set the attribute SET, kept as read (its DER is what a signature covers) */
    AttributeTable (Asn1Sequence set) throws ParseException
    {
        encoding = set;
        for (int i = 0; i < set.size(); i++)
            attributes.add(Attribute.create(sequence(set.get(i), "Attribute")));
    }


    /** @return the first attribute of the type, or null */
    Attribute get (String oid)
    {
        for (Attribute a : attributes)
            if (a.getType().matches(oid))
                return a;
        return null;
    }


    public Attribute get (int index)
    {
        return attributes.get(index);
    }


    public int size()
    {
        return attributes.size();
    }


    /** Adds an attribute; the set is then written in DER order. */
    void add (Attribute attribute)
    {
        attributes.add(attribute);
        ((Asn1Sequence)encoding).add(attribute);
    }


    @Override
    public String format (String indent, boolean indentFirst) throws ParseException
    {
        StringBuffer s = new StringBuffer(indentFirst ? indent : "");
        s.append("{\n");
        for (Attribute a : attributes)
            s.append(a.format(indent + "    ", true)).append('\n');
        return s.append(indent).append('}').toString();
    }
}

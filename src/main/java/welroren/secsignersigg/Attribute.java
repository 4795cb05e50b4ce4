package welroren.secsignersigg;

import java.text.ParseException;

/**
 * One attribute of a signer info: Attribute ::= SEQUENCE { attrType OBJECT
 * IDENTIFIER, attrValues SET OF AttributeValue }.
 */
public class Attribute extends ParsedStructure
{
    private final Asn1ObjectIdentifier type;
    private final Asn1Sequence values;


    /** @param values the attrValues SET */
    protected Attribute (Asn1ObjectIdentifier type, Asn1Sequence values) throws ParseException
    {
        this.type = type;
        this.values = values;
        Asn1Sequence seq = new Asn1Sequence(true);
        seq.add(type);
        seq.add(values);
        encoding = seq;
    }


    /** Creates the typed attribute for the type of an Attribute sequence, keeping its bytes. */
    static Attribute create (Asn1Sequence attribute) throws ParseException
    {
        if (attribute.size() != 2 || !(attribute.get(0) instanceof Asn1ObjectIdentifier))
            throw new ParseException("Invalid attribute " + attribute, 0);
        Asn1ObjectIdentifier type = (Asn1ObjectIdentifier)attribute.get(0);
        Asn1Sequence values = sequence(attribute.get(1), "attrValues");
        Attribute result;
        if (type.matches(Asn1ObjectIdentifier.COMMITMENT_TYPE_INDICATION))
            result = new CommitmentTypeAttribute(values);
        else if (type.matches(Asn1ObjectIdentifier.CONTENT_TIMESTAMP))
            result = new ContentTimeStampAttribute(values);
        else if (type.matches(Asn1ObjectIdentifier.COUNTER_SIGNATURE))
            result = new CounterSignatureAttribute(values);
        else
            result = new Attribute(type, values);
        result.encoding = attribute;
        return result;
    }


    public Asn1ObjectIdentifier getType()
    {
        return type;
    }


    /** @return the attrValues SET */
    public Asn1Sequence getValues()
    {
        return values;
    }


    @Override
    public String format (String indent, boolean indentFirst) throws ParseException
    {
        StringBuffer s = new StringBuffer(indentFirst ? indent : "");
        s.append("{\n").append(type.format(indent + "    ", true)).append('\n');
        for (int i = 0; i < values.size(); i++)
            s.append(values.get(i).format(indent + "    ", true)).append('\n');
        return s.append(indent).append('}').toString();
    }
}

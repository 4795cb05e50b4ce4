/*
 * Holds a list of algorithm identifiers inside one ASN.1 sequence. The parsing constructor
 * replaces each nested sequence in place with an AlgorithmIdentifier, so get can cast its
 * elements. Encoding and length calls go to the sequence.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

public class AlgorithmIdentifierList extends ASNObject implements Asn1Encodable
{

	private Asn1Sequence array;

	public AlgorithmIdentifierList ()
	{
		this.array = new Asn1Sequence (false);
	}

	public AlgorithmIdentifierList (Asn1Sequence array) throws ParseException
	{
		this.array = array;

		for (int i = 0; i < array.size(); i++)
		{
			ASNObject obj = array.get(i);
			// Elements that are not sequences stay as they are, and get throws a
			// ClassCastException for them.
			if (obj instanceof Asn1Sequence)
				array.set(new AlgorithmIdentifier((Asn1Sequence) obj), i);
		}
	}

	public void add (AlgorithmIdentifier sa) throws ParseException
	{
		array.add(sa);
	}

	public AlgorithmIdentifier get (int num) throws ParseException
	{
		return (AlgorithmIdentifier)array.get(num);
	}

	public int size() throws ParseException
	{
		return array.size();
	}

	@Override
	public byte[] getContent() throws IOException
	{
		return array.getContent();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		array.writeTo(out);
	}

	@Override
	public long getContentLength()
	{
		return array.getContentLength();
	}

	@Override
	public long getTotalLength()
	{
		return array.getTotalLength();
	}

	/**
	 * Produces a textual representation of a ASN1 Object.
	 */
	@Override
	public String format(String indent, boolean indentFirst) throws ParseException
	{
		String i = indent + "    ";
		StringBuffer s = new StringBuffer();

		if (indentFirst)
			s.append(indent);
		s.append("{\n");

		for (int j = 0; j < size(); j++)
		{
			// Each entry goes on its own line, indented four spaces more than the braces.
			s.append(get (j).format(i, true) + '\n');
		}

		s.append(indent + "}");

		return s.toString();
	}}

/*
 * Represents an ASN.1 algorithm identifier: a sequence whose first element is an object identifier
 * and whose optional second element holds parameters. It is built either from parts, which are
 * appended to a fresh sequence, or by parsing an existing sequence through parseFields. Encoding,
 * content and length calls go straight to that sequence, and format prints the fields as an
 * indented block.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

public class AlgorithmIdentifier extends ASNObject implements
	Asn1Encodable {
	private Asn1Sequence algorithm_identifier;

	private Asn1ObjectIdentifier algorithm;

	private ASNObject parameters;

	public AlgorithmIdentifier(Asn1ObjectIdentifier algorithm,
			ASNObject parameters) {
		// The sequence drives all encoding. Parameters are appended only when non-null, so a built
		// identifier has one element or two.
		algorithm_identifier = new Asn1Sequence(true);
		this.algorithm = algorithm;
		this.parameters = parameters;
		algorithm_identifier.add(this.algorithm);
		if (parameters != null)
			algorithm_identifier.add(this.parameters);
	}

	public AlgorithmIdentifier(Asn1Sequence obj)
			throws ParseException {
		algorithm_identifier = obj;
		parseFields();
	}

	public void parseFields() throws ParseException {
		// Both fields are cleared first, so a parse that fails on the first element leaves neither
		// field holding a value from an earlier parse.
		algorithm = null;
		parameters = null;
		ASNObject algo = algorithm_identifier.get(0);
		if (!(algo instanceof Asn1ObjectIdentifier)) {
			throw new ParseException(
				"Algorithm must be object identifier, not " + algo
					+ " in " + algorithm_identifier, 0);
		}

		algorithm = (Asn1ObjectIdentifier) algo;
		// Only the second element is read as parameters; any elements after it are kept in the
		// sequence but not exposed.
		if (size() > 1) {
			parameters = algorithm_identifier.get(1);
		}
	}

	public Asn1ObjectIdentifier getAlgorithm() {
		return algorithm;
	}

	public ASNObject getParameters() {
		return parameters;
	}

	public int size() {
		return algorithm_identifier.size();
	}

	@Override
	public byte[] getContent() {
		return algorithm_identifier.getContent();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		algorithm_identifier.writeTo(out);
	}

	@Override
	public long getContentLength() {
		return algorithm_identifier.getContentLength();
	}

	@Override
	public long getTotalLength()
	{
		return algorithm_identifier.getTotalLength();
	}

	@Override
	public String format(String indent, boolean indentFirst)
			throws ParseException {
		String ind = indent + "    ";
		String ind2 = indent + "        ";
		StringBuffer s = new StringBuffer();

		if (indentFirst)
			s.append(indent);
		s.append("{\n");

		// Labels are indented four spaces and their values eight, so nested values line up beneath
		// their labels.
		s.append(ind + "algorithm =\n");
		s.append(getAlgorithm().format(ind2, true) + '\n');
		if (getParameters() != null) {
			s.append(ind + "parameters =\n");
			s.append(getParameters().format(ind2, true) + '\n');
		}
		s.append(indent);
		s.append("}");

		return s.toString();
	}}

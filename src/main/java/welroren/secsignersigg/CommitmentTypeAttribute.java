/*
 * Parses a commitment-type-indication attribute value into a commitment type identifier, an
 * optional qualifier identifier and an optional qualifier value, then renders them either as a
 * one-line summary or as an indented block. The constructor hands the fixed attribute type and the
 * value set to the superclass, requires the set to hold at most one value, and takes each field
 * from a fixed position. describe and format only read the fields that the constructor filled.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class CommitmentTypeAttribute extends Attribute
{
   private Asn1ObjectIdentifier commitmentType;
   private Asn1ObjectIdentifier commitmentQualifier;
   private ASNObject qualifierValue;

   protected CommitmentTypeAttribute(Asn1Sequence attributeSequence)
      throws ParseException
   {
      super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.COMMITMENT_TYPE_INDICATION), attributeSequence);

      // A set with two or more values is logged and rejected before any field is read.
      if (attributeSequence.size() > 1)
      {
         Logger.logError(attributeSequence.toString());
         throw new ParseException("CommitmentTypeIndication set shall have only one component.", 0);
      }

      Asn1Sequence commitmentTypeIndication = (Asn1Sequence)attributeSequence.get(0);
      commitmentType = (Asn1ObjectIdentifier)commitmentTypeIndication.get(0);

      // A second element is a sequence whose first member is itself a sequence holding the
      // qualifier identifier followed by an optional value.
      if (commitmentTypeIndication.size() > 1)
      {
         Asn1Sequence commitmentTypeQualifier =
            (Asn1Sequence)((Asn1Sequence)commitmentTypeIndication.get(1)).get(0);
         commitmentQualifier = (Asn1ObjectIdentifier)commitmentTypeQualifier.get(0);
         if (commitmentTypeQualifier.size() > 1)
            qualifierValue = commitmentTypeQualifier.get(1);
      }
   }

   /**
    * Joins the fields that are present with ", ", so a type and qualifier without a value give
    * "type, qualifier".
    */
   public String describe()
   {
      StringBuffer result = new StringBuffer();
      result.append(commitmentType);
      if (null != commitmentQualifier)
      {
         if (result.length() > 0)
            result.append(", ");
         result.append(commitmentQualifier);
      }
      if (null != qualifierValue)
      {
         if (result.length() > 0)
            result.append(", ");
         result.append(qualifierValue);
      }
      return result.toString();
   }

   @Override
   public String format(String indent, boolean indentFirstLine)
   {
      String subIndent = indent + "    ";
      StringBuffer result = new StringBuffer();
      if (indentFirstLine)
         result.append(indent);
      result.append('{');
      result.append('\n');
      // The attribute type comes first, then one line per present field, each indented by four
      // more spaces than the braces.
      result.append(getType().format(subIndent, true) + '\n');
      result.append(subIndent + "commitment type ID = " + commitmentType + '\n');
      if (null != commitmentQualifier)
         result.append(subIndent + "commitment qualifier ID = " + commitmentQualifier + '\n');
      if (null != qualifierValue)
         result.append(subIndent + "qualifier = " + qualifierValue + '\n');
      result.append(indent + '}');
      return result.toString();
   }
}

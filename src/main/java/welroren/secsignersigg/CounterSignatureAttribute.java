/*
 * Parses a counter-signature attribute in which every element of the value set is a signer-info
 * sequence, builds one SignerInfo per element in set order, and formats each one under a label.
 */
package welroren.secsignersigg;

import java.text.ParseException;
import java.util.LinkedList;

public class CounterSignatureAttribute extends Attribute
{
   private SignerInfo[] counterSignatures;

   protected CounterSignatureAttribute(Asn1Sequence attributeSequence)
      throws ParseException
   {
      super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.COUNTER_SIGNATURE), attributeSequence);

      LinkedList list = new LinkedList();
      // An empty value set gives an empty array rather than null.
      for (int i = 0; i < attributeSequence.size(); i++)
      {
         Asn1Sequence counterSignatureSequence = (Asn1Sequence)attributeSequence.get(i);
         SignerInfo counterSignature =
            new SignerInfo(counterSignatureSequence, true);

         list.add(counterSignature);
      }
      // The array keeps the same order as the value set.
      counterSignatures = (SignerInfo[])list.toArray(new SignerInfo[list.size()]);
   }

   public SignerInfo[] getCounterSignatures()
   {
      // Returns the internal array itself, so changes made by the caller reach this attribute.
      return counterSignatures;
   }

   @Override
   public String format(String indent, boolean indentFirstLine)
      throws ParseException
   {
      String subIndent = indent + "    ";
      StringBuffer result = new StringBuffer();
      if (indentFirstLine)
         result.append(indent);
      result.append('{');
      result.append('\n');
      result.append(getType().format(subIndent, true) + '\n');

      for (int i = 0; i < counterSignatures.length; i++)
      {
         // Each counter signature gets its own label line before its formatted block.
         result.append(subIndent + "counter signature = " + '\n');
         result.append(counterSignatures[i].format(subIndent, true) +
            "\n");
      }
      result.append(indent + '}');
      return result.toString();
   }
}

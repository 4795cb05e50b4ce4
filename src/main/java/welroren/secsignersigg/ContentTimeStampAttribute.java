/*
 * Parses a content time-stamp attribute, whose value set must hold exactly one element, into a
 * time-stamp token and formats that token as an indented block beneath the attribute type.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;

public class ContentTimeStampAttribute extends Attribute
{
   private TimeStampToken timeStamp;

   public ContentTimeStampAttribute(Asn1Sequence attributeSequence)
      throws ParseException
   {
      super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.CONTENT_TIMESTAMP), attributeSequence);
      // Both an empty set and a set with two or more values are rejected.
      if (attributeSequence.size() != 1)
      {
         Logger.logError("contentTimeStampSet = " + attributeSequence);
         throw new ParseException("ContentTimeStamp attribute shall have only one value.", 0);
      }
      // An IOException from parsing the token is logged and rethrown as a ParseException carrying
      // its message, so callers handle a single exception type.
      try
      {
         timeStamp = new TimeStampToken((Asn1Sequence)attributeSequence.get(0));
      } catch (IOException e)
      {
         Logger.logException(e);
         throw new ParseException("IOExceptioin in ContentTimeStamp attribute: " +
            e.getMessage(), 0);
      }
   }

   public TimeStampToken getTimeStamp()
   {
      return timeStamp;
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
      // The token is formatted at the sub-indent, so it nests inside the braces.
      result.append(timeStamp.format(subIndent, true) + "\n");
      result.append(indent + '}');
      return result.toString();
   }
}

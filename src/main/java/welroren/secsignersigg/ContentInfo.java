/*
 * Wraps a content-info sequence made of a content-type identifier and an optional tagged content
 * element. An object is either built from a type and content, which assembles the sequence, or
 * read from an existing sequence or a stream, which parses it. Both paths end in decodeContent,
 * which turns the raw content into a richer object chosen by the content type. The ber flag fixed
 * at construction decides how the tagged element is unwrapped and is passed on to signed-data
 * decoding. Encoding, lengths and writing all come from the held sequence, not from the decoded
 * content.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

public class ContentInfo extends ASNObject implements Asn1Encodable

{
   /**
    * The encoded form; getContent, writeTo and both length methods read only this.
    */
   protected Asn1Sequence sequence;

   private Asn1ObjectIdentifier contentType;
   private ASNObject content;
   /**
    * Equals content when the type is unrecognised or decoding throws.
    */
   private ASNObject decodedContent;
   /**
    * Every public constructor sets this to true.
    */
   private boolean ber;

   public ContentInfo(Asn1ObjectIdentifier inContentType,
      ASNObject inContent) throws ParseException
   {
      this(inContentType, inContent, true);
   }

   private ContentInfo(Asn1ObjectIdentifier contentType, ASNObject content,
      boolean ber)
      throws ParseException
   {
      sequence = new Asn1Sequence(true);
      this.contentType = contentType;
      this.content = content;
      this.ber = ber;

      sequence.add(this.contentType);
      if (this.content != null)
         this.sequence.add(new TaggedObject(this.content, 0, !ber));
      // Runs here as well, so getDecodedContent is filled for built objects just as for parsed
      // ones.
      decodeContent();
   }

   public ContentInfo(Asn1Sequence contInfo) throws ParseException
   {
      setSequence(contInfo, true);
   }

   protected ContentInfo(Asn1Sequence contInfo, boolean ber)
      throws ParseException
   {
      setSequence(contInfo, ber);
   }

   public ContentInfo(InputStream in)
      throws ParseException, IOException
   {
      this(in, true);
   }

   private ContentInfo(InputStream in, boolean insistOnBER)
      throws ParseException, IOException
   {
      ASNObject object = Asn1Parser.parse(in);
      // Only a sequence at the top level is accepted; any other parsed object is rejected with its
      // class name.
      if (!(object instanceof Asn1Sequence))
         throw new ParseException("Invalid ContInfo class: " +
            object.getClass().getName(), 0);
      setSequence((Asn1Sequence)object, insistOnBER);
   }

   /**
    * ber must be set before parseContent runs, because parseContent and decodeContent both read
    * it.
    */
   private final void setSequence(Asn1Sequence sequence, boolean ber)
      throws ParseException
   {
      this.sequence = sequence;
      this.ber = ber;
      parseContent();
   }

   public boolean getBer()
   {
      return ber;
   }

   public void parseContent() throws ParseException
   {
      contentType = (Asn1ObjectIdentifier)sequence.get(0);

      // When only the type is present, content is left unset and decodeContent returns at once.
      if (componentCount() > 1)
      {
         if (ber)
         {
            content = ((TaggedObject)sequence.get(1)).getObject();
         } else
         {
            // Without BER, the tagged element is reread implicitly as tag 16, the ASN.1 universal
            // SEQUENCE tag.
            content = ((TaggedObject)sequence.get(1)).getImplicit(16);

         }
      }
      decodeContent();
   }

   private final void decodeContent() throws ParseException
   {
      if (content == null)
         return;

      // Objects that are already decoded are reused, and a TST info is built from the content's
      // bytes.
      try
      {
         if (contentType.matches(Asn1ObjectIdentifier.SIGNED_DATA))
         {
            if (content instanceof SignedDataWrapper)
               decodedContent = content;
            else if (content instanceof StreamWrapper)
               decodedContent = content;
            else
            {
               // The signed-data wrapper needs an explicit decode call after it is constructed.
               decodedContent = new SignedDataWrapper((Asn1Sequence)content, ber);
               ((SignedDataWrapper)decodedContent).decode();
            }
         } else if (contentType.matches(Asn1ObjectIdentifier.CONTENT_DATA_STRUCTURE))
         {
            if (content instanceof ContentDataStructure)
               decodedContent = content;
            else
               decodedContent = new ContentDataStructure((Asn1Sequence)content);
         } else if (contentType.matches(Asn1ObjectIdentifier.CONTENT_DIGEST))
         {
            if (content instanceof ContentDigest)
               decodedContent = content;
            else
               decodedContent = new ContentDigest((Asn1Sequence)content);
         } else if (contentType.matches(Asn1ObjectIdentifier.TST_INFO))
         {
            decodedContent = new TstInfo(content.getContent());
         } else
            decodedContent = content;
      } catch (Exception e)
      {
         Logger.logException(e);
         decodedContent = content;
      }
   }

   public Asn1ObjectIdentifier getContentType()
   {
      return contentType;
   }

   public ASNObject getContentObject()
   {
      return content;
   }

   public byte[] getContentBytes() throws IOException
   {
      if (content == null)
         return null;
      byte[] result = null;
      // An octet string yields its octets, while any other content yields its own content bytes.
      if (content instanceof OctetString)
      {
         result = ((OctetString)content).getOctets();
      } else
         result = content.getContent();
      return result;
   }

   public ASNObject getDecodedContent()
   {
      return decodedContent;
   }

   private final int componentCount() throws ParseException
   {
      return sequence.size();
   }

   @Override
   public byte[] getContent() throws IOException
   {
      return sequence.getContent();
   }

   @Override
   public void writeTo(OutputStream out) throws IOException
   {
      sequence.writeTo(out);
   }

   @Override
   public long getContentLength()
   {
      return sequence.getContentLength();
   }

   @Override
   public long getTotalLength()
   {
      return sequence.getTotalLength();
   }

   @Override
   public String format(String indent, boolean indentFirstLine) throws ParseException
   {
      return formatDetailed(indent, indentFirstLine, true);
   }

   /**
    * Only octet-string and signed-data content receive the recurse flag; other decoded types use
    * their plain format.
    */
   public String formatDetailed(String indent, boolean indentFirstLine,
      boolean recurse) throws ParseException

   {
      String subIndent = indent + "    ";
      String subSubIndent = subIndent + "    ";
      StringBuffer result = new StringBuffer();
      if (indentFirstLine)
         result.append(indent);
      result.append('{');
      result.append('\n');
      result.append(subIndent + "content type = " + getContentType().toString() + '\n');
      if (getContentObject() != null)
      {
         result.append(subIndent + "content =\n");
         if (getDecodedContent() instanceof OctetString)
         {
            result.append(((OctetString)getDecodedContent()).formatDetailed(subSubIndent, true, recurse) + '\n');
         } else if (getDecodedContent() instanceof SignedDataWrapper)
         {
            result.append(((SignedDataWrapper)getDecodedContent()).formatDetailed(subIndent, true, recurse) + '\n');
         } else
            result.append(getDecodedContent().format(subIndent, true) + '\n');
      }
      result.append(indent);
      result.append('}');
      return (result.toString());
   }
}

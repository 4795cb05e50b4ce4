package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed PDF file: cross-reference tables and streams (with their updates), object streams,
 * the trailer, the page tree and the standard security handler's decryption.
 */
public class PdfDocument
{
  /** The whole file */
  public byte[] pdfBytes;

  private final Map<Integer,ObjectReference> xref= new HashMap<Integer,ObjectReference>();
  private final Map<Integer,Long> offsets= new HashMap<Integer,Long>();
  private final Map<Integer,PdfValue> objects= new HashMap<Integer,PdfValue>();
  private PdfDictionary trailer;
  private PdfEncryption encryption;
  private int encryptNumber= -1;
  private boolean inObjectStream;
  private List<PdfDictionary> pages;
  private String text;

  public PdfDocument ( byte[] data )
  throws ParseException, PasswordRequiredException
  {
    this( data, "" );
  }

  /**
   * @param password the user or owner password of an encrypted file
   * @throws PasswordRequiredException if the file is encrypted and the password is wrong
   */
  public PdfDocument ( byte[] data , String password )
  throws ParseException, PasswordRequiredException
  {
    this.pdfBytes= data;
    this.readXrefChain( this.startXref() );
    PdfValue encrypt= this.trailer.getValue( "Encrypt" );
    if ( encrypt != null ) {
      if ( encrypt instanceof PdfReference )
        this.encryptNumber= encrypt.getObjectNumber();
      PdfValue dict= this.trailer.getResolved( "Encrypt" );
      if ( !( dict instanceof PdfDictionary ) )
        throw new ParseException( "PDF encryption dictionary missing",0 );
      PdfValue ids= this.trailer.getResolved( "ID" );
      PdfValue id= ids instanceof PdfArray && ( (PdfArray) ids ).size() > 0 ? ( (PdfArray) ids ).get( 0 ) : null;
      byte[] idBytes= stringBytes( id );
      this.encryption= new PdfEncryption( (PdfDictionary) dict, idBytes == null ? new byte[0] : idBytes, password );
      this.objects.clear();
    }
  }

  /**
   * @return the object, or null if it is free or missing
   */
  public PdfValue getObject( int number )
  throws ParseException
  {
    if ( this.objects.containsKey( number ) )
      return this.objects.get( number );
    ObjectReference ref= this.xref.get( number );
    PdfValue value= null;
    if ( ref != null && !ref.isFree() ) {
      boolean outer= this.inObjectStream;
      this.inObjectStream= ref.isCompressed();
      try {
        value= ref.isCompressed() ? this.readCompressed( number, ref ) : this.readObject( number );
      }
      finally {
        this.inObjectStream= outer;
      }
    }
    this.objects.put( number, value );
    return value;
  }

  public void removeObject( int number )
  {
    this.xref.remove( number );
    this.offsets.remove( number );
    this.objects.remove( number );
  }

  /**
   * @return the decryption of strings, null if the file is not encrypted or while an
   *  object stream's objects are parsed (their strings are not encrypted on their own)
   */
  public PdfEncryption getStringEncryption()
  {
    return this.inObjectStream ? null : this.encryption;
  }

  public boolean isEncrypted()
  {
    return this.encryption != null;
  }

  /** True if the file is encrypted including its metadata */
  public boolean isMetadataEncrypted()
  {
    return this.encryption != null && this.encryption.isMetadataEncrypted();
  }

  /** Decrypts stream data of the given object */
  public byte[] decrypt( byte[] data , int number , int generation )
  throws ParseException
  {
    return this.encryption == null ? data : this.encryption.decrypt( data, number, generation, false );
  }

  public byte[] encryptBytes( byte[] data , int number , int generation , boolean isString )
  throws ParseException
  {
    return this.encryption == null ? data : this.encryption.encrypt( data, number, generation, isString );
  }

  public int getPageCount()
  throws ParseException
  {
    return this.pages().size();
  }

  /**
   * A page's entry, inherited from the page tree if the page has none (Resources, MediaBox, CropBox, Rotate).
   */
  public PdfValue getPageAttribute( int index , String key )
  throws ParseException
  {
    PdfDictionary node= this.pages().get( index );
    for ( int depth= 0; node != null && depth < 64; depth++ ) {
      PdfValue value= node.getResolved( key );
      if ( value != null )
        return value;
      PdfValue parent= node.getResolved( "Parent" );
      node= parent instanceof PdfDictionary ? (PdfDictionary) parent : null;
    }
    return null;
  }

  /**
   * @return the decoded content streams of a page, joined by line feeds
   */
  public byte[] getPageContent( int index )
  throws ParseException
  {
    PdfValue contents= this.pages().get( index ).getResolved( "Contents" );
    List<PdfValue> parts= new ArrayList<PdfValue>();
    if ( contents instanceof PdfArray )
      for ( int i= 0; i < ( (PdfArray) contents ).size(); i++ )
        parts.add( this.resolve( ( (PdfArray) contents ).get( i ) ) );
    else
      parts.add( contents );
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    for ( PdfValue part : parts ) {
      byte[] data= part instanceof PdfDictionary ? ( (PdfDictionary) part ).decodeStream() : null;
      if ( data != null ) {
        out.write( data, 0, data.length );
        out.write( '\n' );
      }
    }
    return out.toByteArray();
  }

  /**
   * @return the 0-based index of a page given by reference or dictionary, a number's value, else -1
   */
  public int getPageIndex( PdfValue page )
  {
    if ( page instanceof PdfNumber )
      return ( (PdfNumber) page ).intValue();
    if ( page instanceof PdfReference || page instanceof PdfDictionary ) {
      try {
        List<PdfDictionary> list= this.pages();
        for ( int i= 0; i < list.size(); i++ ) {
          PdfDictionary candidate= list.get( i );
          if ( candidate == page || page.getObjectNumber() > 0 && candidate.getObjectNumber() == page.getObjectNumber() )
            return i;
        }
      }
      catch ( ParseException e ) {
        Logger.logException( e );
      }
    }
    return -1;
  }

  /**
   * Lists the signatures of the signature fields (and /Sig or /DocTimeStamp values of fields),
   * ordered by SignatureOrderComparator. A signature whose /ByteRange does not frame exactly
   * its /Contents is left out.
   */
  public List<PdfSignature> getSignatures()
  throws ParseException
  {
    Map<PdfDictionary,HashSet<Integer>> found= new java.util.LinkedHashMap<PdfDictionary,HashSet<Integer>>();
    PdfValue root= this.trailer.getResolved( "Root" );
    PdfValue form= root instanceof PdfDictionary ? ( (PdfDictionary) root ).getResolved( "AcroForm" ) : null;
    PdfValue fields= form instanceof PdfDictionary ? ( (PdfDictionary) form ).getResolved( "Fields" ) : null;
    this.collectSignatures( fields, null, found, new HashSet<Integer>() );
    List<Integer> ends= new ArrayList<Integer>();
    for ( int at= this.text().indexOf( "%%EOF" ); at >= 0; at= this.text().indexOf( "%%EOF", at + 5 ) ) {
      int end= at + 5;
      end+= end < this.pdfBytes.length && this.pdfBytes[ end ] == '\r' ? 1 : 0;
      end+= end < this.pdfBytes.length && this.pdfBytes[ end ] == '\n' ? 1 : 0;
      ends.add( end );
    }
    List<int[]> ranges= new ArrayList<int[]>();
    List<PdfDictionary> dicts= new ArrayList<PdfDictionary>();
    for ( PdfDictionary sig : found.keySet() ) {
      int[] range= this.byteRange( sig );
      if ( range != null ) {
        int i= 0;
        while ( i < ranges.size() && ranges.get( i )[2] + ranges.get( i )[3] <= range[2] + range[3] )
          i++;
        ranges.add( i, range );
        dicts.add( i, sig );
      }
    }
    PdfValue dss= root instanceof PdfDictionary ? ( (PdfDictionary) root ).getResolved( "DSS" ) : null;
    List<PdfSignature> result= new ArrayList<PdfSignature>();
    for ( int index= 0; index < dicts.size(); index++ ) {
      PdfDictionary sig= dicts.get( index );
      int[] r= ranges.get( index );
      byte[] contents= ( (PdfHexString) sig.getValue( "Contents" ) ).getBytes();
      byte[] pkcs7= derPrefix( contents );
      PdfValue subFilter= sig.getValue( "SubFilter" );
      String subFilterName= subFilter instanceof PdfName ? ( (PdfName) subFilter ).getName() : null;
      CmsSignedData cms;
      try {
        cms= "adbe.x509.rsa_sha1".equals( subFilterName ) ? new CmsSignedData() : new CmsSignedData( pkcs7 );
      }
      catch ( IOException e ) {
        throw new ParseException( "Signature "+index+" has no CMS signed data: "+e.getMessage(),0 );
      }
      PdfValue cert= sig.getResolved( "Cert" );
      if ( cert instanceof PdfArray && ( (PdfArray) cert ).size() > 0 )
        cert= this.resolve( ( (PdfArray) cert ).get( 0 ) );
      Date date= parseDate( sig.getResolved( "M" ) );
      if ( date == null && cms.getSignerCount() > 0 )
        date= cms.getSigningTime( 0 );
      PdfDictionary store= dss instanceof PdfDictionary ? (PdfDictionary) dss : null;
      String[] keys= { "Certs", "OCSPs", "CRLs" };
      PdfValue vri= store == null ? null : store.getResolved( "VRI" );
      PdfValue entry= vri instanceof PdfDictionary ?
       ( (PdfDictionary) vri ).getResolved( HexEncoder.encode( PdfEncryption.digest( "SHA-1", contents ) ) ) : null;
      if ( entry instanceof PdfDictionary ) {
        store= (PdfDictionary) entry;
        keys= new String[] { "Cert", "OCSP", "CRL" };
      }
      List<byte[]> certs= this.dssStreams( store, keys[0] );
      List<byte[]> ocsps= this.dssStreams( store, keys[1] );
      List<byte[]> crls= this.dssStreams( store, keys[2] );
      try {
        DssCertificate[] dssCerts= certs.isEmpty() ? null : new DssCertificate[ certs.size() ];
        for ( int i= 0; i < certs.size(); i++ )
          dssCerts[ i ]= new DssCertificate( certs.get( i ) );
        DssOcspResponse[] dssOcsps= ocsps.isEmpty() ? null : new DssOcspResponse[ ocsps.size() ];
        for ( int i= 0; i < ocsps.size(); i++ )
          dssOcsps[ i ]= new DssOcspResponse( ocsps.get( i ) );
        DssCrl[] dssCrls= crls.isEmpty() ? null : new DssCrl[ crls.size() ];
        for ( int i= 0; i < crls.size(); i++ )
          dssCrls[ i ]= new DssCrl( crls.get( i ) );
        int end= r[2] + r[3];
        int revision= 1;
        for ( int e : ends )
          revision+= e < end ? 1 : 0;
        result.add( new PdfSignature( this.pdfBytes, r[0], r[1], r[2], r[3], cms, pkcs7, stringBytes( cert ),
         dssCerts, dssOcsps, dssCrls, index, date, subFilterName,
         new SignatureEntry( sig, found.get( sig ), sig.getObjectNumber() ),
         revision, end == this.pdfBytes.length, ends.size() ) );
      }
      catch ( IOException e ) {
        throw new ParseException( "Validation data of signature "+index+" broken: "+e.getMessage(),0 );
      }
    }
    result.sort( new SignatureOrderComparator() );
    return result;
  }

  /** Finds the signature dictionaries in a field tree; FT is inherited */
  private void collectSignatures( PdfValue node , PdfValue type , Map<PdfDictionary,HashSet<Integer>> found ,
   Set<Integer> seen )
  throws ParseException
  {
    if ( node instanceof PdfReference && !seen.add( node.getObjectNumber() ) )
      return;
    PdfValue value= this.resolve( node );
    if ( value instanceof PdfArray ) {
      for ( int i= 0; i < ( (PdfArray) value ).size(); i++ )
        this.collectSignatures( ( (PdfArray) value ).get( i ), type, found, seen );
      return;
    }
    if ( !( value instanceof PdfDictionary ) )
      return;
    PdfDictionary field= (PdfDictionary) value;
    if ( field.getValue( "FT" ) != null )
      type= field.getValue( "FT" );
    PdfValue sig= field.getResolved( "V" );
    if ( sig instanceof PdfDictionary && ( ( type != null && type.isNamed( "Sig" ) )
     || ( (PdfDictionary) sig ).isType( "Sig" ) || ( (PdfDictionary) sig ).isType( "DocTimeStamp" ) ) ) {
      if ( !found.containsKey( sig ) )
        found.put( (PdfDictionary) sig, new HashSet<Integer>() );
      found.get( sig ).add( field.getObjectNumber() );
    }
    this.collectSignatures( field.getValue( "Kids" ), type, found, seen );
  }

  /** The /ByteRange of a signature if it starts the file and leaves out exactly the hexadecimal /Contents */
  private int[] byteRange( PdfDictionary sig )
  throws ParseException
  {
    PdfValue range= sig.getResolved( "ByteRange" );
    PdfValue contents= sig.getValue( "Contents" );
    if ( range instanceof PdfArray && ( (PdfArray) range ).size() == 4 && contents instanceof PdfHexString ) {
      int[] r= ( (PdfArray) range ).toIntArray();
      if ( r[0] == 0 && r[1] >= 0 && r[3] >= 0 && r[0] + r[1] < r[2] && r[2] + r[3] <= this.pdfBytes.length ) {
        String gap= this.text().substring( r[1], r[2] );
        if ( gap.startsWith( "<" ) && gap.endsWith( ">" ) && gap.substring( 1, gap.length() - 1 ).replaceAll( "\\s", "" )
         .equalsIgnoreCase( HexEncoder.encode( ( (PdfHexString) contents ).getBytes() ) ) )
          return r;
      }
    }
    Logger.logWarning( "Signature dictionary "+sig.getObjectNumber()+" has no valid /ByteRange around its /Contents" );
    return null;
  }

  /** The decoded streams of a DSS array entry */
  private List<byte[]> dssStreams( PdfDictionary store , String key )
  throws ParseException
  {
    List<byte[]> result= new ArrayList<byte[]>();
    PdfValue list= store == null ? null : store.getResolved( key );
    for ( int i= 0; list instanceof PdfArray && i < ( (PdfArray) list ).size(); i++ ) {
      PdfValue stream= this.resolve( ( (PdfArray) list ).get( i ) );
      if ( stream instanceof PdfDictionary && ( (PdfDictionary) stream ).decodeStream() != null )
        result.add( ( (PdfDictionary) stream ).decodeStream() );
    }
    return result;
  }

  /** The bytes up to the end of the DER value that starts the data (a signature's /Contents is zero padded) */
  private static byte[] derPrefix( byte[] data )
  {
    if ( data.length < 2 || ( data[1] & 0xFF ) == 0x80 || ( data[1] & 0xFF ) > 0x84 )
      return data;
    long length= data[1] & 0xFF;
    int header= 2;
    if ( length > 0x80 ) {
      int count= (int) length - 0x80;
      length= 0;
      for ( int i= 0; i < count && header < data.length; i++ )
        length= ( length << 8 ) | ( data[ header++ ] & 0xFF );
    }
    return header + length <= data.length ? Arrays.copyOf( data, (int) ( header + length ) ) : data;
  }

  /** The bytes of a literal or hexadecimal string, null for other values */
  static byte[] stringBytes( PdfValue value )
  throws ParseException
  {
    return value instanceof PdfHexString ? ( (PdfHexString) value ).getBytes()
     : value instanceof AbstractStream ? ( (AbstractStream) value ).getBytes() : null;
  }

  /** A PDF date "D:YYYYMMDDHHmmSSOHH'mm'" (later parts optional), null if there is none */
  private static Date parseDate( PdfValue value )
  throws ParseException
  {
    String date= value instanceof AbstractStream ? ( (AbstractStream) value ).getString()
     : value instanceof PdfHexString ? ( (PdfHexString) value ).toText( true, null ) : null;
    Matcher m= date == null ? null : Pattern.compile(
     "(?:D:)?(\\d{4})(\\d\\d)?(\\d\\d)?(\\d\\d)?(\\d\\d)?(\\d\\d)?(?:([Zz+-])(\\d\\d)?'?(\\d\\d)?'?)?.*" )
     .matcher( date.trim() );
    if ( m == null || !m.matches() )
      return null;
    int[] f= new int[9];
    for ( int i= 1; i <= 9; i++ )
      f[ i - 1 ]= i == 7 || m.group( i ) == null ? ( i == 2 || i == 3 ? 1 : 0 ) : Integer.parseInt( m.group( i ) );
    int offset= ( f[7] * 60 + f[8] ) * 60000 * ( "-".equals( m.group( 7 ) ) ? -1 : 1 );
    Calendar calendar= new GregorianCalendar( new SimpleTimeZone( offset, "PDF" ) );
    calendar.clear();
    calendar.set( f[0], f[1] - 1, f[2], f[3], f[4], f[5] );
    return calendar.getTime();
  }

  private PdfValue resolve( PdfValue value )
  throws ParseException
  {
    return value instanceof PdfReference ? this.getObject( value.getObjectNumber() ) : value;
  }

  private List<PdfDictionary> pages()
  throws ParseException
  {
    if ( this.pages == null ) {
      this.pages= new ArrayList<PdfDictionary>();
      PdfValue root= this.trailer.getResolved( "Root" );
      if ( root instanceof PdfDictionary )
        this.collectPages( ( (PdfDictionary) root ).getValue( "Pages" ), new HashSet<Integer>() );
    }
    return this.pages;
  }

  private void collectPages( PdfValue node , Set<Integer> seen )
  throws ParseException
  {
    if ( node instanceof PdfReference && !seen.add( node.getObjectNumber() ) )
      return;
    PdfValue value= this.resolve( node );
    if ( !( value instanceof PdfDictionary ) )
      return;
    PdfDictionary dict= (PdfDictionary) value;
    PdfValue kids= dict.getResolved( "Kids" );
    if ( kids instanceof PdfArray && !dict.isType( "Page" ) ) {
      for ( int i= 0; i < ( (PdfArray) kids ).size(); i++ )
        this.collectPages( ( (PdfArray) kids ).get( i ), seen );
    }
    else
      this.pages.add( dict );
  }

  /** Reads an uncompressed object at its offset, or wherever "n g obj" is found if the offset is wrong */
  private PdfValue readObject( int number )
  throws ParseException
  {
    Long offset= this.offsets.get( number );
    ByteInput in= new ByteInput( this.pdfBytes );
    PdfTokenizer tokenizer= new PdfTokenizer( in );
    int[] header= null;
    if ( offset != null ) {
      in.seek( offset );
      header= readHeader( tokenizer );
    }
    if ( header == null || header[0] != number ) {
      Matcher m= Pattern.compile( "(?<![0-9])"+number+"\\s+\\d+\\s+obj\\b" ).matcher( this.text() );
      long found= -1;
      while ( m.find() )
        found= m.start();
      if ( found < 0 ) {
        Logger.logWarning( "PDF object "+number+" not found" );
        return null;
      }
      in= new ByteInput( this.pdfBytes );
      in.seek( found );
      tokenizer= new PdfTokenizer( in );
      header= readHeader( tokenizer );
    }
    boolean decrypt= this.encryption != null && number != this.encryptNumber;
    PdfObject value= PdfObject.parseObject( tokenizer, in, this, true, false, false, decrypt );
    value.setObjRef( number, header[1] );
    if ( decrypt ) {
      if ( value instanceof PdfDictionary && ( (PdfDictionary) value ).isType( "XRef" ) )
        ( (PdfDictionary) value ).decrypt= false;
      this.setHexStringEncryption( value );
    }
    return value;
  }

  /** Gives the hexadecimal strings of an object the decryption */
  private void setHexStringEncryption( PdfValue value )
  {
    if ( value instanceof PdfHexString )
      ( (PdfHexString) value ).setEncryption( this.encryption );
    else if ( value instanceof PdfArray )
      for ( int i= 0; i < ( (PdfArray) value ).size(); i++ )
        this.setHexStringEncryption( ( (PdfArray) value ).get( i ) );
    else if ( value instanceof PdfDictionary )
      for ( String key : ( (PdfDictionary) value ).keys() )
        this.setHexStringEncryption( ( (PdfDictionary) value ).getValue( key ) );
  }

  /** Reads an object of an object stream (its string are decrypted with the stream) */
  private PdfValue readCompressed( int number , ObjectReference ref )
  throws ParseException
  {
    PdfValue stream= this.getObject( ref.getStreamNumber() );
    if ( !( stream instanceof PdfDictionary ) )
      throw new ParseException( "Object stream "+ref.getStreamNumber()+" missing for object "+number,0 );
    byte[] data= ( (PdfDictionary) stream ).decodeStream();
    PdfValue count= ( (PdfDictionary) stream ).getValue( "N" );
    PdfValue first= ( (PdfDictionary) stream ).getValue( "First" );
    if ( data == null || !( count instanceof PdfNumber ) || !( first instanceof PdfNumber ) )
      throw new ParseException( "Object stream "+ref.getStreamNumber()+" is broken",0 );
    ByteInput in= new ByteInput( data );
    PdfTokenizer tokenizer= new PdfTokenizer( in );
    long offset= -1;
    for ( int i= 0; i < ( (PdfNumber) count ).intValue() && offset < 0; i++ ) {
      long[] pair= { readLong( tokenizer ), readLong( tokenizer ) };
      if ( pair[0] == number )
        offset= pair[1];
    }
    if ( offset < 0 )
      return null;
    in.seek( ( (PdfNumber) first ).intValue() + offset );
    PdfObject value= PdfObject.parseObject( new PdfTokenizer( in ), in, this, false, false, false, false );
    value.setObjRef( number, 0 );
    return value;
  }

  /** Reads "n g obj"; null if something else is there */
  private static int[] readHeader( PdfTokenizer tokenizer )
  {
    try {
      int[] header= { (int) readLong( tokenizer ), (int) readLong( tokenizer ) };
      tokenizer.nextToken();
      return "obj".equals( tokenizer.tokenString ) ? header : null;
    }
    catch ( ParseException | IOException e ) {
      return null;
    }
  }

  private static long readLong( PdfTokenizer tokenizer )
  throws ParseException
  {
    try {
      tokenizer.nextToken();
    }
    catch ( IOException e ) {
      throw new ParseException( e.getMessage(),0 );
    }
    PdfNumber number= tokenizer.tokenType == -3 ? PdfNumber.parse( tokenizer.tokenString ) : null;
    if ( !( number instanceof PdfInteger ) )
      throw new ParseException( "Expected an integer, found "+tokenizer.tokenString,(int) tokenizer.tokenPosition );
    return (long) number.doubleValue();
  }

  private String text()
  {
    if ( this.text == null )
      this.text= new String( this.pdfBytes, StandardCharsets.ISO_8859_1 );
    return this.text;
  }

  private long startXref()
  throws ParseException
  {
    int at= this.text().lastIndexOf( "startxref" );
    if ( at < 0 )
      throw new ParseException( "startxref missing",0 );
    ByteInput in= new ByteInput( this.pdfBytes );
    in.seek( at + 9 );
    return readLong( new PdfTokenizer( in ) );
  }

  /** Reads the cross-reference sections from the newest along /Prev; newer entries win */
  private void readXrefChain( long offset )
  throws ParseException
  {
    Set<Long> seen= new HashSet<Long>();
    while ( offset >= 0 && seen.add( offset ) ) {
      PdfDictionary section= this.readXrefSection( offset );
      if ( this.trailer == null )
        this.trailer= section;
      PdfValue prev= section.getValue( "Prev" );
      offset= prev instanceof PdfNumber ? (long) ( (PdfNumber) prev ).doubleValue() : -1;
    }
  }

  /** Reads one table (with its /XRefStm) or stream into the cross-reference; returns its trailer */
  private PdfDictionary readXrefSection( long offset )
  throws ParseException
  {
    ByteInput in= new ByteInput( this.pdfBytes );
    in.seek( offset );
    PdfTokenizer tokenizer= new PdfTokenizer( in );
    try {
      tokenizer.nextToken();
      if ( !"xref".equals( tokenizer.tokenString ) ) {
        tokenizer.pushBack();
        if ( readHeader( tokenizer ) == null )
          throw new ParseException( "No cross-reference at offset "+offset,(int) offset );
        PdfObject stream= PdfObject.parseObject( tokenizer, in, this, true, false, false, false );
        if ( !( stream instanceof PdfDictionary ) )
          throw new ParseException( "No cross-reference stream at offset "+offset,(int) offset );
        this.readXrefStream( (PdfDictionary) stream );
        return (PdfDictionary) stream;
      }
      Map<Integer,Long> table= new HashMap<Integer,Long>();
      Map<Integer,ObjectReference> refs= new HashMap<Integer,ObjectReference>();
      while ( true ) {
        tokenizer.nextToken();
        if ( "trailer".equals( tokenizer.tokenString ) )
          break;
        tokenizer.pushBack();
        int start= (int) readLong( tokenizer );
        int count= (int) readLong( tokenizer );
        for ( int i= start; i < start + count; i++ ) {
          long position= readLong( tokenizer );
          int generation= (int) readLong( tokenizer );
          tokenizer.nextToken();
          boolean free= !"n".equals( tokenizer.tokenString );
          refs.put( i, new ObjectReference( i, generation, free ) );
          table.put( i, position );
        }
      }
      PdfObject section= PdfObject.parseObject( tokenizer, in, this, false, false, false, false );
      if ( !( section instanceof PdfDictionary ) )
        throw new ParseException( "Trailer is no dictionary at "+offset,(int) offset );
      PdfValue stream= ( (PdfDictionary) section ).getValue( "XRefStm" );
      if ( stream instanceof PdfNumber )
        this.readXrefSection( (long) ( (PdfNumber) stream ).doubleValue() );
      for ( Map.Entry<Integer,ObjectReference> entry : refs.entrySet() ) {
        if ( this.xref.putIfAbsent( entry.getKey(), entry.getValue() ) == null )
          this.offsets.put( entry.getKey(), table.get( entry.getKey() ) );
      }
      return (PdfDictionary) section;
    }
    catch ( IOException e ) {
      throw new ParseException( "Could not read the cross-reference at "+offset+": "+e.getMessage(),(int) offset );
    }
  }

  private void readXrefStream( PdfDictionary stream )
  throws ParseException
  {
    PdfValue w= stream.getValue( "W" );
    if ( !( w instanceof PdfArray ) || ( (PdfArray) w ).size() != 3 )
      throw new ParseException( "Cross-reference stream has no /W",0 );
    int[] widths= ( (PdfArray) w ).toIntArray();
    PdfValue index= stream.getValue( "Index" );
    int[] ranges= index instanceof PdfArray ? ( (PdfArray) index ).toIntArray()
     : new int[] { 0, ( (PdfNumber) stream.getValue( "Size" ) ).intValue() };
    byte[] data= stream.decodeStream();
    int rowLength= widths[0] + widths[1] + widths[2];
    int row= 0;
    for ( int r= 0; r + 1 < ranges.length; r+= 2 ) {
      for ( int number= ranges[ r ]; number < ranges[ r ] + ranges[ r + 1 ]; number++, row++ ) {
        if ( data == null || ( row + 1 ) * rowLength > data.length )
          return;
        long[] field= new long[3];
        for ( int f= 0, at= row * rowLength; f < 3; at+= widths[ f++ ] )
          for ( int i= 0; i < widths[ f ]; i++ )
            field[ f ]= ( field[ f ] << 8 ) | ( data[ at + i ] & 0xFF );
        long type= widths[0] == 0 ? 1 : field[0];
        if ( this.xref.containsKey( number ) || type > 2 )
          continue;
        if ( type == 0 )
          this.xref.put( number, new ObjectReference( number, (int) field[2], true ) );
        else if ( type == 2 )
          this.xref.put( number, new ObjectReference( (int) field[1], (int) field[2], 0 ) );
        else {
          this.xref.put( number, new ObjectReference( number, (int) field[2] ) );
          this.offsets.put( number, field[1] );
        }
      }
    }
  }
}

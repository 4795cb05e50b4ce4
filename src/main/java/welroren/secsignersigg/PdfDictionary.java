/*
 * Holds a PDF dictionary and, optionally, the stream that follows it, either parsed from a
 * tokenizer and byte input or built in code. The parsing constructor reads key/value pairs until
 * the closing token, then, if asked, locates the stream body using the Length entry and falls back
 * to scanning for the end marker when that length cannot be trusted. Image streams are not copied
 * at parse time; only their file offsets are kept, and loadStreamData pulls the bytes from the
 * document buffer on first need. Reading goes getStreamData, then getDecryptedStream, then
 * decodeStream (filters applied, result cached), while setStreamData and writeTo handle
 * compression, encryption and serialization.
 */
package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PdfDictionary
extends PdfObject
{
  /**
   * Insertion order is not kept, so serialized key order follows HashMap iteration.
   */
  private HashMap<String,PdfValue> entries;
  /**
   * Raw stream bytes as stored, possibly compressed and/or encrypted; null when there is no stream
   * or an image stream has not been loaded yet.
   */
  private byte streamData[];
  /**
   * Result of decodeStream; cleared by setStreamData and release so a new stream is decoded again.
   */
  private byte decodedCache[];
  /**
   * True when streamData is held in encrypted form; getDecryptedStream and writeTo use it to
   * decide whether to decrypt.
   */
  protected boolean decrypt;
  /**
   * Set only while the stream is represented by streamRange offsets instead of loaded bytes.
   */
  private boolean isImageStream;
  private PdfDocument document;
  /**
   * File offsets of an image stream's body inside the document bytes; set to null once the bytes
   * are loaded or decrypted.
   */
  private StreamRange streamRange;

  public PdfDictionary ( PdfDocument document )
  {
    this.document= document;
    this.entries= new HashMap<String,PdfValue>();
  }

  /**
   * If setStreamData fails, the raw bytes are kept as given, without a Length entry or Filter
   * being written.
   */
  public PdfDictionary ( PdfDocument document , byte data[] , boolean compress )
  {
    this( document );
    try {
      this.setStreamData( data,compress );
    }
    catch ( ParseException e) {
      Logger.logError( "error assigning stream content: "+e.getMessage());
      this.streamData= data;
    }
  }

  public PdfDictionary (
   PdfTokenizer tokenizer ,
   ByteInput input ,
   PdfDocument document ,
   boolean readStream ,
   boolean decrypt )
  throws ParseException
  {
    this( document );
    this.decrypt= decrypt;    
    this.isImageStream= false;
    // Each pass reads one token; a double closing token ends the dictionary, anything else is
    // pushed back and parsed as a key followed by its value.
    while ( true ) {
      try{
        tokenizer.nextToken();
      }
      catch ( IOException e ) {
        Logger.logException( e );
        throw new ParseException ( "Could not get the next token in dictionary: "+e.getMessage(),0 );
      }
      if ( tokenizer.tokenType == 62 ) {
        try{
          tokenizer.nextToken();
        }
        catch ( IOException e ) {
          Logger.logException( e );
          throw new ParseException ( "Could not get the second '>' in dictionary: "+e.getMessage(),0 );
        }
        // Only a dictionary with Subtype Image and a Length entry is treated as an image stream,
        // so its body is later recorded as offsets instead of being read.
        if ( tokenizer.tokenType == 62 ) {
          PdfValue subtype= this.getResolved( "Subtype" );
          if ( subtype != null && subtype.isNamed( "Image" ) ) {
            if ( this.getValue( "Length" )!=null ) {
              this.isImageStream= true;
              this.streamRange= new StreamRange();
            }
          }
          break;
        }
        throw new ParseException (
         "PDF tokenizer found type "+tokenizer.tokenType+
         " instead of the the second '>' in dictionary.",0 );
      }
      tokenizer.pushBack();
      PdfObject key= PdfObject.parseObject(
       tokenizer,input,document,false,false,false,this.decrypt );
      if ( ! ( key instanceof PdfName ) ) {
        int errorOffset= 0;

        // The error offset is 23000 rather than 0 when an existing Contents entry is not a hex
        // string.
        if ( this.entries.get ( "Contents" ) != null ) {
          if ( ! ( this.entries.get ( "Contents" )
           instanceof PdfHexString ) ) {
            errorOffset= 23000;
          }
        }

        throw new ParseException (
         "Name in dictionary is not of type name, but "+key.getClass().getName(),errorOffset );
      }
      else {
        String name= ( ( PdfName ) key ).getName();
        // Values of the keys O, OE, U and UE are parsed with rawString set, so a literal string
        // there becomes a ParsedContentStream instead of an AbstractStream.
        PdfObject value= PdfObject.parseObject(
         tokenizer,input,document,false,false,
         (name.equals("O") ||
         name.equals("OE") ||
         name.equals("U") ||
         name.equals("UE") ),this.decrypt );
        // A repeated key replaces the earlier value; put is bypassed here, so no object reference
        // is assigned to the value.
        this.entries.put( name,value );
      }
    }
    if ( readStream ) {
      // a truncated "ndstream" token is never accepted
      boolean acceptShortEndstream= false;
      boolean streamFound;
      streamFound= false;
      try{
        boolean startFound= false;
        // Bytes in 0..32 are skipped; the first other byte must be 115 and the next five must
        // match exactly, otherwise the loop ends with streamFound false.
        while ( true ) {
          input.mark( 1 );
          int next= input.read();
          if ( next == 115 ) {
            startFound= true;
          }
          else if ( next >= 0 && next <= 32 ) {
            continue;
          }
          if ( startFound &&
           116 == input.read() &&
           114 == input.read() &&
           101 == input.read() &&
           97 == input.read() &&
           109 == input.read() ) {
            // Skips one line ending after the keyword: a 13 optionally followed by 10, or a single
            // 10; any other byte is put back by reset.
            input.mark( 2 );
            int lineEnd= input.read();
            if ( lineEnd == 13 ) {
              if ( input.read() != 10 )
                input.reset();
            }
            else if ( lineEnd != 10 )
              input.reset();
            streamFound= true;
            // For image streams the body start is recorded right after the keyword and its line
            // ending.
            if ( this.isImageStream )
              this.streamRange.setStart( input.getFilePointer() );
          }
          break;
        }
      }
      catch ( Exception e ) {
        Logger.logException( e );
        throw new ParseException (
         "Could not read the stream token after dictionary: "+e.getMessage(),0 );
      }
      if ( streamFound ) {
        PdfValue lengthValue= this.entries.get( "Length" );
        PdfInteger lengthObject;

        if ( null == lengthValue ) {
          throw new ParseException (
           "There is no Length entry in dictionary for streamlength.",0 );
        }
        if ( lengthValue instanceof PdfReference ) {
          lengthObject= ( PdfInteger )
           document.getObject( ( ( PdfReference ) lengthValue ).getObjectNumber() );
        }
        else
          lengthObject= ( PdfInteger ) lengthValue;
        // A Length that resolves to null counts as 0, so the body is then found only by scanning
        // for the end marker.
        int length= lengthObject != null ? lengthObject.intValue() : 0;
        ByteArrayOutputStream data= new ByteArrayOutputStream();
        try {
          byte endstream[]= {
           101,
           110,
           100,
           115,
           116,
           114,
           101,
           97,
           109
          };
          int matched= 0;
          int count= 0;
          boolean beyondEnd= false;

          // the declared length is negative or reaches past the end of the input
          if ( length < 0 || input.length() - input.getFilePointer() < length )
            beyondEnd= true;
          
          if ( !beyondEnd ) {
            // Image stream bodies are skipped with a seek and only their end offset is stored;
            // other bodies are read into data in one chunk.
            if ( this.isImageStream ) {
              input.seek( input.getFilePointer() + length );
              this.streamRange.setEnd( input.getFilePointer() );
            }
            else {
              byte chunk[]= new byte[length];
              input.read( chunk );
              data.write( chunk );
              count+= length;
              chunk= null;
            }
            input.mark( endstream.length );
          }
          boolean partial= false;
          boolean done= false;
          // Scans byte by byte for the endstream sequence; a mismatch restarts the match and
          // re-marks the input, and on a full match reset returns the input to the start of the
          // marker. count includes every scanned byte, the nine marker bytes too.
          while ( !done ) {
            if ( input.available() == 0 )
              throw new ParseException( "No endstream before the end of the data",0 );
            if ( input.read() == endstream[matched] ) {
              partial= true;
              matched++;
              if ( matched == endstream.length ) {
                input.reset();
                done= true;
              }
            }
            else {
              if ( partial ) {
                data.write( endstream,0,matched );
                partial= false;
              }
              input.mark( endstream.length );
              matched= 0;
            }
            count++;
          }
          if ( beyondEnd ) {
            // Length is the number of bytes before the marker: for example 109 scanned bytes minus
            // 9 marker bytes gives 100.
            length= count-endstream.length;
            if ( !this.isImageStream ) {
              input.mark( 0 );
              // The input sits at the start of the marker after the reset above, so stepping back
              // by length lands on the body start; the mark at the current position lets reset
              // return there after the read.
              input.seek(
               input.getFilePointer()-count+endstream.length );
              byte chunk[]= new byte[length];
              input.readFully( chunk );
              input.reset();
              // Trailing 10 and 13 bytes are excluded from length; the whole chunk is still
              // written, and the truncation below drops them, e.g. a 52-byte chunk ending in 13,10
              // becomes 50 bytes.
              while ( chunk[ length-1 ] == 10 ||
               chunk[ length-1 ] == 13 ) {
                length--;
              }
              data.reset();
              data.write( chunk );
              chunk= null;
            }
            else
              this.streamRange.setEnd( input.getFilePointer() );
          }
        }
        catch ( Exception e ) {
          Logger.logException( e );
          throw new ParseException (
           "Could not read stream data, len="+length+": "+e.getMessage(),0 );
        }
        if ( !this.isImageStream ) {
          this.streamData= data.toByteArray();
          // Keeps only the first length bytes when more were collected; lengths of 0 or 1 leave
          // the data untouched.
          if ( this.streamData.length > length &&
           length > 1 ) {
            byte full[]= this.streamData;
            this.streamData= new byte[length];
            System.arraycopy( full,0,this.streamData,0,this.streamData.length );
            full= null;
          }

        }
        data= null;
        try {
          tokenizer.nextToken();
        }
        catch ( IOException e ) {
          Logger.logException( e );
          throw new ParseException ( "Could not get the endstream: "+e.getMessage(),0 );
        }
        // Type -3 is the word token; after the body the tokenizer must deliver exactly the word
        // endstream.
        if ( tokenizer.tokenType != -3 ) {
          throw new ParseException (
           "endstream is of type pdfObjTokenizer.ttype",0 );
        }
        else if ( !tokenizer.tokenString.equals( "endstream" ) ) {
          if ( ! ( acceptShortEndstream && tokenizer.tokenString.equals( "ndstream" ) ) ) {
            throw new ParseException (
             "Found \""+tokenizer.tokenString+"\" instead of endstream.",0 );
          }
        }
      }
      // When no stream body was taken, the input is rewound to the last mark so the bytes read
      // while looking for the keyword are parsed again by the caller.
      if ( this.streamData == null && !this.isImageStream ) {
        try {
          input.reset();
        }
        catch ( Exception e ) {
          throw new ParseException (
           "Stream.reset() failed in PDF dict.",0 );
        }
      }
      else if ( !streamFound && this.isImageStream ) {
        // An image dictionary without a stream body loses its image-stream status so hasData and
        // getStreamLength fall back to streamData.
        this.isImageStream= false;
        try {
          input.reset();
        }
        catch ( Exception e ) {
          throw new ParseException (
           "Stream.reset() failed in PDF dict.",0 );
        }
      }
    }
  }

  /**
   * Uses each value's toString; serves as fallback text in toString when serialization fails.
   */
  public Map<String,String> toStringMap()
  {
    Map<String,String> map= new HashMap<String,String>();
    
    if ( this.entries != null ) {
      Iterator<String> keys= this.keyIterator();
      while ( keys.hasNext() ) {
        String key= keys.next();
        map.put( key, this.entries.get( key ).toString() );
      }
    }
    
    return map;
  }
  
  public PdfValue getValue(
   String key )
  {
    return this.entries.get( key );
  }

  /**
   * Returns a snapshot, so changing the dictionary while walking this list is allowed.
   */
  public List<String> keys()
  {
    return new ArrayList<String>( this.entries.keySet() );
  }
  
  /**
   * Resolves one level of indirection through the document; a missing key gives null, and a
   * reference chain is not followed further.
   */
  public PdfValue getResolved(
   String key )
  throws ParseException
  {
    PdfValue value;

    value= this.getValue( key );
    if ( value instanceof PdfReference ) {
      value= this.document.getObject(
       ( ( PdfReference ) value ).getObjectNumber() );
    }
    return value;
  }

  public PdfValue remove(
   String key )
  {
    return this.entries.remove( key );
  }

  public int size()
  {
    return this.entries.size();
  }

  public Iterator<String> keyIterator()
  {
    return this.entries.keySet().iterator();
  }
 
  /**
   * Equal when both hold the same number of keys, every value of the other matches this one, and
   * stream bytes compare equal through ByteUtils.areEqual.
   */
  @Override
  public boolean equals(
   Object other )
  {
    boolean result= false;

    if ( other == this ) {
      result= true;
    }
    else {
      boolean same= false;

      if ( other instanceof PdfDictionary ) {
        PdfDictionary dictionary= ( PdfDictionary ) other;

        if ( dictionary.size() == this.size() ) {
          same= true;
          Iterator<String> keys=
           dictionary.keyIterator();
          while ( keys.hasNext() ) {
            String key= keys.next();

            if ( !dictionary.getValue( key ).equals( this.getValue( key ) ) ) {
              same= false;
              break;
            }
          }
          if ( same ) {
            result= true;
            if ( !ByteUtils.areEqual( dictionary.streamData,this.streamData ) ) {
              result= false;
            }
          }
        }
      }
    }
    return result;
  }

  @Override
  public int hashCode()
  {
    return super.hashCode();
  }
  
  public boolean isEmpty()
  {
    return this.size() < 1;
  }
  
  public boolean containsKey(
   String key )
  {
    return this.getValue( key ) != null;
  }
  
  /**
   * Non-reference objects stored here get this dictionary's object and generation numbers, which
   * are then used for encryption of their content.
   */
  public PdfValue put(
   String key ,
   PdfValue value )
  {
    if ( !( value instanceof PdfReference ) &&
     value instanceof PdfObject ) {
      ((PdfObject)value).setObjRef( this.getObjectNumber(),this.getGenerationNumber() );
    }
    
    return this.entries.put( key, value );
  }
  
  public boolean hasKey(
   String key )
  {
    return this.getValue( key ) != null;
  }

  /**
   * False when expected is null or the key is absent; otherwise the stored value's equals decides,
   * so expected must be a type that value's equals accepts.
   */
  public boolean matches(
   String key ,
   Object expected )
  {
    boolean result= false;
    boolean valid= true;

    if ( expected == null ) {
      valid= false;
    }
    if ( valid ) {
      PdfValue value= this.getValue( key );

      if ( value == null ) {
        valid= false;
      }
      else if ( value.equals( expected ) ) {
        result= true;
      }
    }
    return result;
  }

  public boolean isType(
   String type )
  {
    return this.matches( "Type", type );
  }

  public boolean isSubtype(
   String subtype )
  {
    return this.matches( "Subtype", subtype );
  }

  final int getPageIndex(
   String key )
  {
    return this.document.getPageIndex(
     this.getValue( key ) );
  }

  public boolean hasData()
  {
    // An unloaded image stream counts as having data even though streamData is still null.
    return this.isImageStream && this.streamRange != null ? true :
     this.streamData != null ? true : false;
  }

  /**
   * Copies the image stream's bytes from the document buffer using the recorded offsets, then
   * drops the range so later calls use streamData directly; offsets are cast to int.
   */
  public void loadStreamData()
  {
    if ( this.isImageStream && this.streamRange != null ) {
      this.streamData= new byte[ this.streamRange.getLength() ];
      System.arraycopy(
       this.document.pdfBytes , (int) this.streamRange.getStart() ,
       this.streamData , 0 , this.streamData.length );
      this.streamRange= null;
    }
  }

  public byte[] getStreamData()
  {
    this.loadStreamData();
    
    return this.streamData;
  }
  
  /**
   * For an unloaded image stream the length comes from the offsets, so no bytes are loaded just to
   * measure it.
   */
  public int getStreamLength()
  {
    return this.isImageStream && this.streamRange != null ?
     this.streamRange.getLength() : this.streamData == null ? 0 : this.streamData.length;    
  }

  /**
   * Entry values are copied with their own copy methods and stream bytes are duplicated; the
   * decode cache is not carried over, and decrypt is copied only when stream bytes exist.
   */
  @Override
  public PdfDictionary copy()
  {
    PdfDictionary result= new PdfDictionary( this.document );
    Iterator<String> keys=
     this.entries.keySet().iterator();
    String key;
    PdfValue value;
    while ( keys.hasNext() ) {
      key= keys.next();
      value= this.entries.get( key );
      result.entries.put( key , value.copy() );
    }
    if ( this.streamData != null ) {
      byte data[]= new byte[ this.streamData.length ];
      System.arraycopy( this.streamData,0,data,0,data.length );
      result.streamData= data;
      result.decrypt= this.decrypt;
    }
    if ( this.isImageStream && this.streamRange != null ) {
      result.isImageStream= true;
      result.streamRange=
       new StreamRange( this.streamRange.getStart(), this.streamRange.getEnd() );
    }
    result.document= this.document;
    result.setObjRef(this.objectNumber,this.generationNumber);
    return result;
  }

  /**
   * Metadata streams are returned undecrypted when the document leaves metadata unencrypted; image
   * streams are loaded, decrypted and turned into ordinary streams; other stream bytes are
   * decrypted only in an encrypted document; in every other case the result is null.
   */
  private final byte[] decryptedStream()
  throws ParseException
  {
    byte data[]= null;
    if ( !this.document.isMetadataEncrypted() &&
     this.isType( "Metadata" ) ) {
      data= this.getStreamData();
    }
    else if ( this.isImageStream && this.document != null && this.document.isEncrypted() ) {
      data= this.document.decrypt(
       this.getStreamData(), this.getObjectNumber(), this.getGenerationNumber() );
      this.streamRange= null;
      this.isImageStream= false;
    }
    else if ( this.streamData!=null && this.document != null && this.document.isEncrypted() )
      data= this.document.decrypt( this.streamData, this.getObjectNumber(), this.getGenerationNumber() );

    return data;
  }


  /**
   * With decrypt false the stored bytes are returned as they are, loading an image stream first if
   * needed.
   */
  public byte[] getDecryptedStream()
  throws ParseException
  {
    return
     this.decrypt ? this.decryptedStream() : this.getStreamData();
  }



  /**
   * Applies each filter in the order listed, feeding each output into the next step; an empty or
   * missing stream yields null, which is not served from the cache on later calls.
   */
  public byte[] decodeStream()
  throws ParseException
  {
    // the decoded stream is cached
	  if (decodedCache!=null) return decodedCache;
	  
    byte data[]= this.getDecryptedStream();

    if ( data != null && data.length >= 1) {
      Object filter= this.getResolved( "Filter" );

      if ( null != filter ) {
        String filters[];
        
        if ( filter instanceof PdfName ) {
          filters= new String[ 1 ];
          filters[ 0 ]= ( ( PdfName ) filter ).getName();
        }
        else if ( filter instanceof PdfArray ) {
          PdfArray filterArray= ( PdfArray ) filter;
          
          filters= new String[ filterArray.size() ];
          for ( int i= 0; i < filterArray.size(); i++ )
            filters[i]= ( ( PdfName ) filterArray.get( i ) ).getName();
        }
        else
          throw new ParseException (
           "Filter of PDF object is of type "+
            filter.getClass().getName(),0 );

        String filterName= null;

        try {
          Object parms=
           this.getResolved( "DecodeParms" );

          // DP is consulted only when DecodeParms is missing, and parameters in a form other than
          // a dictionary are ignored.
          if ( parms == null ) {
            parms= this.getResolved( "DP" );
          }
          PdfDictionary decodeParms= null;
          
          if ( parms != null && parms instanceof PdfDictionary ) {
            decodeParms= ( PdfDictionary ) parms;
          }

          for ( int j= 0 ; j < filters.length ; j++ ) {
            filterName= filters[ j ];

            // A leading 0x0d byte is removed before each FlateDecode step.
            if ( filterName.equals( "FlateDecode" ) &&
                 data[ 0 ] == (byte) 0x0d ) {
              byte trimmed[]= new byte[ data.length-1 ];
              System.arraycopy( data,1,trimmed,0,trimmed.length );
              data= trimmed;
            }
            // FlateDecode with parameters goes through the two-argument decode; every other case
            // passes the filter name explicitly.
            if ( filterName.equals( "FlateDecode" ) &&
             decodeParms != null ) {
              data=
               StreamDecoder.decode( data,decodeParms );
            }
            else {
              data=
               StreamDecoder.decode( data,filterName,decodeParms );
            }
          }
        }
        catch ( Exception e ) {
          Logger.logExceptionWithMessage( e,
           "Error decoding object "+getObjectNumber()+" "+getGenerationNumber()+
           " obj using "+filterName );
          throw new ParseException (
           "Error decoding object "+getObjectNumber()+" "+getGenerationNumber()+
           " obj using "+filterName+": "+e.getMessage(),0 );
        }
      }
    }
    else
      data = null;
    
    decodedCache=data;
    return data;
  }

  /**
   * Propagates the numbers to every entry so nested values encrypt with the owning object's
   * identity.
   */
  @Override
  public void setObjRef(
   int number ,
   int generation )
  {
    super.setObjRef(number,generation);
    
    Iterator<String> keys= this.entries.keySet().iterator();
    while ( keys.hasNext() )
      ((PdfObject)this.entries.get( keys.next())).setObjRef(number, generation);
  }

  /**
   * @param data
   *          The stream to set.
   * @throws ParseException
   */
  public void setStreamData(
   byte data[] )
  throws ParseException
  {
    this.setStreamData( data, true, false );
  }
  /**
   * @param data
   *          The stream to set.
   * @param compress
   *          The stream should be compressed, else just stored
   * @throws ParseException
   */
  public void setStreamData(
   byte data[] ,boolean compress )
  throws ParseException
  {
    this.setStreamData( data, compress, false );
  }

  /**
   * @param data
   *          The stream to set.
   * @param compress
   *          The stream should be compressed, else just stored
   * @param encrypt
   *          The stream data is stored encrypted
   * @throws ParseException
   */
  public void setStreamData(
   byte data[] ,
   boolean compress ,
   boolean encrypt )
  throws ParseException
  {
    // Null data leaves the stream, Length and cache unchanged.
    if ( data == null ) {
      return;
    }

    if ( compress ) {
      this.streamData = FlateCompressor.compress( data );
      this.put( "Filter",
       new PdfName( "/FlateDecode" ) );
    }
    else {
      this.streamData = data;
    }
    
    this.decrypt = encrypt;

    // Encryption runs after compression, so the stored bytes are compressed first and then
    // encrypted.
    if ( encrypt )
      this.streamData = this.document.encryptBytes(
       this.streamData, this.getObjectNumber(), this.getGenerationNumber(), false );
    
    decodedCache=null;
    PdfValue length= this.entries.get( "Length" );

    // An indirect Length object is removed from the document because the new length is written
    // directly into this dictionary.
    if ( null != length && length instanceof PdfReference ) {
      this.document.removeObject( ( ( PdfReference ) length ).getObjectNumber() );
    }
    
    this.put( "Length", new PdfInteger( this.streamData.length ) );
  }

  public void writeTo(
   OutputStream out )
  throws IOException
  {
    this.writeTo( out,null );
  }


  @Override
  public void writeTo(
   OutputStream out ,
   PdfEncryption encryption )
  throws IOException
  {
    // Image streams must be loaded first so there are bytes to write.
    if ( this.isImageStream && this.streamRange != null ) {
      this.loadStreamData();
    }

    byte data[]= this.streamData;
    boolean converted= false;

    // Encrypts only when an encryption is given and the bytes are held unencrypted; with no
    // encryption and encrypted bytes it writes decrypted data; otherwise the stored bytes are
    // written unchanged.
    if ( encryption != null && ! this.decrypt ) {
      try {
        data= encryption.encrypt( data,this.getObjectNumber(),this.getGenerationNumber(),false );
        converted= true;
      }
      catch ( ParseException e ) {
        throw new IOException (
         "Streamcontent could not be encrypted: "+e.getMessage(),e );
      }
    }
    else if ( encryption == null && this.decrypt ) {
      try {
        data= this.getDecryptedStream();
        converted= true;
      }
      catch ( ParseException e ) {
        throw new IOException (
         "Streamcontent could not be decrypted: "+e.getMessage(),e );
      }
    }

    out.write( PdfSyntax.DICTIONARY_START );
    Iterator<String> keys= this.entries.keySet().iterator();
    while ( keys.hasNext() ) {
      String key= keys.next();
      PdfObject value= ( PdfObject ) this.entries.get( key );

      // After a conversion the written Length reflects the converted bytes, while the stored entry
      // stays as it is.
      if ( converted && key.equals( "Length" ) && data != null ) {
        value= new PdfInteger( data.length );
      }

      out.write( PdfSyntax.NAME_PREFIX );
      out.write( key.getBytes( StandardCharsets.UTF_8 ) );
      if ( value.needsSpace() ) {
        out.write( PdfSyntax.VALUE_SEPARATOR );
      }
      value.writeTo( out,encryption );
    }

    out.write( PdfSyntax.DICTIONARY_END );
    // The stream section is written only when there are bytes, so a plain dictionary ends at the
    // closing delimiter.
    if ( null != data ) {
      out.write( PdfSyntax.STREAM_START );
      out.write( data );
      out.write( PdfSyntax.STREAM_END );
    }
  }

  private final byte[] serializeToBytes()
  throws IOException
  {
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    this.writeDictionary( out );
    return out.toByteArray();
  }


  /**
   * Nested dictionaries recurse here, so only the dictionary part is serialized and no stream
   * bytes or encryption are involved.
   */
  private final void writeDictionary(
   ByteArrayOutputStream out )
  throws IOException
  {
    out.write( PdfSyntax.DICTIONARY_START );
    Iterator<String> keys=  this.entries.keySet().iterator();
    while ( keys.hasNext() ) {
      String key= keys.next();
      PdfObject value=  ( PdfObject ) this.entries.get( key );
      out.write( PdfSyntax.NAME_PREFIX );
      out.write( key.getBytes( StandardCharsets.UTF_8 ) );
      if ( value.needsSpace() ) {
        out.write( PdfSyntax.VALUE_SEPARATOR );
      }
      if ( value instanceof PdfDictionary ) {
        ( (PdfDictionary) value ).writeDictionary( out );
      }
      else {
        value.writeTo( out,null );
      }
    }

    out.write( PdfSyntax.DICTIONARY_END );
  }

  @Override
  public String toString()
  {
    String text;
    try {
      text= new String ( this.serializeToBytes(),StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      text=this.toStringMap().toString();
    }
    // sc shows the identity text of the stream array and len is -1 when there is no stream.
    return getObjectNumber()+ " "+getGenerationNumber()+" "+text+" "+
      "(sc="+this.streamData+
      " len="+(this.streamData!=null?this.streamData.length:-1)+")";
  }

  /**
   * With reference true only the object and generation numbers followed by obj are returned.
   */
  public String describe( boolean reference )
  {
    return reference ? this.getObjectNumber()+" "+this.getGenerationNumber()+" obj" : this.toString();
  }

  /**
   * A shallow release keeps the entries; a deep release also releases nested dictionaries and
   * arrays and discards the map, after which this dictionary must not be used again.
   */
  final void release(boolean deep)
  {
    this.document = null;
    this.streamData = null;
    this.decodedCache = null;
    if (deep && this.entries != null) {
      Iterator<PdfValue> values = this.entries.values().iterator();
      while (values.hasNext()) {
        PdfValue value = values.next();
        if (value instanceof PdfDictionary) ((PdfDictionary)value).release(deep);
        else if (value instanceof PdfArray) ((PdfArray)value).release();
      }
      this.entries.clear();
      this.entries = null;
    }
  }
}

package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * This class is the base implementation for the different primitive PDF 
 * datatypes. It also contains a static method parseObject()  which parses
 * the next PdfObject from the given PdfTokenizer, by looking at the type
 * of token returned by the tokenizer and identifying the starting character
 * of the next PdfObject and then enabling the constructor of the PdfObject
 * specialization to match the complete object.
 */

public abstract class PdfObject
  extends PdfValue
  implements java.lang.Cloneable
{

  /**
   * Parses the next PDF token from the given tokenizer and return the corresponding object.
   * This method return one of the primitive objects like PdfNumber or PdfArray or PdfDictionary,
   * which contain their data in a parsed form.
   * 
   * @return the parsed PDF object.
   */
  public static PdfObject parseObject(
   PdfTokenizer tokenizer ,
   ByteInput input ,
   PdfDocument document ,
   boolean readStream ,
   boolean noReferences ,
   boolean rawString ,
   boolean decrypt )
  throws ParseException
  {
    // Dispatches on the first token. Word tokens (-3) are numbers, references, booleans or null;
    // '[' starts an array, '(' a string, '/' a name, and '<' a dictionary or hex string.
    PdfObject result = null;

    try {
      tokenizer.nextToken();
    }
    catch ( IOException e ) {
      Logger.logException( e );
      throw new ParseException( 
       "PDF object tokenizer failed at first token: IOException: "+e.getMessage(),0 );
    }
    catch ( ArrayIndexOutOfBoundsException e ) {
      Logger.logException( e );
      throw new ParseException( 
       "PDF object tokenizer failed at first token: ArrayIndexOutOfBoundsException: "+
        e.getMessage(),0 );
    }

    if ( tokenizer.tokenType == -3 ) {

      PdfNumber first = PdfNumber.parse( tokenizer.tokenString );

      if ( null != first ) { // token is a number, then possibly a reference 

        // With noReferences set, a number is returned without looking ahead.
        if ( !noReferences ) { // look for a following object reference

          try {
            tokenizer.nextToken(); // read the token after the first number
          }
          catch ( IOException e ) {
            Logger.logException( e );
            throw new ParseException( 
             "Could not get the next token after number "+first+": "+e.getMessage(),0 );
          }

          // Reading "n g R" needs two more tokens. Unless both follow as words and the third is R,
          // every extra token read is pushed back and the first number alone is returned.
          if ( tokenizer.tokenType == -3 ) {

            PdfNumber second = PdfNumber.parse( tokenizer.tokenString );

            if ( null != second ) {
              try {
                tokenizer.nextToken(); // read token with the 'R' or an operator
              }
              catch ( IOException e ) {
                Logger.logException( e );
                throw new ParseException( 
                 "PDF object tokenizer failed at R "+e.getMessage(),0 );
              }

              if ( tokenizer.tokenType == -3 ) {

                String word = tokenizer.tokenString;

                // "5 0 R" gives a reference to object 5, generation 0. "5 0 obj" pushes both
                // following tokens back and returns 5.
                if ( null == PdfNumber.parse( word ) ) {
                  if ( "R".equals( word ) ) {
                    // Both numbers must be integers. A real number before R is an error, not a
                    // fallback.
                    if ( first instanceof PdfInteger ) {
                      if ( second instanceof PdfInteger ) {
                        result = new PdfReference(
                         ( (PdfInteger) first ).intValue(), ( (PdfInteger) second ).intValue() );
                      }
                      else {
                        throw new ParseException( 
                         "second num of object ref has comma: "+second,0 );
                      }
                    }
                    else {
                      throw new ParseException( 
                       "first num of object ref has comma: "+first,0 );
                    }
                  }
                }
              }
              // push back the token read after the second number
              if ( result == null )
                tokenizer.pushBack();
            }
            // push back the token read after the first number
            if ( result == null ) {
              // Pushes back the token after the first number, so the caller sees it next.
              tokenizer.pushBack();
              result = first;
            }
          }
          else { // a number is not followed by anything but an object boundary
            tokenizer.pushBack(); // push back the next object start token or EOF
            result = first;
          }
        }
        else {
          result = first;
        }

      }
      else if ( tokenizer.tokenString.equals( "true" ) ) {
        // Booleans are shared constants, while null makes a new object each time.
        result = PdfBoolean.TRUE;
      }
      else if ( tokenizer.tokenString.equals( "false" ) ) {
        result = PdfBoolean.FALSE;
      }
      else if ( tokenizer.tokenString.equals( "null" ) ) {
        result = new PdfNull();
      }
      else {
        String word = tokenizer.tokenString;

        // Any other word is an error. The message carries the hex of its UTF-8 bytes.
        throw new ParseException( 
         "Do not know the type of string "+word+
          " ("+HexEncoder.encode( word.getBytes( StandardCharsets.UTF_8 ) )+")",0 );
      }
    }

    else if ( tokenizer.tokenType == 91 ) {
      result = new PdfArray( tokenizer , input , document );

    }
    else if ( tokenizer.tokenType == 40 ) {
      // rawString picks ParsedContentStream. Both string kinds get the document's string
      // encryption.
      if ( rawString )
        result = new ParsedContentStream( input , document.getStringEncryption() );
      else {
        result = new AbstractStream( input , document.getStringEncryption() , false );
      }
    }
    else if ( tokenizer.tokenType == 47 ) {

      String name = null;

      // A '/' not followed by a word gives the empty name "/", and the following token is pushed
      // back.
      try {
        tokenizer.nextToken();
        if ( tokenizer.tokenType != -3 ) {
          tokenizer.pushBack();
          name = "";
        }
        else
          name = tokenizer.tokenString;
      }
      catch ( IOException e ) {
        Logger.logException( e );
        throw new ParseException(
         "Could not get the next token after '/': "+e.getMessage(),0 );
      }

      result = new PdfName( "/"+name );
    }
    else if ( tokenizer.tokenType == 60 ) {

      try {
        tokenizer.nextToken();
      }
      catch ( IOException e ) {
        Logger.logException( e );
        throw new ParseException(
         "Could not get the next token after first '<': "+e.getMessage(),0 );
      }

      // '<<' starts a dictionary and passes readStream and decrypt on. '<>' is an empty hex
      // string.
      if ( tokenizer.tokenType == 60 ) {
        result = new PdfDictionary( tokenizer,input,document,readStream,decrypt );
      }
      else if ( tokenizer.tokenType == 62 ) {
        result = new PdfHexString( "" );
      }
      else {
        if ( tokenizer.tokenType == -3 ) {
          // Word tokens are concatenated up to '>', so whitespace inside a hex string is dropped.
          // Any other token is an error.
          StringBuffer hex = new StringBuffer( tokenizer.tokenString );

          try {
            tokenizer.nextToken();
          }
          catch ( IOException e ) {
            Logger.logException( e );
            throw new ParseException( 
             "Could not get the next token after a hex string: "+e.getMessage(),0 );
          }

          while ( tokenizer.tokenType != 62 ) {
            if ( tokenizer.tokenType == -3 ) {
              hex.append( tokenizer.tokenString );
              try {
                tokenizer.nextToken();
              }
              catch ( IOException e ) {
                Logger.logException( e );
                throw new ParseException( 
                 "Could not get the next token of a hex string: "+e.getMessage(),0 );
              }
            }
            else {
              throw new ParseException(
               "PDF tokenizer found type "+tokenizer.tokenType+
                "='"+(char)tokenizer.tokenType+"' after hex string.",0 );
            }
          }
          result = new PdfHexString( hex.toString() );
        }
        else {
          throw new ParseException(
           "PDF tokenizer found type "+tokenizer.tokenType+
            "='"+(char)tokenizer.tokenType+"' after first '<'",0 );
        }
      }
    }
    else {
      throw new ParseException(
       "PDF tokenizer found type "+tokenizer.tokenType+
        "='"+(char)tokenizer.tokenType+"' at start of object",0 );
    }

    return result;
  }

  /**
   * Sets this object's object and generation numbers.
   */
  public void setObjRef( int number,int generation )
  {
    this.objectNumber= number;
    this.generationNumber= generation;
  }

  /**
   * Renders this object as byte array.
   * 
   * @return the object as byte array
   * @throws IOException if an I/O error occured while writing the data to the stream
   */
  public byte[] toBytes()
  throws IOException
  {
    ByteArrayOutputStream out= new ByteArrayOutputStream();

    this.writeTo( out , null );

    return out.toByteArray();
  }

  /**
   * Writes the object to the given OutputStream, encrypting it with the given encryption if set.
   * 
   * @param out The OutputStream
   * @throws IOException
   */
  public abstract void writeTo(
   OutputStream out ,
   PdfEncryption encryption )
  throws IOException;
  
  /**
   * Returns an object of the same type as this object, containing the same data.
   * 
   * @return a copy of the current object containing the same data.
   */
  @Override
  public abstract PdfObject copy();

  /**
   * Returns false unless a subclass overrides it. When true, dictionary output puts a separator
   * between the key and this value.
   */
  public boolean needsSpace()
  {
    return false;
  }

  @Override
  public boolean isNamed( String name )
  {
    // Returns false unless a subclass overrides it.
    return false;
  }
}

package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The standard security handler of PDF: RC4 (R2-R4), AESV2 and AESV3 (R5, R6).
 */
public class PdfEncryption
{
  private static final byte[] PAD= {
   (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
   (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
   (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
   (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A };

  private static final String RC4= "V2";
  private static final String AES= "AESV2";
  private static final String AES256= "AESV3";
  private static final String IDENTITY= "Identity";

  private final int revision;
  private final String streamMethod;
  private final String stringMethod;
  private final boolean encryptMetadata;
  private byte[] key;

  /**
   * Opens the encryption of a document with the given user or owner password.
   *
   * @param dict the /Encrypt dictionary
   * @param id the first element of the trailer's /ID
   * @throws PasswordRequiredException if the password is neither the user's nor the owner's
   */
  public PdfEncryption ( PdfDictionary dict , byte[] id , String password )
  throws ParseException, PasswordRequiredException
  {
    if ( !dict.matches( "Filter", "Standard" ) )
      throw new ParseException( "Unsupported security handler "+dict.getValue( "Filter" ),0 );
    int version= intValue( dict, "V", 0 );
    this.revision= intValue( dict, "R", 2 );
    PdfValue metadata= dict.getValue( "EncryptMetadata" );
    this.encryptMetadata= !( metadata instanceof PdfBoolean ) || ( (PdfBoolean) metadata ).value;
    if ( version >= 4 ) {
      this.streamMethod= this.cryptFilter( dict, "StmF" );
      this.stringMethod= this.cryptFilter( dict, "StrF" );
    }
    else {
      this.streamMethod= RC4;
      this.stringMethod= RC4;
    }
    byte[] pw= password == null ? new byte[0] : password.getBytes(
     this.revision >= 5 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1 );
    byte[] owner= bytes( dict, "O" );
    byte[] user= bytes( dict, "U" );
    if ( this.revision >= 5 ) {
      pw= Arrays.copyOf( pw, Math.min( pw.length, 127 ) );
      byte[] u48= Arrays.copyOf( user, 48 );
      if ( Arrays.equals( this.hash( pw, Arrays.copyOfRange( owner, 32, 40 ), u48 ), Arrays.copyOf( owner, 32 ) ) )
        this.key= this.aes256( this.hash( pw, Arrays.copyOfRange( owner, 40, 48 ), u48 ), bytes( dict, "OE" ) );
      else if ( Arrays.equals( this.hash( pw, Arrays.copyOfRange( user, 32, 40 ), null ), Arrays.copyOf( user, 32 ) ) )
        this.key= this.aes256( this.hash( pw, Arrays.copyOfRange( user, 40, 48 ), null ), bytes( dict, "UE" ) );
      else
        throw new PasswordRequiredException( "the PDF document" );
      return;
    }
    int length= this.revision == 2 ? 5 : intValue( dict, "Length", 40 ) / 8;
    int permissions= intValue( dict, "P", 0 );
    this.key= this.fileKey( pw, owner, permissions, id, length );
    if ( !this.isUserKey( user, id ) ) {
      // Algorithm 7: the owner password decrypts /O to the user password
      byte[] ownerKey= digest( "MD5", pad( pw ) );
      for ( int i= 0; this.revision >= 3 && i < 50; i++ )
        ownerKey= digest( "MD5", Arrays.copyOf( ownerKey, length ) );
      ownerKey= Arrays.copyOf( ownerKey, length );
      byte[] userPw= owner;
      for ( int i= this.revision == 2 ? 0 : 19; i >= 0; i-- )
        userPw= rc4( xor( ownerKey, i ), userPw );
      this.key= this.fileKey( userPw, owner, permissions, id, length );
      if ( !this.isUserKey( user, id ) )
        throw new PasswordRequiredException( "the PDF document" );
    }
  }

  /** False if the document's metadata streams stay unencrypted (/EncryptMetadata false). */
  boolean isMetadataEncrypted()
  {
    return this.encryptMetadata;
  }

  /**
   * Decrypts a string or stream of the given object.
   */
  public byte[] decrypt( byte[] data , int objectNumber , int generation , boolean isString )
  throws ParseException
  {
    return this.crypt( Cipher.DECRYPT_MODE, data, objectNumber, generation, isString );
  }

  /**
   * Encrypts a string or stream of the given object; null stays null.
   */
  public byte[] encrypt( byte[] data , int objectNumber , int generation , boolean isString )
  throws ParseException
  {
    return this.crypt( Cipher.ENCRYPT_MODE, data, objectNumber, generation, isString );
  }

  private byte[] crypt( int mode , byte[] data , int objectNumber , int generation , boolean isString )
  throws ParseException
  {
    String method= isString ? this.stringMethod : this.streamMethod;
    if ( data == null || IDENTITY.equals( method ) )
      return data;
    byte[] objectKey= this.key;
    if ( !AES256.equals( method ) ) {
      byte[] input= Arrays.copyOf( this.key, this.key.length + ( AES.equals( method ) ? 9 : 5 ) );
      int n= this.key.length;
      input[ n ]= (byte) objectNumber;
      input[ n + 1 ]= (byte) ( objectNumber >> 8 );
      input[ n + 2 ]= (byte) ( objectNumber >> 16 );
      input[ n + 3 ]= (byte) generation;
      input[ n + 4 ]= (byte) ( generation >> 8 );
      if ( AES.equals( method ) )
        System.arraycopy( "sAlT".getBytes( StandardCharsets.US_ASCII ), 0, input, n + 5, 4 );
      objectKey= Arrays.copyOf( digest( "MD5", input ), Math.min( n + 5, 16 ) );
    }
    if ( RC4.equals( method ) )
      return rc4( objectKey, data );
    try {
      Cipher cipher= Cipher.getInstance( "AES/CBC/PKCS5Padding" );
      SecretKeySpec aesKey= new SecretKeySpec( objectKey, "AES" );
      if ( mode == Cipher.ENCRYPT_MODE ) {
        byte[] iv= new byte[16];
        new SecureRandom().nextBytes( iv );
        cipher.init( mode, aesKey, new IvParameterSpec( iv ) );
        byte[] encrypted= cipher.doFinal( data );
        byte[] result= Arrays.copyOf( iv, 16 + encrypted.length );
        System.arraycopy( encrypted, 0, result, 16, encrypted.length );
        return result;
      }
      if ( data.length < 32 || data.length % 16 != 0 )
        return data.length == 16 ? new byte[0] : data;
      cipher.init( mode, aesKey, new IvParameterSpec( data, 0, 16 ) );
      return cipher.doFinal( data, 16, data.length - 16 );
    }
    catch ( GeneralSecurityException e ) {
      throw new ParseException( "AES decryption of object "+objectNumber+" failed: "+e.getMessage(),0 );
    }
  }

  private String cryptFilter( PdfDictionary dict , String key )
  throws ParseException
  {
    PdfValue name= dict.getValue( key );
    if ( name == null || name.isNamed( IDENTITY ) )
      return IDENTITY;
    PdfValue filters= dict.getValue( "CF" );
    PdfValue filter= filters instanceof PdfDictionary ?
     ( (PdfDictionary) filters ).getValue( ( (PdfName) name ).getName() ) : null;
    PdfValue method= filter instanceof PdfDictionary ? ( (PdfDictionary) filter ).getValue( "CFM" ) : null;
    if ( method == null || method.isNamed( "None" ) )
      return IDENTITY;
    if ( !( method.isNamed( RC4 ) || method.isNamed( AES ) || method.isNamed( AES256 ) ) )
      throw new ParseException( "Unsupported crypt filter method "+method,0 );
    return ( (PdfName) method ).getName();
  }

  /** Algorithm 2: the file key from a password */
  private byte[] fileKey( byte[] pw , byte[] owner , int permissions , byte[] id , int length )
  throws ParseException
  {
    byte[] digest= digest( "MD5", pad( pw ), owner, new byte[] { (byte) permissions, (byte) ( permissions >> 8 ),
     (byte) ( permissions >> 16 ), (byte) ( permissions >> 24 ) }, id,
     this.revision >= 4 && !this.encryptMetadata ? new byte[] { -1, -1, -1, -1 } : new byte[0] );
    for ( int i= 0; this.revision >= 3 && i < 50; i++ )
      digest= digest( "MD5", Arrays.copyOf( digest, length ) );
    return Arrays.copyOf( digest, length );
  }

  /** Algorithms 4 and 5: does the file key reproduce /U */
  private boolean isUserKey( byte[] user , byte[] id )
  throws ParseException
  {
    if ( this.revision == 2 )
      return Arrays.equals( rc4( this.key, PAD ), user );
    byte[] value= digest( "MD5", PAD, id );
    for ( int i= 0; i < 20; i++ )
      value= rc4( xor( this.key, i ), value );
    return user.length >= 16 && Arrays.equals( value, Arrays.copyOf( user, 16 ) );
  }

  /** Algorithm 2.B (R6), plain SHA-256 for R5 */
  private byte[] hash( byte[] pw , byte[] salt , byte[] userData )
  throws ParseException
  {
    byte[] u= userData == null ? new byte[0] : userData;
    byte[] k= digest( "SHA-256", pw, salt, u );
    if ( this.revision == 5 )
      return k;
    byte[] e= null;
    try {
      for ( int round= 0; round < 64 || ( e[ e.length - 1 ] & 0xFF ) > round - 32; round++ ) {
        byte[] k1= digestInput( pw, k, u );
        byte[] repeated= new byte[ k1.length * 64 ];
        for ( int i= 0; i < 64; i++ )
          System.arraycopy( k1, 0, repeated, i * k1.length, k1.length );
        Cipher cipher= Cipher.getInstance( "AES/CBC/NoPadding" );
        cipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( k, 0, 16, "AES" ),
         new IvParameterSpec( k, 16, 16 ) );
        e= cipher.doFinal( repeated );
        int sum= 0;
        for ( int i= 0; i < 16; i++ )
          sum+= e[ i ] & 0xFF;
        k= digest( new String[] { "SHA-256", "SHA-384", "SHA-512" }[ sum % 3 ], e );
      }
    }
    catch ( GeneralSecurityException ex ) {
      throw new ParseException( "Password hash failed: "+ex.getMessage(),0 );
    }
    return Arrays.copyOf( k, 32 );
  }

  private byte[] aes256( byte[] hashKey , byte[] encryptedKey )
  throws ParseException
  {
    try {
      Cipher cipher= Cipher.getInstance( "AES/CBC/NoPadding" );
      cipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec( hashKey, "AES" ), new IvParameterSpec( new byte[16] ) );
      return cipher.doFinal( encryptedKey, 0, 32 );
    }
    catch ( GeneralSecurityException e ) {
      throw new ParseException( "File key decryption failed: "+e.getMessage(),0 );
    }
  }

  private static byte[] digestInput( byte[]... parts )
  {
    int length= 0;
    for ( byte[] part : parts )
      length+= part.length;
    byte[] result= new byte[ length ];
    int offset= 0;
    for ( byte[] part : parts ) {
      System.arraycopy( part, 0, result, offset, part.length );
      offset+= part.length;
    }
    return result;
  }

  static byte[] digest( String algorithm , byte[]... parts )
  throws ParseException
  {
    try {
      return java.security.MessageDigest.getInstance( algorithm ).digest( digestInput( parts ) );
    }
    catch ( GeneralSecurityException e ) {
      throw new ParseException( algorithm+" missing: "+e.getMessage(),0 );
    }
  }

  private static byte[] pad( byte[] pw )
  {
    byte[] result= Arrays.copyOf( pw, 32 );
    if ( pw.length < 32 )
      System.arraycopy( PAD, 0, result, pw.length, 32 - pw.length );
    return result;
  }

  private static byte[] xor( byte[] key , int value )
  {
    byte[] result= key.clone();
    for ( int i= 0; i < result.length; i++ )
      result[ i ]^= value;
    return result;
  }

  private static byte[] rc4( byte[] key , byte[] data )
  {
    int[] s= new int[256];
    for ( int i= 0; i < 256; i++ )
      s[ i ]= i;
    for ( int i= 0, j= 0; i < 256; i++ ) {
      j= ( j + s[ i ] + ( key[ i % key.length ] & 0xFF ) ) & 0xFF;
      int t= s[ i ];
      s[ i ]= s[ j ];
      s[ j ]= t;
    }
    byte[] result= new byte[ data.length ];
    for ( int n= 0, i= 0, j= 0; n < data.length; n++ ) {
      i= ( i + 1 ) & 0xFF;
      j= ( j + s[ i ] ) & 0xFF;
      int t= s[ i ];
      s[ i ]= s[ j ];
      s[ j ]= t;
      result[ n ]= (byte) ( data[ n ] ^ s[ ( s[ i ] + s[ j ] ) & 0xFF ] );
    }
    return result;
  }

  private static int intValue( PdfDictionary dict , String key , int missing )
  {
    PdfValue value= dict.getValue( key );
    return value instanceof PdfNumber ? ( (PdfNumber) value ).intValue() : missing;
  }

  private static byte[] bytes( PdfDictionary dict , String key )
  throws ParseException
  {
    byte[] value= PdfDocument.stringBytes( dict.getValue( key ) );
    if ( value == null )
      throw new ParseException( "Encryption dictionary has no string /"+key,0 );
    return value;
  }
}

package welroren.secsignersigg;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes CCITT (ITU-T T.4/T.6) fax data: one-dimensional (mode 3), mixed (mode 2, K&gt;0)
 * and two-dimensional G4 (mode 4). The output has one bit per pixel, 1 = black, rows padded to bytes.
 */
public class CcittDecoder
{
  private static final String WHITE_TERMINATING=
   "00110101 000111 0111 1000 1011 1100 1110 1111 10011 10100 00111 01000 001000 000011 110100 110101 "
   + "101010 101011 0100111 0001100 0001000 0010111 0000011 0000100 0101000 0101011 0010011 0100100 "
   + "0011000 00000010 00000011 00011010 00011011 00010010 00010011 00010100 00010101 00010110 "
   + "00010111 00101000 00101001 00101010 00101011 00101100 00101101 00000100 00000101 00001010 "
   + "00001011 01010010 01010011 01010100 01010101 00100100 00100101 01011000 01011001 01011010 "
   + "01011011 01001010 01001011 00110010 00110011 00110100";
  private static final String WHITE_MAKEUP=
   "11011 10010 010111 0110111 00110110 00110111 01100100 01100101 01101000 01100111 011001100 "
   + "011001101 011010010 011010011 011010100 011010101 011010110 011010111 011011000 011011001 "
   + "011011010 011011011 010011000 010011001 010011010 011000 010011011";
  private static final String BLACK_TERMINATING=
   "0000110111 010 11 10 011 0011 0010 00011 000101 000100 0000100 0000101 0000111 00000100 "
   + "00000111 000011000 0000010111 0000011000 0000001000 00001100111 00001101000 00001101100 "
   + "00000110111 00000101000 00000010111 00000011000 000011001010 000011001011 000011001100 "
   + "000011001101 000001101000 000001101001 000001101010 000001101011 000011010010 000011010011 "
   + "000011010100 000011010101 000011010110 000011010111 000001101100 000001101101 000011011010 "
   + "000011011011 000001010100 000001010101 000001010110 000001010111 000001100100 000001100101 "
   + "000001010010 000001010011 000000100100 000000110111 000000111000 000000100111 000000101000 "
   + "000001011000 000001011001 000000101011 000000101100 000001011010 000001100110 000001100111";
  private static final String BLACK_MAKEUP=
   "0000001111 000011001000 000011001001 000001011011 000000110011 000000110100 000000110101 "
   + "0000001101100 0000001101101 0000001001010 0000001001011 0000001001100 0000001001101 "
   + "0000001110010 0000001110011 0000001110100 0000001110101 0000001110110 0000001110111 "
   + "0000001010010 0000001010011 0000001010100 0000001010101 0000001011010 0000001011011 "
   + "0000001100100 0000001100101";
  private static final String EXTENDED_MAKEUP=
   "00000001000 00000001100 00000001101 000000010010 000000010011 000000010100 000000010101 "
   + "000000010110 000000010111 000000011100 000000011101 000000011110 000000011111";
  /** Two-dimensional codes: pass, horizontal, then vertical for a1-b1 = 0, 1, -1, 2, -2, 3, -3 */
  private static final String MODES= "0001 001 1 011 010 000011 000010 0000011 0000010";
  private static final int PASS= 0;
  private static final int HORIZONTAL= 1;
  private static final int[] VERTICAL= { 0, 0, 0, 1, -1, 2, -2, 3, -3 };

  private static final Map<Integer,Integer> WHITE= new HashMap<Integer,Integer>();
  private static final Map<Integer,Integer> BLACK= new HashMap<Integer,Integer>();
  private static final Map<Integer,Integer> MODE= new HashMap<Integer,Integer>();

  static {
    add( WHITE, WHITE_TERMINATING, 0, 1 );
    add( WHITE, WHITE_MAKEUP, 64, 64 );
    add( WHITE, EXTENDED_MAKEUP, 1792, 64 );
    add( BLACK, BLACK_TERMINATING, 0, 1 );
    add( BLACK, BLACK_MAKEUP, 64, 64 );
    add( BLACK, EXTENDED_MAKEUP, 1792, 64 );
    add( MODE, MODES, 0, 1 );
  }

  private final int dataOffset;
  private final int columns;
  private final int rows;
  private final int fillOrder;
  private final int mode;
  private byte[] in;
  private long bit;

  /**
   * @param fillOrder 1: most significant bit first, 2: least significant bit first
   * @param mode 2 mixed 1D/2D (K&gt;0), 3 one-dimensional (K=0), 4 G4 (K&lt;0)
   */
  public CcittDecoder ( int dataOffset , int columns , int rows , int fillOrder , int mode )
  {
    this.dataOffset= dataOffset;
    this.columns= columns;
    this.rows= rows;
    this.fillOrder= fillOrder;
    this.mode= mode;
  }

  private static void add( Map<Integer,Integer> table , String codes , int first , int step )
  {
    String[] list= codes.split( " " );
    for ( int i= 0; i < list.length; i++ )
      table.put( ( list[ i ].length() << 16 ) | Integer.parseInt( list[ i ], 2 ), first + i * step );
  }

  /**
   * Decodes rows into out until the rows are done, out is full or the data ends.
   */
  public void decode( byte[] in , byte[] out )
  {
    this.in= in;
    this.bit= 8L * this.dataOffset;
    int rowBytes= ( this.columns + 7 ) / 8;
    int[] reference= { this.columns, this.columns };
    int[] current= new int[ this.columns + 2 ];
    for ( int row= 0; row < this.rows && ( row + 1 ) * rowBytes <= out.length && this.bitsLeft() > 0; row++ ) {
      int eols= this.skipEndOfLines();
      if ( eols > 1 )
        break;
      boolean oneDimensional= this.mode == 3 || this.mode == 2 && this.readBit() == 1;
      int changes= 0;
      int a0= -1;
      int color= 0;
      if ( oneDimensional ) {
        for ( int x= 0; x < this.columns; color^= 1 ) {
          x= Math.min( this.columns, x + this.readRun( color ) );
          current[ changes++ ]= x;
        }
      }
      else {
        while ( a0 < this.columns ) {
          int b1= 0;
          while ( b1 < reference.length - 1 && ( reference[ b1 ] <= a0 || ( b1 & 1 ) != color ) )
            b1++;
          int b2= Math.min( b1 + 1, reference.length - 1 );
          Integer code= this.readCode( MODE, 7 );
          if ( code == null )
            return;
          if ( code == PASS ) {
            if ( color == 1 )
              fill( out, row * rowBytes, Math.max( a0, 0 ), reference[ b2 ] );
            a0= reference[ b2 ];
          }
          else if ( code == HORIZONTAL ) {
            int start= Math.max( a0, 0 );
            int a1= Math.min( this.columns, start + this.readRun( color ) );
            int a2= Math.min( this.columns, a1 + this.readRun( color ^ 1 ) );
            fill( out, row * rowBytes, color == 1 ? start : a1, color == 1 ? a1 : a2 );
            current[ changes++ ]= a1;
            current[ changes++ ]= a2;
            a0= a2;
          }
          else {
            int a1= Math.max( 0, Math.min( this.columns, reference[ b1 ] + VERTICAL[ code ] ) );
            if ( color == 1 )
              fill( out, row * rowBytes, Math.max( a0, 0 ), a1 );
            current[ changes++ ]= a1;
            a0= a1;
            color^= 1;
          }
        }
      }
      if ( oneDimensional )
        for ( int i= 1; i < changes; i+= 2 )
          fill( out, row * rowBytes, current[ i - 1 ], current[ i ] );
      reference= new int[ changes + 2 ];
      System.arraycopy( current, 0, reference, 0, changes );
      reference[ changes ]= this.columns;
      reference[ changes + 1 ]= this.columns;
    }
  }

  /** Sets the pixels from x0 up to (excluding) x1 black */
  private static void fill( byte[] out , int offset , int x0 , int x1 )
  {
    for ( int x= x0; x < x1; x++ )
      out[ offset + ( x >> 3 ) ] |= (byte) ( 0x80 >> ( x & 7 ) );
  }

  /** A run length: make-up codes followed by a terminating code */
  private int readRun( int color )
  {
    int run= 0;
    while ( true ) {
      Integer length= this.readCode( color == 0 ? WHITE : BLACK, 13 );
      if ( length == null )
        throw new ArrayIndexOutOfBoundsException( "Bad CCITT run code at bit "+this.bit );
      run+= length;
      if ( length < 64 )
        return run;
    }
  }

  private Integer readCode( Map<Integer,Integer> table , int maxLength )
  {
    int code= 0;
    for ( int length= 1; length <= maxLength && this.bitsLeft() > 0; length++ ) {
      code= ( code << 1 ) | this.readBit();
      Integer value= table.get( ( length << 16 ) | code );
      if ( value != null )
        return value;
    }
    return null;
  }

  /** Skips end-of-line codes (at least 11 zeros, then a 1) and returns how many there were */
  private int skipEndOfLines()
  {
    int count= 0;
    while ( true ) {
      long start= this.bit;
      int zeros= 0;
      while ( this.bitsLeft() > 0 && this.readBit() == 0 )
        zeros++;
      if ( zeros < 11 || this.bit - start != zeros + 1 ) {
        this.bit= start;
        return count;
      }
      count++;
    }
  }

  private long bitsLeft()
  {
    return 8L * this.in.length - this.bit;
  }

  private int readBit()
  {
    int b= this.in[ (int) ( this.bit >> 3 ) ];
    int shift= (int) ( this.bit & 7 );
    this.bit++;
    return ( this.fillOrder == 2 ? b >> shift : b >> ( 7 - shift ) ) & 1;
  }
}

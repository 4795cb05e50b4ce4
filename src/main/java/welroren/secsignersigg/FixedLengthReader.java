package welroren.secsignersigg;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Limits a stream to a fixed number of bytes.
 */
class FixedLengthReader
{
  private final int length;

  FixedLengthReader ( int length )
  {
    this.length= length;
  }

  /**
   * @return a stream giving at most the fixed number of bytes of in
   */
  InputStream wrap( InputStream in )
  {
    return new FilterInputStream( in )
    {
      private int left= FixedLengthReader.this.length;

      @Override
      public int read()
      throws IOException
      {
        if ( this.left <= 0 )
          return -1;
        int c= super.read();
        if ( c >= 0 )
          this.left--;
        return c;
      }

      @Override
      public int read( byte[] b , int off , int len )
      throws IOException
      {
        if ( this.left <= 0 )
          return -1;
        int n= super.read( b, off, Math.min( len, this.left ) );
        if ( n > 0 )
          this.left-= n;
        return n;
      }

      @Override
      public long skip( long n )
      throws IOException
      {
        long skipped= super.skip( Math.min( n, Math.max( this.left, 0 ) ) );
        this.left-= skipped;
        return skipped;
      }
    };
  }
}

/*
 * A stream filter for Number values: decode limits the input to a length taken from the first
 * parameter byte, and parse returns that same length.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;

class IntegerFieldDecoder extends StreamFilter
{
   IntegerFieldDecoder()
   {
      super(Number.class);
   }


   @Override
   final InputStream decode(String filterName,
      InputStream input, long length,
      FilterParams paramMap, byte[] out,
      int outMax)
      throws IOException
   {
      // The input is wrapped in a reader fixed to the computed length, and the other arguments are
      // ignored.
      return new FixedLengthReader(readLength(paramMap)).wrap(input);
   }

   @Override
   final Object parse(FilterParams paramMap, InputStream input)
   {
      return readLength(paramMap);
   }




   // Length is the first parameter byte plus one; defaults to 1 when no parameters are given.
   private final int readLength(FilterParams paramMap)
   {
      int n = 1;

      if (paramMap.data == null)
      {
         return n;
      }
      if (paramMap.data.length == 0)
      {
         return n;
      }
      // Masking reads the byte as unsigned, so lengths run from 1 to 256; a byte of 0xFF gives
      // 256.
      n = 0xFF & paramMap.data[0];
      n++;
      return n;
   }
}

package welroren.secsignersigg;

import java.io.IOException;

/**
 * A smart card as a source of random numbers (GET CHALLENGE).
 */
public interface SmartCard
{
    /** @return the number of random bytes the card answers at once, more than 0. */
    int getBlockSize();

    /** @return at least n random bytes from the card. */
    byte[] readBlock(int n) throws IOException;
}

package welroren.secsignersigg;

import java.util.Vector;

/**
 * A source for random bits read from a smart card. When seed bytes are given, blocks read from
 * the card alternate with blocks taken from the seed bytes while enough of them remain.
 * 
 */
public final class SmartCardRandom extends BaseRandom
  {

  /**
   * The card that supplies the random numbers.
   */
  private SmartCard card;

  /**
   * Current block to be processed.
   */
  private byte currentBlock[];

  /**
   * Counts every byte requested, before it is read; it drives the progress value.
   */
  private int bytesRead = 0;

  /**
   * Current random number position.
   */
  private int blockPos = -1;

  /**
   * The first seed when collect random is started. Set to <code>null</code> if no seedBytes are
   * available.
   */
  private byte[] seedBytes;

  /**
   * Seed position for usage with seedBytes array.
   */
  private int seedPos = 0;

  /**
   * Shows if the seed is currently in use.
   */
  private boolean seedUsed = false;

  /** The progress listener to be notified of the progress (if set). */
  private ProgressListener progressListener;

  // All blocks read from the card
  private Vector cardBlocks = new Vector();

  /**
   * Set to true for debugging.
   */
  private boolean debug = false;

  /**
   * Creates a SmartCardRandom using a supplied random source.
   * 
   * @param seedBytes
   *          the random seed data for the collection of real random data.
   * @param card
   *          the random supplier smart card or surrogate.
   */
  public SmartCardRandom(
    byte seedBytes[],
    SmartCard card,
    ProgressListener progressListener)
    {
    this.card = card;
    this.progressListener = progressListener;
    this.seedBytes = seedBytes;
    // forces a new block to be read on the first call of next()
    blockPos = card.getBlockSize();
    }

  @Override
  protected int next(int b)
    {
    if (debug)
      System.out.println("smart card random called with " + b);
    // Only whole bytes are supported; callers such as nextInt() ask for 32 bits.
    if (b % 8 != 0)
      throw new IllegalArgumentException("bits = " + b);
    int count = b / 8;
    int blockSize = card.getBlockSize();
    int result = 0;
    int pos = 0;
    bytesRead += count;
    while (count > 0)
      {
      // Once a card block has been used up, the next block comes from the seed bytes if a full
      // block of them remains; after that only card blocks are used.
      if (blockPos >= blockSize)
        {
        // new block required
        try
          {
          // After a block from the card, the next block is taken from the
          // seed bytes, as long as enough of them remain.
          if (seedUsed && seedBytes.length >= (seedPos + blockSize))
            {
            currentBlock = new byte[blockSize];
            System.arraycopy(seedBytes, seedPos, currentBlock, 0, blockSize);
            seedPos += (blockSize);
            seedUsed = false;
            }
          else
            {
            currentBlock = card.readBlock(blockSize);
            cardBlocks.addElement(currentBlock);
            // Define that seed is used
            if (seedBytes != null)
              seedUsed = true;
            }
          // send progress, only if a listener is set
          double alpha = 0.0005;
          // Approaches 100 but never reaches it. Example: after 2000 bytes, 100*(1 - e^-1) is
          // about 63.
          double progress = 100*(1.0 - Math.exp(-alpha*bytesRead));
          if (progressListener != null)
            progressListener.onProgress((int) progress);
          if (debug)
            System.out.println("buffer = " + HexEncoder.encode(currentBlock));
          }
        catch (Exception ex)
          {
          Logger.logException(ex);
          // next() cannot throw checked exceptions, so read failures become an Error.
          throw new Error(ex.toString());
          }
        blockPos = 0;
        }
      int current = currentBlock[blockPos] & 255;
      // Bytes are packed least significant first. Example: bytes 0x12 then 0x34 for 16 bits give
      // 0x3412.
      result |= (current << (8 * pos));
      count--;
      pos++;
      blockPos++;
      }
    if (debug)
      System.out.println("number of random bytes from smart card = " + bytesRead);
    return result;
    }
  }

// Stand-in for a smart card used as a random source: a real card answers GET CHALLENGE with random bytes.
// This one answers each readBlock with a block of SecureRandom bytes of its block size and keeps what it gave.
package welroren.stubs;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import welroren.secsignersigg.SmartCard;

public class SoftSmartCard implements SmartCard
{
    private final int blockSize;
    private final SecureRandom random = new SecureRandom();
    private final List<byte[]> blocks = new ArrayList<>();

    public SoftSmartCard(int blockSize)
    {
        this.blockSize = blockSize;
    }

    @Override
    public int getBlockSize()
    {
        return blockSize;
    }

    @Override
    public synchronized byte[] readBlock(int n)
    {
        byte[] block = new byte[Math.max(n, blockSize)];
        random.nextBytes(block);
        blocks.add(block.clone());
        return block;
    }

    /** the blocks answered so far, in order */
    public synchronized List<byte[]> getBlocks()
    {
        return new ArrayList<>(blocks);
    }
}

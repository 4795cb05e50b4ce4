package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import welroren.stubs.SoftSmartCard;

class TspEncryptionTest
{
    private static byte[] concat(List<byte[]> parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        parts.forEach(out::writeBytes);
        return out.toByteArray();
    }

    @Test
    void cardRandomAlternatesCardAndSeedBlocksAndReportsProgress()
    {
        SoftSmartCard card = new SoftSmartCard(8);
        byte[] seed = new byte[20];
        for (int i = 0; i < seed.length; i++)
            seed[i] = (byte) (0xA0 + i);
        List<Integer> progress = new ArrayList<>();
        byte[] drawn = new byte[48];
        new SmartCardRandom(seed, card, progress::add).nextBytes(drawn);

        List<byte[]> blocks = card.getBlocks();
        assertEquals(4, blocks.size());
        // card, seed, card, seed, then only the card: 4 seed bytes are too few for a block
        byte[] expected = concat(List.of(blocks.get(0), Arrays.copyOfRange(seed, 0, 8), blocks.get(1),
                Arrays.copyOfRange(seed, 8, 16), blocks.get(2), blocks.get(3)));
        assertArrayEquals(expected, drawn);
        assertEquals(6, progress.size());
        for (int i = 1; i < progress.size(); i++)
            assertTrue(progress.get(i) >= progress.get(i - 1));
    }

    @Test
    void cardRandomWithoutSeedGivesTheCardBlocksInOrder()
    {
        SoftSmartCard card = new SoftSmartCard(8);
        SmartCardRandom random = new SmartCardRandom(null, card, null);
        byte[] drawn = new byte[32];
        random.nextBytes(drawn);
        assertArrayEquals(concat(card.getBlocks()), drawn);
        assertEquals(4, card.getBlocks().size());
        // the Random methods asking for odd bit counts work on whole bytes
        int n = random.nextInt(10);
        assertTrue(n >= 0 && n < 10);
        random.nextBoolean();
        double d = random.nextDouble();
        assertTrue(d >= 0 && d < 1);
    }
}

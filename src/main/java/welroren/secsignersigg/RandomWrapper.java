package welroren.secsignersigg;

import java.util.Random;

/**
 * Draws random bytes from a supplied PRNG, e.g. a smart card random source.
 */
public class RandomWrapper
{
    private final Random random;

    public RandomWrapper(final Random random)
    {
        this.random = random;
    }

    public void nextBytes(final byte[] bytes)
    {
        random.nextBytes(bytes);
    }
}

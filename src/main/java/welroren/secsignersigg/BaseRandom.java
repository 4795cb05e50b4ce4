package welroren.secsignersigg;

import java.util.Random;

/**
 * A random source whose {@link #next(int)} delivers whole bytes only. The
 * methods of Random that ask for other numbers of bits are built on
 * {@link #nextInt()} here.
 */
public abstract class BaseRandom extends Random
{
    private static final long serialVersionUID = 1L;

    protected BaseRandom()
    {
        super();
    }

    @Override
    public int nextInt(final int bound)
    {
        if (bound <= 0)
            throw new IllegalArgumentException("bound must be positive");
        int bits, value;
        do
        {
            bits = nextInt() >>> 1;
            value = bits % bound;
        }
        while (bits - value + (bound - 1) < 0);
        return value;
    }

    @Override
    public boolean nextBoolean()
    {
        return nextInt() < 0;
    }

    @Override
    public double nextDouble()
    {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }
}

package welroren.secsignersigg;

import java.security.SecureRandom;

/**
 * The source of random numbers for connections.
 */
public class RandomSource
{
    private final SecureRandom random;

    public RandomSource(final SecureRandom random)
    {
        this.random = random;
    }

    public SecureRandom getSecureRandom()
    {
        return random;
    }
}

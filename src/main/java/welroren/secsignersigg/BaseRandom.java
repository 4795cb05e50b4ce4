package welroren.secsignersigg;

import java.util.Random;

/**
 * A java.util.Random whose numbers come from a subclass's {@link #next(int)}.
 */
public abstract class BaseRandom extends Random
{
    private static final long serialVersionUID = 1L;
}

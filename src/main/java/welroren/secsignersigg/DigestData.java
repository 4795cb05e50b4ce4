package welroren.secsignersigg;

/**
 * A digest computed beforehand: the algorithm and the value, for checking a signature over data not at hand.
 */
public class DigestData
{
    private final AlgorithmIdentifier algorithm;
    private final byte[] digest;


    public DigestData(AlgorithmIdentifier algorithm, byte[] digest)
    {
        this.algorithm = algorithm;
        this.digest = digest;
    }


    public AlgorithmIdentifier getAlgorithm()
    {
        return algorithm;
    }


    public byte[] getDigest()
    {
        return digest;
    }
}

package welroren.secsignersigg;

/**
 * Is told how far a longer task has come.
 */
public interface ProgressListener
{
    void onProgress(int percent);
}

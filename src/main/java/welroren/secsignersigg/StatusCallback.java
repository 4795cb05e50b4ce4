package welroren.secsignersigg;

/**
 * Receives status texts to show while requests are under way; an empty text clears the display.
 */
public interface StatusCallback
{
    void onStatus(String status);
}

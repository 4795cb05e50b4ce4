package welroren.secsignersigg;

/**
 * The parameter bytes of a stream filter.
 */
class FilterParams
{
  byte[] data;
}

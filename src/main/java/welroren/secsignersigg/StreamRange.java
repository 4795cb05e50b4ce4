package welroren.secsignersigg;

/**
 * Start and end offset of stream data in the file, for data loaded only when needed.
 */
public class StreamRange
{
  private long start;
  private long end;

  public StreamRange ()
  {
  }

  public StreamRange ( long start , long end )
  {
    this.start= start;
    this.end= end;
  }

  public void setStart( long start )
  {
    this.start= start;
  }

  public void setEnd( long end )
  {
    this.end= end;
  }

  public long getStart()
  {
    return this.start;
  }

  public long getEnd()
  {
    return this.end;
  }

  public int getLength()
  {
    return (int) ( this.end - this.start );
  }
}

/*
 * Records where a PDF object lives: either an object number and generation, or, for an object
 * stored inside an object stream, that stream's number and the object's index within it. The
 * compressed flag decides which pair is valid, and the getters for the other pair throw
 * IllegalStateException.
 */
package welroren.secsignersigg;

public class ObjectReference 
{
    private int objectNumber;
    private int streamNumber; // for compressed objects
    private int streamIndex; // for compressed objects
    private int generation;
    private boolean compressed; // is compressed?
    private boolean free;

    
    public ObjectReference (int objNum, int gen)
    {
        this.objectNumber = objNum;
        this.generation = gen;
        this.compressed = false;
    }
    
    
    public ObjectReference (int objNum, int gen, boolean free)
    {
        this.objectNumber = objNum;
        this.generation = gen;
        this.free = free;
        this.compressed = false;
    }


    /**
     * Java picks this overload by argument types: three ints make a compressed reference, while
     * (int, int, boolean) makes an uncompressed one that may be free.
     */
    public ObjectReference (int stmNum, int streamIndex, int gen)
    {
        this.streamNumber = stmNum;
        this.streamIndex = streamIndex;
        this.generation = gen;
        this.compressed = true;
    }
    
    
    public boolean isCompressed() 
    {
        return compressed;
    }
    
    
    public boolean isFree() 
    {
        return free;
    }

    
    public int getObjectNumber() 
    {
        if (compressed)
            throw new IllegalStateException("This is a compressed object's address!");
        else
            return objectNumber;
    }
    
    
    public int getStreamNumber()
    {
        if (!compressed)
            throw new IllegalStateException("This is a uncompressed object's address!");
        else
            return streamNumber;
    }

    
    public int getStreamIndex() 
    {
        if (!compressed)
            throw new IllegalStateException("This is a uncompressed object's address!");
        else
            return streamIndex;
    }
    
    
    public int getGeneration()
    {
        return generation;
    }
    
    
    /**
     * Reads objectNumber directly rather than through getObjectNumber, so it does not throw for
     * compressed references.
     */
    @Override
    public String toString()
    {
        return String.valueOf(objectNumber);
    }
}

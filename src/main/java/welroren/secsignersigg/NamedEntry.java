/*
 * Holds a name, a string value, an integer index and a HandwritingFont as plain mutable properties
 * with no checks; each field stays null or 0 until its setter is called.
 */
package welroren.secsignersigg;

public class NamedEntry 
{
    private String name;
    private String value;
    private int index;
    private HandwritingFont dictionary;
    
    public String getName() 
    {
        return name;
    }
    
    public void setName(String name) 
    {
        this.name = name;
    }
    
    public String getValue() 
    {
        return value;
    }
    
    public void setValue(String value) 
    {
        this.value = value;
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public void setIndex(int index) 
    {
        this.index = index;
    }
    
    public HandwritingFont getDictionary()
    {
        return dictionary;
    }
    
    public void setDictionary(HandwritingFont dictionary)
    {
        this.dictionary = dictionary;
    }
}

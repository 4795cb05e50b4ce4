/*
 * Lets a Hashtable accept null values, which it otherwise rejects, by storing a private marker
 * object in their place and turning that marker back into null on get. As a result, get returns
 * null both for a stored null and for a missing key.
 */
package welroren.secsignersigg;

import java.util.Hashtable;

@SuppressWarnings("serial")
public class NullSafeHashtable extends Hashtable {
    
    private static final Object NULL_MARKER = new Object();
    
    
    @Override
    public synchronized Object put (Object key, Object value) {
        if (value == null) {
            return super.put(key, NULL_MARKER);
        }
        return super.put(key, value);
    }
    
    
    @Override
    public synchronized Object get (Object key)
    {
        Object val = super.get(key);
        if (val == NULL_MARKER)
            return null;
        else
            return val;
    }
}

/*
 * Declares a string value that can be read, decoded to text in a named encoding, exported as bytes
 * and searched for a name.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public interface StringSource {
    
    String readString() throws ParseException;

    String toText(String encoding) throws ParseException;

    byte[] toBytes();
    
    boolean contains(String name);
}

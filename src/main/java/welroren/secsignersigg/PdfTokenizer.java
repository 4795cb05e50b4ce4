/*
 * Splits a ByteInput into tokens: runs of regular characters become word tokens, single delimiter
 * characters are returned as themselves, and whitespace and comments are skipped. readToken keeps
 * one character of lookahead in pushedChar. nextToken keeps the last three tokens so that pushBack
 * can replay up to three of them, and callers read each result from the public tokenType and
 * tokenString fields.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

public class PdfTokenizer
{
    public int tokenType;
    public String tokenString;
    public long tokenPosition;
    
    private LinkedList<Pushback> history;
    private int pushbackCount;
    
    private final byte[] charClasses;
    private char[] tokenChars = new char[40];
    private final ByteInput source;
    /**
     * Integer.MAX_VALUE means no lookahead character is held.
     */
    private int pushedChar = Integer.MAX_VALUE;

    private class Pushback {
        private int type;
        private String value;
        public Pushback(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }
    
    
    public PdfTokenizer (ByteInput source)
    {
        this.tokenType = -1; // -1 = unknown
        this.history = new LinkedList<Pushback>();
        this.pushbackCount = 0;
        
        this.source = source;
        // Every code starts as regular (2); the entries below make six codes whitespace (1), one
        // the comment start (4) and seven codes delimiters (0). Bit 0x01 means skip, bit 0x02
        // extends a word and bit 0x04 starts a comment.
        this.charClasses = new byte[65535];
        for (int i=0; i<this.charClasses.length; i++)
            this.charClasses[i] = 2;

        this.charClasses[0] = 1;
        this.charClasses[9] = 1;
        this.charClasses[10] = 1;
        this.charClasses[12] = 1;
        this.charClasses[13] = 1;
        this.charClasses[32] = 1;
        this.charClasses[37] = 4;
        this.charClasses[91] = 0;
        this.charClasses[93] = 0;
        this.charClasses[40] = 0;
        this.charClasses[41] = 0;
        this.charClasses[47] = 0;
        this.charClasses[60] = 0;
        this.charClasses[62] = 0;
    }
    
    
    // returns -2 at end of input, -3 for a word token, else the delimiter character
    private final int readToken() throws IOException
    {
        
        int c = this.pushedChar;

        // A negative pushedChar, left by end of input inside a word or a comment, is treated as
        // empty, so the source is read again and reports end of input.
        if(c < 0)
            c = Integer.MAX_VALUE;

        if(c == Integer.MAX_VALUE)
        {

            c = source.read();
            if(c < 0)
            {
                tokenType = -2;
                return -2;
            }
        }
        
        
        this.tokenString = null;
        this.tokenType = c;
        this.pushedChar = Integer.MAX_VALUE;
        
        this.tokenPosition = source.getFilePointer();
        
        byte b = this.charClasses[c];
        while((b & 0x01) != 0)
        {
            c = source.read();
            if(c < 0)
            {
                tokenType=-2;
                return -2;
            }
            
            b = this.charClasses[c];
        }
        
        // Recorded again after the whitespace loop, so skipped whitespace does not move the
        // token's position.
        this.tokenPosition = source.getFilePointer();
        
        if((b & 0x02) != 0)
        {
            int len = 0;
            do
            {
                // The buffer starts at 40 chars and doubles when full, so a 41st character grows
                // it to 80.
                if(len >= this.tokenChars.length)
                    this.tokenChars = Arrays.copyOf(tokenChars, tokenChars.length<<1);
                this.tokenChars[(len++)] = (char)c;
                c = source.read();
                b = c < 0 ? 1 : this.charClasses[c];
            } while((b & 0x02) != 0);
            // The character that ended the word is kept to start the next token.
            this.pushedChar = c;
            this.tokenString = String.copyValueOf(this.tokenChars,0,len);
            this.tokenType = -3;
            return -3;
        }

        if((b & 0x04) != 0)
        {
            do // a run of comment lines is skipped here, not one recursion each
            {
                while(((c = source.read()) != 10) && (c != 13) && (c >= 0)) {
                    // do nothing
                }
                while(c >= 0 && this.charClasses[c] == 1)
                    c = source.read();
            } while(c == 37);
            // After the comment lines and any whitespace, the next character is pushed back and
            // readToken runs once more to return the following token. End of input inside a
            // comment ends up as -2.
            this.pushedChar = c;
            return readToken();
        }

        this.tokenType = c;
        return c;
    }
    
    
    public void nextToken() throws IOException
    {
        if (pushbackCount > 0) {
            // Replays from history: with three entries and two pushbacks, this takes index 1, then
            // index 2, then reads fresh input. tokenPosition keeps the value from the last real
            // read.
            Pushback t = history.get(history.size() - pushbackCount);
            this.tokenString = t.value;
            this.tokenType = t.type;
            pushbackCount--;
        } else {                
            readToken();
            history.add(new Pushback(this.tokenType,this.tokenString));
            if (history.size() > 3)
                history.remove(0);
        }
    }
    
    
    public void pushBack() {
        if (pushbackCount >= history.size())
            throw new IllegalStateException("No further pushback possible");
        pushbackCount++;
    }
}

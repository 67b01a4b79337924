/*
 * Builds one string from separately added values, placing ", " between them, and counts how many
 * values were added. The append overloads add at the end and the insert overloads at a character
 * offset; each overload writes the separator only when elementCount is already above zero, so the
 * first value never gets one. clear resets the text and the count together.
 */
package com.sun.esmc.util;

/*******************************
 * Buffer that joins the added elements with ", ".
 *******************************/
public class CommaSeperatedBuffer
{
    /**
     * The count, not the text length, decides whether a separator is written, so appending an
     * empty string first still makes the next value get one: append("") then append("a") gives ",
     * a".
     */
    private int elementCount = 0;
    private StringBuffer buffer = null;
    
    public CommaSeperatedBuffer()
    {
        buffer = new StringBuffer();
        return;
    }
    
    public synchronized void append( char c )
    {
        if ( elementCount > 0 )
            buffer.append(", ");
        buffer.append( c );
        elementCount++;
        return;
    }
    
    public synchronized void append( long c )
    {
        if ( elementCount > 0 )
            buffer.append(", ");
        buffer.append( String.valueOf(c) );
        elementCount++;
        return;
    }
    
    public synchronized void append( Object obj )
    {
        if ( elementCount > 0 )
            buffer.append(", ");
        elementCount++;
        buffer.append( String.valueOf(obj) );
        return;
    }

    public synchronized void append( String str )
    {
        if ( elementCount > 0 )
            buffer.append(", ");
        buffer.append( str );        
        elementCount++;
        return;
    }

    public synchronized void append( char[] str )
    {
        if ( elementCount > 0 )
            buffer.append(", ");
        buffer.append( str );        
        elementCount++;
        return;
    }

    public synchronized void append( char[] str, int offset, int len )
    {
        if ( elementCount > 0 )
            buffer.append(", ");
        buffer.append( str, offset, len );        
        elementCount++;
        return;
    }
        
    /**
     * Resets the count along with the text, so the next value again gets no leading separator.
     */
    public void clear()
    {
        buffer.setLength(0);
        elementCount = 0;
        return;
    }
    
    public int getElementCount()
    {
        return(elementCount);
    }
    
    public synchronized void insert( int offset, char c )
    {
        // The separator goes in at offset and the value after it, except at offset 0, where the
        // value goes before it. With "a, b", offset 0 and 'x' give ", a, b" then "x, a, b"; offset
        // 4 gives "a, b, x"; offset 1 gives "a, , b" then "a, x, b", so the offset should sit at
        // an element boundary.
        if ( elementCount > 0 ) 
        {
            buffer.insert( offset, ", " );
            buffer.insert( offset == 0 ? 0 : offset+2, c );            
        }
        else
            buffer.insert( offset, c );
        elementCount++;
        return;
    }    

    public synchronized void insert( int offset, String str )
    {
        // Same placement rule as insert(int, char).
        if ( elementCount > 0 ) 
        {
            buffer.insert( offset, ", " );
            buffer.insert( offset == 0 ? 0 : offset+2, str );            
        }
        else
            buffer.insert( offset, str );
        elementCount++;
        return;
    }    
    public synchronized void insert( int offset, char[] str )
    {
        if ( elementCount > 0 ) 
        {
            buffer.insert( offset, ", " );
            buffer.insert( offset == 0 ? 0 : offset+2, str );            
        }
        else
            buffer.insert( offset, str );
        elementCount++;
        return;
    }

    /**
     * index is the position in the text, while offset and len select the characters of str to
     * insert; the separator rule matches the other insert methods.
     */
    public synchronized void insert( int index, char[] str, int offset, int len )
    {
        if ( elementCount > 0 )
        {
            buffer.insert( index, ", " );
            buffer.insert( index == 0 ? 0 : index+2, str, offset, len );            
        }
            else
            buffer.insert( index, str, offset, len );
        elementCount++;
        return;
    }
    
    public String toString()
    {
        return( buffer.toString() );
    }
                        
}

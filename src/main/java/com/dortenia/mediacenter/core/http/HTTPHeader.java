/*
 * Parses "Name: value" header lines and looks up a header's value by name, case-insensitively, in
 * text given as a reader, a String or bytes. Lookups read lines until the stream ends or a blank
 * line is reached, and return the first matching header's value. When none matches they return an
 * empty string. The integer variants return 0 when the value is missing or is not a number.
 */
package com.dortenia.mediacenter.core.http;

import com.dortenia.mediacenter.core.util.Debug;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

public class HTTPHeader 
{
    /**
     * Upper bound on the LineNumberReader buffer size used by getValue(String, String).
     */
    private static int maxLineLength = 1024;

    private String name;

    private String value;
	
    /**
     * Creates a HTTPHeader object with the specified line. This may be any
     * line/string though it takes care to delimit ':' to retrive the 'name' and
     * 'value' string
     * 
     * @param line
     */
    public HTTPHeader(String line) 
    {
        setName("");
        setValue("");
        if (line == null) return;
        // Only the first colon splits, so "Host: a:80" gives name "Host" and value "a:80". A null
        // line or one without a colon leaves both empty, and hasName is then false.
        int colonIdx = line.indexOf(':');
        if (colonIdx < 0) return;
        String headerName = line.substring(0, colonIdx);
        String headerValue = line.substring(colonIdx + 1);
        setName(headerName.trim());
        setValue(headerValue.trim());
    }

    public HTTPHeader(String name, String value) 
    {
        setName(name);
        setValue(value);
    }

    public static final int getIntegerValue(String line, String headerWord) 
    {
        try 
        {
            // An empty result from getValue fails to parse and yields 0, so a missing header and
            // "0" look the same.
            return Integer.parseInt(getValue(line, headerWord));
        } 
        catch (Exception e) 
        {
        }
        return 0;
    }

    public static final int getIntegerValue(byte dt[], String headerWord) 
    {
        try 
        {
            return Integer.parseInt(getValue(dt, headerWord));
        } 
        catch (Exception e) 
        {
        }
        return 0;
    }

    public static final String getValue(LineNumberReader lineReader, String headerWord) 
    {
        String headerWordUC = headerWord.toUpperCase();
        try 
        {
            String headerLine = "";
            while (true) 
            {
                headerLine = lineReader.readLine();
                // A blank line ends the header block, so headers after it are never examined.
                if (headerLine == null || headerLine.length() <= 0) break;
                HTTPHeader header = new HTTPHeader(headerLine);
                // Upper-casing both sides makes "content-length" match "Content-Length".
                if (header.hasName() && header.getName().toUpperCase().equals(headerWordUC)) 
                {
                    return header.getValue();
                }
            }
        } 
        catch (IOException e) 
        {
            Debug.warning(e);
        }
        return "";
    }

    public static final String getValue(String line, String headerWord) 
    {
        StringReader stringReader = new StringReader(line);
        // This caps only the reader's buffer size; longer lines are still read whole. An empty
        // line still gets a buffer of one.
        int maxReadlineLen = Math.max(Math.min(line.length(), maxLineLength), 1);
        LineNumberReader lineReader = new LineNumberReader(stringReader, maxReadlineLen);
        return getValue(lineReader, headerWord);
    }

    public static final String getValue(byte dt[], String headerWord) 
    {
        // Decodes the bytes with the platform's default charset.
        String line = new String(dt);
        return getValue(line, headerWord);
    }

    public String getName() 
    {
        return name;
    }

    public String getValue() 
    {
        return value;
    }

    public boolean hasName() 
    {
        // The two-argument constructor can set a null name, so both checks are needed.
        return (name != null && name.length() > 0);
    }

    public void setName(String name) 
    {
        this.name = name;
    }

    public void setValue(String value) 
    {
        this.value = value;
    }
}

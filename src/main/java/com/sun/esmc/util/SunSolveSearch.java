package com.sun.esmc.util;

import com.sun.esmc.i18n.I18N;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.MissingResourceException;

/**
 * Utility class to perform a SunSolve search.
 *<p>
 * Example usage:<br>
 *<code> 
 *      try{
 *          // get handle to local file
 *          String filename =
 *              SunSolveSearch.getSearchHTMLFile( searchExpr, collections );
 *          new HTMLFileDlg( filename ).show();
 *      }catch( IOException ioe ) {
 *      }
 *</code>
 *
 */
public class SunSolveSearch {

    private static final String TEMP_NAME_PREFIX = "sso";
    private static final String EMPTY_SEARCH_STRING = "SunSolveSearch.EmptySearch";
    private static final String EMPTY_COLLECTION_STRING = "SunSolveSearch.EmptyCollection";
    private static final String SUNSOLVE_URL = "SunSolveSearch.SunSolveURL";

    private static final String HTML_TEMPLATE = "SunSolveSearch.HTMLTemplate";
    private static final String SEARCH_TEMPLATE = "SunSolveSearch.SearchTemplateStr";
    private static final String COLL_TEMPLATE = "SunSolveSearch.CollectionTemplateStr";
    private static final String URL_TEMPLATE = "SunSolveSearch.URLTemplateStr";

    /**
     * Each key is a single character compared with one input char. Entity text is never scanned
     * again, so "a<b&c" becomes "a&lt;b&amp;c".
     */
    private static final String [][] SPECIALS_MAP =
    {
        { ">" , "&gt;" },
        { "<" , "&lt;" },
        { "&" , "&amp;" },
        { "\"" , "&quot;" },
    };

    private static String htmlTemplate_ = null;
    private static I18N i18n_ = null;

    /**
     * If the resource bundle is missing, i18n_ and htmlTemplate_ stay null and the search methods
     * fail when they use them.
     */
    static
    {
        try
        {
            i18n_ = I18N.get( SunSolveSearch.class );

            htmlTemplate_ = i18n_.getString( HTML_TEMPLATE );
        }catch( MissingResourceException mre )
        {
            System.err.println( new StringBuffer("No resource file found for: ").append(SunSolveSearch.class).toString() );
        }
    }

    /**
     * Only static methods are used, so instances are never made.
     */
    private SunSolveSearch()
    {
    }


    /**
     * Returns a handle to a local HTML file which contains a frame with the result of a search request
     *<p>The local file will be deleted when the JVM exits
     *
     * @param searchStr the string to be searched for
     * @param collections the collections to search in<br>
     * If you need to search more than one collection, just pass the collection names delimited with a comma (<code>,</code>)
     * @return the URL of local file to display
     * @throws IOException
     */
    public static String getSearchHTMLFile( String searchStr, String collections )
        throws IOException
    {
        String url = i18n_.getString( SUNSOLVE_URL );
        
        return getSearchHTMLFile(searchStr, collections, url);
    }

    /**
     * Returns a handle to a local HTML file which contains a frame with the result of a search request
     *<p>The local file will be deleted when the JVM exits
     *
     * @param searchStr the string to be searched for
     * @param collections the collections to search in<br>
     * If you need to search more than one collection, just pass the collection names delimited with a comma (<code>,</code>)
     * @param url the url to search with
     * @return the URL of local file to display
     * @throws IOException
     */
    public static String getSearchHTMLFile( String searchStr, String collections, String url)
        throws IOException
    {
        if( ( searchStr == null) ||
            ( searchStr.trim().length() == 0 ) )
        {
            throw new IllegalArgumentException( i18n_.getString( EMPTY_SEARCH_STRING ) );
        }

        if( ( collections == null) ||
            ( collections.trim().length() == 0 ) )
        {
            throw new IllegalArgumentException( i18n_.getString( EMPTY_COLLECTION_STRING ) );
        }

        // Only the search string is escaped; url and collections go into the HTML unchanged.
        searchStr = handleSpecials( searchStr );

        // Each pass scans the text from the pass before. A search string that contains the
        // collection token would be replaced in the last pass.
        String newHTML = replaceTemplate( htmlTemplate_, i18n_.getString( URL_TEMPLATE ), url );

        newHTML = replaceTemplate( newHTML, i18n_.getString( SEARCH_TEMPLATE ), searchStr );

        newHTML = replaceTemplate( newHTML, i18n_.getString( COLL_TEMPLATE ), collections );

        // A null suffix gives the default ".tmp"; the "sso" prefix comes from TEMP_NAME_PREFIX.
        File tmpFile = File.createTempFile(TEMP_NAME_PREFIX, null);

        tmpFile.deleteOnExit();

        FileOutputStream fOut = new FileOutputStream( tmpFile );

        // The HTML is written in the platform default charset.
        try {
            fOut.write( newHTML.getBytes() );
        } finally {
            fOut.close();
        }

        return new StringBuffer("file://").append(tmpFile.getAbsolutePath()).toString();
    }

    /**
     * Substitute all special characters in the input string by their
     * corresponding escape sequence
     *
     * @param inStr the string to process
     * @return return a string where all sequences are replaced with
     *      their corresponding escape sequence
     */
    private static String handleSpecials( String inStr )
    {
        StringBuffer retStr = new StringBuffer();

        for( int j = 0; j < inStr.length(); j++ ) {
            char c = inStr.charAt(j);
            boolean replaced = false;
            for( int i = 0; i < SPECIALS_MAP.length; i++ ) {
                if( c == SPECIALS_MAP[i][0].charAt(0) ) {
                    retStr.append(SPECIALS_MAP[i][1]);
                    replaced = true;
                    break;
                }
            }
            if( !replaced ) {
                retStr.append(c);
            }
        }
        return retStr.toString();
    }

    /**
     * Substitute all occurence of <code>template</code> in <code>inStr</code>
     * by the string <code>repl</code>
     *
     * @param inStr the string in which to parse and replace
     * @param template the template string to be parsed and replaced
     * @param repl the string to substitute with
     * @return return the string with all substitutions
     */

    private static String replaceTemplate( String inStr, String template, String repl )
    {
        StringBuffer retStr = new StringBuffer();
        int index = -1;
        int fromIndex = 0;

        // The template must not be empty, since indexOf("") matches at fromIndex every time and
        // the loop would never end.
        for( index = inStr.indexOf(template);
                 (index != -1);
                 index = inStr.indexOf(template, fromIndex)
             )
        {
            retStr.append( inStr.substring(fromIndex, index) );
            retStr.append( repl );
            fromIndex = index + template.length();
        }

        // get the rest of the string
        retStr.append( inStr.substring(fromIndex) );

        return retStr.toString();
    }
}

/*
 * Holds lookup tables and static helpers that rewrite strings. They unescape a few HTML entities
 * and break tags, make text usable as a file name, flatten line feeds, and build a call string
 * with quoted arguments. Each unescape method first applies a break table and then
 * REPLACE_STRINGS, pair by pair, so table order decides the result. A null input is returned
 * unchanged by every helper except the parameter builder.
 */
package com.pelnotra.tooladapter.jmbridge.util;

public class StringUtils {

	public static final String NEW_LINE = "\r\n";
	public static final String INDENT = "    ";
	
	public static String[][] REPLACE_STRINGS = {
		{"&Auml;" , "Ä"},
		{"&auml;" , "ä"},
		{"&Ouml;" , "Ö"},
		{"&ouml;" , "ö"},
		{"&Uuml;" , "Ü"},
		{"&uuml;" , "ü"},
		{"&lt;"   , "<"},
		{"&gt;"   , ">"}
	};
	
	
	/**
	 * The entries with a trailing space come first, so "<br> " is removed whole before the bare
	 * "<br>" pattern can match it.
	 */
	public static String[][] REPLACE_BR_STRINGS = {
		{"<br> " , "\n"},
		{"<BR> " , "\n"},
		{"<br>"  , "\n"},
		{"<BR>"  , "\n"}
	};
	
	/**
	 * "<br> " is dropped entirely while a bare "<br>" becomes a space, so "a<br> b" gives "ab" but
	 * "a<br>b" gives "a b".
	 */
	public static String[][] REPLACE_BR_STRINGS_WITHOUT_NEW_LINE = {
		{"<br> " , ""},
		{"<BR> " , ""},
		{"<br>"  , " "},
		{"<BR>"  , " "}
	};
	
	/**
	 * clearLineFeeds reads rows 9 and 10 by index, so those two rows must stay the '\n' and '\r'
	 * entries.
	 */
	public static char[][] REPLACE_INVALID_FILE_NAME_CHARACTERS_WITH_UNDERSCORE = {
		{'<' , '_'},
		{'>' , '_'},
		{':' , '_'},
		{'"' , '_'},
		{'/' , '_'},
		{'\\', '_'},
		{'|' , '_'},
		{'?' , '_'},
		{'*' , '_'},
		{'\n' , ' '},
		{'\r' , ' '},
	};
	
	public static String unescapeHtmlString(String string) {
		if (string == null) return string;
	   
		// Breaks are converted before entities, so an escaped "&lt;br&gt;" ends up as literal
		// "<br>" text, not a newline.
		for(int i = 0; i<REPLACE_BR_STRINGS.length; i++){
			// replaceAll treats the first column as a regular expression. The current patterns
			// contain no metacharacters, so they match literally.
			string = string.replaceAll(REPLACE_BR_STRINGS[i][0],REPLACE_BR_STRINGS[i][1]);
		}
	   
		for(int i = 0; i<REPLACE_STRINGS.length; i++){
			string = string.replaceAll(REPLACE_STRINGS[i][0],REPLACE_STRINGS[i][1]);
		}
		return string;
	}
	
	public static String unescapeHtmlStringWithoutNewLine(String string) {
		if (string == null) return string;
	   
		for(int i = 0; i<REPLACE_BR_STRINGS_WITHOUT_NEW_LINE.length; i++){
			string = string.replaceAll(REPLACE_BR_STRINGS_WITHOUT_NEW_LINE[i][0],REPLACE_BR_STRINGS_WITHOUT_NEW_LINE[i][1]);
		}
	   
		for(int i = 0; i<REPLACE_STRINGS.length; i++){
			string = string.replaceAll(REPLACE_STRINGS[i][0],REPLACE_STRINGS[i][1]);
		}
		return string;
	}
	
	/**
	 * Each table character is replaced in turn, so "a/b:c" gives "a_b_c" and a newline becomes a
	 * space.
	 */
	public static String unescapeFileNameString(String string) {
		if (string == null) return string;
		   
		for(int i = 0; i<REPLACE_INVALID_FILE_NAME_CHARACTERS_WITH_UNDERSCORE.length; i++){
			string = string.replace(REPLACE_INVALID_FILE_NAME_CHARACTERS_WITH_UNDERSCORE[i][0],REPLACE_INVALID_FILE_NAME_CHARACTERS_WITH_UNDERSCORE[i][1]);
		}
		
		return string;
	}
	
	public static String clearLineFeeds(String string) {
		if (string == null) return string;
		
		// Replacing "\r\n" first turns a Windows line end into one space rather than two, so
		// "a\r\nb" gives "a b". Any lone '\n' or '\r' left over then becomes a space.
		string = string.replaceAll("\r\n", " ");
		
		string = string.replace(REPLACE_INVALID_FILE_NAME_CHARACTERS_WITH_UNDERSCORE[9][0],REPLACE_INVALID_FILE_NAME_CHARACTERS_WITH_UNDERSCORE[9][1]);
		string = string.replace(REPLACE_INVALID_FILE_NAME_CHARACTERS_WITH_UNDERSCORE[10][0],REPLACE_INVALID_FILE_NAME_CHARACTERS_WITH_UNDERSCORE[10][1]);
		
		return string;
	}
	
	
	/**
	 * For example, ("f", "a", "it's") gives "f('a', 'it''s');", and no parameters give "f();". A
	 * null function name returns null.
	 */
	public static String createParametrizedEvalString(String functionName, String... parameters) {
		if (functionName == null) return null;
		
		StringBuilder evalString = new StringBuilder();
		evalString.append(functionName);
		evalString.append("(");
		evalString.append(createStringParameters(parameters));
		evalString.append(");");
		
        return evalString.toString();
    }


    public static String createStringParameters(String... parameters) {
        StringBuilder parametersString = new StringBuilder();

        // A null array gives an empty argument list, and a null element becomes the empty quoted
        // string ''.
        if(parameters!=null){
        	for (int p=0;p<parameters.length;p++){
	            parametersString.append("'");
	            // single quotes are doubled so the value stays inside the quoted literal
	            parametersString.append(parameters[p] != null ? parameters[p].replace("'", "''"):"");
	            parametersString.append("'");
	            
	            if (p<parameters.length-1){
	            	parametersString.append(", ");
	            }
	        }
        }

        return parametersString.toString();
    }
}

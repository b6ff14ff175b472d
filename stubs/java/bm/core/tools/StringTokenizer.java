package bm.core.tools;

import java.util.Vector;

/**
 * Stand-in for the bm.core StringTokenizer (not the library): splits text at any of the
 * delimiter characters, skipping empty tokens.
 */
public class StringTokenizer {
	public int tokenCount = 0;
	private Vector tokens = new Vector();
	private int next = 0;

	public StringTokenizer(String text, String delimiters) {
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || delimiters.indexOf(text.charAt(i)) >= 0) {
				if (i > start) {
					tokens.addElement(text.substring(start, i));
				}
				start = i + 1;
			}
		}
		tokenCount = tokens.size();
	}

	public String nextToken() {
		return (String) tokens.elementAt(next++);
	}
}

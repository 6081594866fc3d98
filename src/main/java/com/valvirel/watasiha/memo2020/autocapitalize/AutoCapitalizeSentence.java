/*
 * Sentence rule for the auto-capitalizing watcher, where segments end at a period.
 */
package com.valvirel.watasiha.memo2020.autocapitalize;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoCapitalizeSentence extends AutoCapitalizeAbstract {
    @Override
    protected Character getDelimiter() {
        return '.';
    }

    @Override
    protected String capitalize(String s) {
        Pattern pattern = Pattern.compile("^[a-z]|^\\s*[a-z]|\\.\\s*[a-z]");
        Matcher matcher = pattern.matcher(s);
        // Each pass uppercases the first match and rescans the new string until none is left, so
        // "a. b" becomes "A. b" and then "A. B".
        while (matcher.find()) {
            s = matcher.replaceFirst(s.substring(matcher.start(), matcher.end()).toUpperCase());
            matcher = pattern.matcher(s);
        }
        return s;
    }
}

/*
 * Word rule for the auto-capitalizing watcher, where segments end at a space.
 */
package com.valvirel.watasiha.memo2020.autocapitalize;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoCapitalizeWords extends AutoCapitalizeAbstract {

    @Override
    protected Character getDelimiter() {
        return ' ';
    }

    @Override
    protected String capitalize(String s) {
        Pattern pattern = Pattern.compile("^[a-z]| +[a-z]");
        Matcher matcher = pattern.matcher(s);
        // Each pass uppercases one lowercase letter at the start or after spaces, then rescans, so
        // "ab cd" becomes "Ab cd" and then "Ab Cd".
        while (matcher.find()) {
            s = matcher.replaceFirst(s.substring(matcher.start(), matcher.end()).toUpperCase());
            matcher = pattern.matcher(s);
        }
        return s;
    }

}

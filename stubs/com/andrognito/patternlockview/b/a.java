// Stand-in for patternlockview's PatternLockUtils under its obfuscated name; the library is not
// served.
package com.andrognito.patternlockview.b;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class a {

    /**
     * One digit per dot, in drawing order, each dot's id being row * 3 + column. For example the
     * top row drawn left to right gives "012".
     */
    public static String a(PatternLockView view, List<PatternLockView.a> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.a dot : pattern) {
            builder.append(dot.getRow() * PatternLockView.SIZE + dot.getColumn());
        }
        return builder.toString();
    }
}

// Stand-in for patternlockview's PatternLockUtils; the library is not served.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /**
     * One digit per dot, in drawing order, each dot's id being row * 3 + column. For example the
     * top row drawn left to right gives "012".
     */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * PatternLockView.SIZE + dot.getColumn());
        }
        return builder.toString();
    }
}

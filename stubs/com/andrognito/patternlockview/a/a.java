// Stand-in for patternlockview's PatternLockViewListener under its obfuscated name; the library is
// not served.
package com.andrognito.patternlockview.a;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface a {
    // Drawing has started
    void a();

    // A dot was added; pattern holds the dots so far
    void a(List<PatternLockView.a> pattern);

    // Drawing is complete
    void b(List<PatternLockView.a> pattern);

    // The pattern was cleared
    void b();
}

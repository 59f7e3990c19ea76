// Stand-in for patternlockview's PatternLockViewListener; the library is not served.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    // Drawing has started
    void onStarted();

    // A dot was added; pattern holds the dots so far
    void onProgress(List<PatternLockView.Dot> pattern);

    // Drawing is complete
    void onComplete(List<PatternLockView.Dot> pattern);

    // The pattern was cleared
    void onCleared();
}

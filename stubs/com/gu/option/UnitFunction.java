// Stand-in for com.gu.option.UnitFunction, which dirchooser needs but which is not served: a
// callback that takes a value and returns nothing.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}

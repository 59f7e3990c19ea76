// Stand-in for com.gu.option.Option, which dirchooser needs but which is not served: a value that
// may be absent. Only the members dirchooser calls are here.
package com.gu.option;

public class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    // An option holding value
    public static <T> Option<T> some(T value) {
        return new Option<>(value);
    }

    // An empty option
    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    // some(value), or none() when value is null
    public static <T> Option<T> option(T value) {
        return value != null ? some(value) : Option.<T>none();
    }

    // The value, or null when empty
    public T get() {
        return value;
    }

    // Runs function on the value when there is one
    public void foreach(UnitFunction<T> function) {
        if (value != null) {
            function.apply(value);
        }
    }
}

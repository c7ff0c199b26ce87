// Stand-in for DataFixerUpper's Applicative: combines several F values into one.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/**
 * DataFixerUpper's Applicative offers point and ap, not combine.
 */
public interface Applicative<F extends K1> {
    /** One F value from several, whose results are handed to make in order. */
    <R> App<F, R> combine(List<App<F, ?>> parts, Function<Object[], R> make);
}

// Stand-in for DataFixerUpper's Products: the six-field group a record codec is built from.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function6;

import java.util.List;

public interface Products {
    final class P6<F extends K1, T1, T2, T3, T4, T5, T6> {
        private final List<App<F, ?>> parts;

        public P6(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) {
            parts = List.of(t1, t2, t3, t4, t5, t6);
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            // Uses combine, which only this stub's Applicative has, while DataFixerUpper's P6
            // applies through ap6.
            return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }
}

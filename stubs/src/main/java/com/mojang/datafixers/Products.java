// Stand-in for DataFixerUpper's Products: grouped record fields waiting for the constructor that combines them.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public final class Products {
    private Products() {
    }

    /** One grouped field. */
    public static final class P1<F extends K1, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) {
            this.t1 = t1;
        }

        /** Combines the field's decoded value into the record through function. */
        public <O, R> App<F, R> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, R> function) {
            return instance.map(function, t1);
        }
    }
}

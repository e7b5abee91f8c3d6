// Stands in for DataFixerUpper's Codec; a codec here encodes to and decodes from one format's values.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    DataResult<Object> encode(A input);

    DataResult<A> decode(Object input);

    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        // Ignores ops, as parse does; DataFixerUpper's codecs encode into the format that the ops
        // define.
        return (DataResult<T>) (DataResult<?>) encode(input);
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(input);
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public DataResult<Object> encode(B input) {
                return codec.encode(from.apply(input));
            }

            @Override
            public DataResult<B> decode(Object input) {
                return codec.decode(input).map(to);
            }
        };
    }
}

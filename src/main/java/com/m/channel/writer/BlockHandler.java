/*
 * Function from a T to an R, with a single method.
 */
package com.m.channel.writer;

public interface BlockHandler<T, R> {
    R handle(T t);
}

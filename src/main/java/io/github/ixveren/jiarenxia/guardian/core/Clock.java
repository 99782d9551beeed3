/*
 * Supplies the current time through now(), giving callers one shared time source.
 */
package io.github.ixveren.jiarenxia.guardian.core;

/** 统一时间源 */
public interface Clock {

    long now();
}

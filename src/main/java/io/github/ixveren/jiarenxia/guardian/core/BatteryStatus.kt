package io.github.ixveren.jiarenxia.guardian.core

/**
 * As a data class, two readings are equal only when pct and charging both match.
 */
data class BatteryStatus(val pct: Int, val charging: Boolean)

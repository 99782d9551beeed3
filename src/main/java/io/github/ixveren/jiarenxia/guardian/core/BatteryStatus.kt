/*
 * Pairs a battery level, as an Int, with a charging flag.
 */
package io.github.ixveren.jiarenxia.guardian.core

data class BatteryStatus(val pct: Int, val charging: Boolean)

/*
 * Holds one picked phone contact: a non-blank number and an optional display name.
 */
package io.github.ixveren.jiarenxia.guardian.ui

data class PickedContact(val name: String?, val number: String)

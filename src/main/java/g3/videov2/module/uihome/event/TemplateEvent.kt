/*
 * Carries one integer position as an immutable value.
 */
package g3.videov2.module.uihome.event

/**
 * Equal positions make equal events, since data classes compare by value.
 */
data class TemplateEvent(val position: Int)

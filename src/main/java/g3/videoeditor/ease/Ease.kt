package g3.videoeditor.ease

/**
 * Easing curves (Robert Penner's equations) used by the animations, transitions and effects.
 */
enum class Ease {
    LINEAR,
    QUAD_IN, QUAD_OUT, QUAD_IN_OUT,
    CUBIC_IN, CUBIC_OUT,
    QUART_IN, QUART_OUT,
    QUINT_IN, QUINT_OUT,
    SINE_OUT,
    CIRC_IN, CIRC_OUT,
    EASE_IN_EXPO, EASE_OUT_EXPO, EASE_IN_OUT_EXPO
}

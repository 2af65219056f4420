/*
 * Declares an empty model class with no fields or behavior.
 */
package g3.version2.effects.define.bodyeffects.body.model

class GasFlowBodyEffectModel

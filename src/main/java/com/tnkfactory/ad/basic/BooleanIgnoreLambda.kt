/*
 * A (Boolean) -> Unit callback that accepts any value and does nothing.
 */
package com.tnkfactory.ad.basic

internal class BooleanIgnoreLambda : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) = Unit

}

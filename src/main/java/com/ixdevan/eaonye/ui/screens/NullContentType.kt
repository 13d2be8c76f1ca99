/*
 * A content-type function that gives null for every item it receives.
 */
package com.ixdevan.eaonye.ui.screens

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

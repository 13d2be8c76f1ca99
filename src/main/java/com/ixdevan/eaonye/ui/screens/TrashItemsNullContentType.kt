/*
 * A content-type function that ignores its item and always returns null.
 */
package com.ixdevan.eaonye.ui.screens

object TrashItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

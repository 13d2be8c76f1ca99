package com.ixdevan.eaonye.ui.screens

object TrashItemsNullKey : (Any?) -> Nothing? {
    /**
     * Returns null for any argument, so every item gets the same value.
     */
    override fun invoke(it: Any?): Nothing? = null
}

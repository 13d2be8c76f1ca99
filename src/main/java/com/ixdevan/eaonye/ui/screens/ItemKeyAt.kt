package com.ixdevan.eaonye.ui.screens

/**
 * Returns the key of the item at the index; an out-of-range index throws.
 */
class ItemKeyAt(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = this.key(this.items[index])
}

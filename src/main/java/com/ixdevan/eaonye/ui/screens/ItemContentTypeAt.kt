package com.ixdevan.eaonye.ui.screens

/**
 * Returns the content type of the item at the index; an out-of-range index throws.
 */
class ItemContentTypeAt(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = this.contentType(this.items[index])
}

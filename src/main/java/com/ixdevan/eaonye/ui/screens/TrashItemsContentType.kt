/*
 * Turns a per-item content-type function into a lookup by index over items, so an index outside
 * the list throws.
 */
package com.ixdevan.eaonye.ui.screens

class TrashItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

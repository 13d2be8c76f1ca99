/*
 * Turns a per-item key function into a lookup by index over items, so an index outside the list
 * throws.
 */
package com.ixdevan.eaonye.ui.screens

class TrashItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Wraps a per-item key function as a lookup by list index.
 */
package com.ixdevan.eaonye.ui.screens

class ItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

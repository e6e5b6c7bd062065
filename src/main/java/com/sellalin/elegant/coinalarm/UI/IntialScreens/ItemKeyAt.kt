package com.sellalin.elegant.coinalarm.UI.IntialScreens

class ItemKeyAt<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Index must lie within items; otherwise items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

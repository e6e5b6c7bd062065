package com.sellalin.elegant.coinalarm.UI.IntialScreens

class ItemContentTypeAt<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Index must lie within items; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

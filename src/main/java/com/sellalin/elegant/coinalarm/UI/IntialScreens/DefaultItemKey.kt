package com.sellalin.elegant.coinalarm.UI.IntialScreens

// Default content type for list items: none.
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * Ignores the item and always returns null, so every item matches.
     */
    override fun invoke(item: Any?): Nothing? = null

}

package jallador

import api.ApiElement

/**
 * Merges an old and a new list of API elements into one list.
 */
internal interface ApiMerger {

    /**
     * expectApplySkipped tells a merger whether the elements it is given are to be merged as
     * skipped elements.
     */
    fun merge(oldApi: List<ApiElement>, newApi: List<ApiElement>, expectApplySkipped: Boolean): List<ApiElement>
}

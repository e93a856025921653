/*
 * Splits both lists by whether an element's kind is SkippedElement, merges skipped elements with
 * MemberDiffMerger and the rest with ClassDiffMerger, and returns the skipped results followed by
 * the rest.
 */
package jallador

import api.ApiElement
import kinds.SkippedElement

/**
 * Merges the skipped elements and all other elements separately and joins both results.
 */
internal class JallaDorMerger : ApiMerger {

    /**
     * memberDiffs gets the skipped elements.
     */
    private val classDiffs = ClassDiffMerger()
    private val memberDiffs = MemberDiffMerger()

    override fun merge(oldApi: List<ApiElement>, newApi: List<ApiElement>, expectApplySkipped: Boolean): List<ApiElement> {
        val oldSkipped = oldApi.filter { it.kind is SkippedElement }
        val newSkipped = newApi.filter { it.kind is SkippedElement }
        // removeAll drops every element equal to one in the skipped list and keeps the others in
        // their original order.
        val oldNormal = oldApi.toMutableList()
        oldNormal.removeAll(oldSkipped)
        val newNormal = newApi.toMutableList()
        newNormal.removeAll(newSkipped)

        val result = mutableListOf<ApiElement>()
        result += memberDiffs.merge(oldSkipped, newSkipped, expectApplySkipped)
        result += classDiffs.merge(oldNormal, newNormal, expectApplySkipped)
        return result
    }
}

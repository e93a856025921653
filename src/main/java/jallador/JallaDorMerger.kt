package jallador

import api.ApiElement
import kinds.SkippedElement

/**
 * Merges the skipped elements and all other elements separately and joins both results.
 */
internal class JallaDorMerger : ApiMerger {

    /**
     * memberDiffs is a ClassDiffMerger and classDiffs a MemberDiffMerger, and the latter gets the
     * skipped elements.
     */
    private val memberDiffs = ClassDiffMerger()
    private val classDiffs = MemberDiffMerger()

    override fun merge(oldApi: List<ApiElement>, newApi: List<ApiElement>, expectApplySkipped: Boolean): List<ApiElement> {
        val oldSkipped = oldApi.filter { it.kind is SkippedElement }
        val newSkipped = newApi.filter { it.kind is SkippedElement }
        val oldNormal = oldApi.toMutableList()
        oldNormal.removeAll(oldSkipped)
        val newNormal = newApi.toMutableList()
        newNormal.removeAll(newSkipped)

        val result = mutableListOf<ApiElement>()
        // Skipped elements come first in the result, then all others.
        result += classDiffs.merge(oldSkipped, newSkipped, expectApplySkipped)
        result += memberDiffs.merge(oldNormal, newNormal, expectApplySkipped)
        return result
    }
}

/*
 * Merges an old and a new list of API elements: each new class or function is paired with the
 * first unused old element of the same kind and name, and their version data is combined, while
 * other new elements pass through unchanged. The result keeps the order of the new list, and old
 * elements left unpaired are appended after it in their own order. If either list is empty, the
 * other is returned as it is.
 */
package jallador

import api.ApiElement
import api.ClassApi
import api.FunctionApi
import versions.VersionResolver

/**
 * Merges classes and functions of the elements that are not skipped.
 */
internal class ClassDiffMerger : ApiMerger {

    override fun merge(oldApi: List<ApiElement>, newApi: List<ApiElement>, expectApplySkipped: Boolean): List<ApiElement> {
        if (oldApi.isEmpty())
            return newApi

        if (newApi.isEmpty())
            return oldApi

        // Working copy from which paired old elements are removed, so each old element is used at
        // most once and what is left at the end is exactly the unmatched old elements.
        val oldRemaining = oldApi.toMutableList()
        val newMerged = newApi.map { element ->
            when {
                element is ClassApi -> {
                    var match: ApiElement? = null
                    val iterator = oldRemaining.iterator()
                    while (iterator.hasNext()) {
                        val candidate = iterator.next()
                        // The type check keeps a class from pairing with a function of the same
                        // name; with duplicate names, the second new class takes the second old
                        // class of that name.
                        if (candidate is ClassApi && candidate.name == element.name) {
                            iterator.remove()
                            match = candidate
                            break
                        }
                    }

                    if (match is ClassApi) {
                        mergeClass(element, match)
                    } else element
                }

                element is FunctionApi -> {
                    var match: ApiElement? = null
                    val iterator = oldRemaining.iterator()
                    while (iterator.hasNext()) {
                        val candidate = iterator.next()
                        // Functions are paired on name.
                        if (candidate is FunctionApi && candidate.name == element.name) {
                            iterator.remove()
                            match = candidate
                            break
                        }
                    }

                    if (match is FunctionApi) {
                        mergeFunction(element, match)
                    } else element
                }

                else -> element
            }
        }.toMutableList()

        if (oldRemaining.isNotEmpty()) {
            newMerged.addAll(oldRemaining)
        }
        return newMerged
    }

    private fun mergeClass(newClass: ClassApi, oldClass: ClassApi): ClassApi {
        // The new version is passed first; with new 4 and old 4 the merged value is 4 and the
        // class comes back unchanged.
        val version = mergeVersion(newClass.metadata.version, oldClass.metadata.version, -113)
        return if (version != newClass.metadata.version) {
            // Only when the merged metadata version differs is the top-level version replaced,
            // preferring the old class's value when it is not null.
            newClass.copy(
                version = oldClass.version ?: newClass.version,
                metadata = newClass.metadata.copy(version = version),
            )
        } else newClass
    }

    private fun mergeFunction(newFunction: FunctionApi, oldFunction: FunctionApi): FunctionApi {
        val version = mergeVersion(newFunction.metadata.version, oldFunction.metadata.version, -113)
        return if (version != newFunction.metadata.version) {
            newFunction.copy(
                metadata = newFunction.metadata.copy(version = version),
            )
        } else newFunction
    }

    /**
     * When both arguments are equal, including both null, VersionResolver is not consulted.
     */
    private fun mergeVersion(oldVersion: Int?, newVersion: Int?, reserved: Int): Int? {
        if (oldVersion == newVersion)
            return oldVersion

        // A resolved value equal to the reserved one is replaced by the fallback resolution.
        val resolved = VersionResolver.resolve(oldVersion, newVersion)
        return if (resolved != reserved) resolved else VersionResolver.fallback(oldVersion, newVersion)
    }
}

package jallador

import api.ApiElement
import api.ClassApi
import api.FunctionApi
import api.PropertyApi
import api.TypeAliasApi
import versions.VersionResolver

/**
 * Merges properties, classes, type aliases and functions of the skipped elements.
 */
internal class MemberDiffMerger : ApiMerger {

    /**
     * Matches each new element to the first remaining old one of the same kind and key; unmatched
     * old elements follow the new ones.
     */
    override fun merge(oldApi: List<ApiElement>, newApi: List<ApiElement>, expectApplySkipped: Boolean): List<ApiElement> {
        if (newApi.isEmpty())
            return oldApi

        // Merging happens only when expectApplySkipped is set and newApi holds exactly one
        // element; otherwise newApi replaces the old list.
        if (!expectApplySkipped || newApi.size > 1)
            return newApi


        val oldRemaining = oldApi.toMutableList()
        val newMerged = newApi.map { element ->
            when {
                element is PropertyApi -> {
                    // Properties match by name, type aliases by typeName, and classes and
                    // functions by name.
                    var match: ApiElement? = null
                    val iterator = oldRemaining.iterator()
                    while (iterator.hasNext()) {
                        val candidate = iterator.next()
                        if (candidate is PropertyApi && candidate.name == element.name) {
                            // Removing the match keeps an old element from being used twice.
                            iterator.remove()
                            match = candidate
                            break
                        }
                    }

                    if (match is PropertyApi) {
                        mergeProperty(element, match)
                    } else element
                }

                element is ClassApi -> {
                    var match: ApiElement? = null
                    val iterator = oldRemaining.iterator()
                    while (iterator.hasNext()) {
                        val candidate = iterator.next()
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

                element is TypeAliasApi -> {
                    var match: ApiElement? = null
                    val iterator = oldRemaining.iterator()
                    while (iterator.hasNext()) {
                        val candidate = iterator.next()
                        if (candidate is TypeAliasApi && candidate.typeName == element.typeName) {
                            iterator.remove()
                            match = candidate
                            break
                        }
                    }

                    if (match is TypeAliasApi) {
                        mergeTypeAlias(element, match)
                    } else element
                }

                element is FunctionApi -> {
                    var match: ApiElement? = null
                    val iterator = oldRemaining.iterator()
                    while (iterator.hasNext()) {
                        val candidate = iterator.next()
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

    private fun mergeProperty(a: PropertyApi, a1: PropertyApi): PropertyApi {
        // The new element's bounds win, and the old ones only fill null gaps.
        val minVersion = a.minVersion ?: a1.minVersion
        val maxVersion = a.maxVersion ?: a1.maxVersion
        // Copies only if a bound was filled in; otherwise the same instance is returned.
        return if (minVersion != a.minVersion || maxVersion != a.maxVersion) {
            a.copy(
                minVersion = minVersion,
                maxVersion = maxVersion,
            )
        } else a
    }

    private fun mergeClass(b: ClassApi, b1: ClassApi): ClassApi {
        val version = mergeVersion(b.metadata.version, b1.metadata.version, -113)
        // removedVersion likewise prefers the new class and falls back to the old.
        val removedVersion = b.metadata.removedVersion ?: b1.metadata.removedVersion

        return if (version != b.metadata.version || removedVersion != b.metadata.removedVersion) {
            b.copy(
                metadata = b.metadata.copy(
                    version = version,
                    removedVersion = removedVersion
                ),
            )
        } else b
    }

    private fun mergeTypeAlias(c: TypeAliasApi, c1: TypeAliasApi): TypeAliasApi {
        // Type aliases always copy, combining both underlying types through merge.
        val underlyingType = c.underlyingType.merge(c1.underlyingType)
        return c.copy(
            underlyingType = underlyingType,
        )
    }

    private fun mergeFunction(f: FunctionApi, f1: FunctionApi): FunctionApi {
        val version = mergeVersion(f.metadata.version, f1.metadata.version, -113)
        // Stored as removedIn, this prefers the old value when positive, else the new, else the
        // old even if null or non-positive: old 0 and new null give 0, old 3 and new 5 give 3.
        val since = f1.removedIn.takeIf { it != null && it > 0 } ?: f.removedIn ?: f1.removedIn
        // The label prefers the old function's since, while the metadata fields below prefer the
        // new one's.
        val labelSince = f1.since ?: f.since
        val hiddenSince = f.metadata.hiddenSince ?: f1.metadata.hiddenSince
        val deprecatedSince = f.metadata.deprecatedSince ?: f1.metadata.deprecatedSince
        val inlineSince = f.metadata.inlineSince ?: f1.metadata.inlineSince
        val metadata = f.metadata.copy(
            version = version,
            inlineSince = inlineSince,
            hiddenSince = hiddenSince,
            deprecatedSince = deprecatedSince,
        )
        // Unlike mergeProperty and mergeClass, this always returns a copy.
        return f.copy(
            since = labelSince,
            removedIn = since,
            metadata = metadata,
        )
    }

    private fun mergeVersion(oldVersion: Int?, newVersion: Int?, reserved: Int): Int? {
        if (oldVersion == newVersion)
            return oldVersion

        // A resolved value equal to the reserved one is replaced by the fallback resolution.
        val resolved = VersionResolver.resolve(oldVersion, newVersion)
        return if (resolved != reserved) resolved else VersionResolver.fallback(oldVersion, newVersion)
    }
}

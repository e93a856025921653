/*
 * Merges old and new skipped elements. With no new elements the old list is returned; unless
 * expectApplySkipped is set and exactly one new element exists, the new list is returned and the
 * old one is dropped. In the one-element case, that element is paired with the first old element
 * of the same kind and name (type name for aliases), merged field by field, and followed by every
 * other old element in order.
 */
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

    override fun merge(oldApi: List<ApiElement>, newApi: List<ApiElement>, expectApplySkipped: Boolean): List<ApiElement> {
        // Checked before expectApplySkipped, so an empty new list keeps the old elements even when
        // the flag is false.
        if (newApi.isEmpty())
            return oldApi

        if (!expectApplySkipped || newApi.size > 1)
            return newApi


        // Pairing is only reached with exactly one new element, so at most one old element is
        // consumed; with the flag set, new [property x] and old [class x, property x, property y]
        // give [merged x, class x, property y].
        val oldRemaining = oldApi.toMutableList()
        val newMerged = newApi.map { element ->
            when {
                element is PropertyApi -> {
                    var match: ApiElement? = null
                    val iterator = oldRemaining.iterator()
                    while (iterator.hasNext()) {
                        val candidate = iterator.next()
                        if (candidate is PropertyApi && candidate.name == element.name) {
                            iterator.remove()
                            match = candidate
                            break
                        }
                    }

                    if (match is PropertyApi) {
                        mergeProperty(element, match)
                    } else element
                }

                // A class only matches an old class, never a property or function of the same
                // name.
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
                        // Aliases pair on typeName rather than name.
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

    private fun mergeProperty(newProperty: PropertyApi, oldProperty: PropertyApi): PropertyApi {
        // Each bound prefers the new property's value and falls back to the old one when null; new
        // min null and old min 2 give 2.
        val minVersion = newProperty.minVersion ?: oldProperty.minVersion
        val maxVersion = newProperty.maxVersion ?: oldProperty.maxVersion
        // A copy is made only when a bound was filled from the old property; otherwise the new
        // instance is returned.
        return if (minVersion != newProperty.minVersion || maxVersion != newProperty.maxVersion) {
            newProperty.copy(
                minVersion = minVersion,
                maxVersion = maxVersion,
            )
        } else newProperty
    }

    private fun mergeClass(newClass: ClassApi, oldClass: ClassApi): ClassApi {
        // Only metadata changes: the version goes through mergeVersion, and removedVersion prefers
        // the new value, falling back to the old.
        val version = mergeVersion(newClass.metadata.version, oldClass.metadata.version, -113)
        val removedVersion = newClass.metadata.removedVersion ?: oldClass.metadata.removedVersion

        return if (version != newClass.metadata.version || removedVersion != newClass.metadata.removedVersion) {
            newClass.copy(
                metadata = newClass.metadata.copy(
                    version = version,
                    removedVersion = removedVersion
                ),
            )
        } else newClass
    }

    private fun mergeTypeAlias(newAlias: TypeAliasApi, oldAlias: TypeAliasApi): TypeAliasApi {
        // Unlike the property and class helpers, this always returns a copy, even when nothing
        // changed.
        val underlyingType = newAlias.underlyingType.merge(oldAlias.underlyingType)
        return newAlias.copy(
            underlyingType = underlyingType,
        )
    }

    private fun mergeFunction(newFunction: FunctionApi, oldFunction: FunctionApi): FunctionApi {
        val version = mergeVersion(newFunction.metadata.version, oldFunction.metadata.version, -113)
        // This prefers the old value when positive, else the new, else the
        // old even if null or non-positive: old 0 and new null give 0, old 3 and new 5 give 3.
        val removedIn = oldFunction.removedIn.takeIf { it != null && it > 0 } ?: newFunction.removedIn ?: oldFunction.removedIn
        // since prefers the old function's value, the reverse of the three metadata fields below,
        // which prefer the new one.
        val labelSince = oldFunction.since ?: newFunction.since
        val hiddenSince = newFunction.metadata.hiddenSince ?: oldFunction.metadata.hiddenSince
        val deprecatedSince = newFunction.metadata.deprecatedSince ?: oldFunction.metadata.deprecatedSince
        val inlineSince = newFunction.metadata.inlineSince ?: oldFunction.metadata.inlineSince
        val metadata = newFunction.metadata.copy(
            version = version,
            inlineSince = inlineSince,
            hiddenSince = hiddenSince,
            deprecatedSince = deprecatedSince,
        )
        // Always returns a copy, carrying since and removedIn from the rules above and the merged
        // metadata.
        return newFunction.copy(
            since = labelSince,
            removedIn = removedIn,
            metadata = metadata,
        )
    }

    /**
     * Callers pass the new element's version as oldVersion; when the two are equal, including both
     * null, VersionResolver is not called and that value is returned.
     */
    private fun mergeVersion(oldVersion: Int?, newVersion: Int?, reserved: Int): Int? {
        if (oldVersion == newVersion)
            return oldVersion

        // A resolved value equal to the reserved one is replaced by the fallback resolution.
        val resolved = VersionResolver.resolve(oldVersion, newVersion)
        return if (resolved != reserved) resolved else VersionResolver.fallback(oldVersion, newVersion)
    }
}

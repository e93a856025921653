package api

/**
 * The versions shared by classes and functions: when they appeared, were removed, became inline,
 * hidden or deprecated.
 */
data class Metadata(
    val version: Int? = null,
    val removedVersion: Int? = null,
    val inlineSince: Int? = null,
    val hiddenSince: Int? = null,
    val deprecatedSince: Int? = null,
)

package api

import kinds.ElementKind

/**
 * A class, matched by name; version is its version label.
 */
data class ClassApi(
    val name: String,
    val version: String? = null,
    val metadata: Metadata = Metadata(),
    override val kind: ElementKind? = null,
) : ApiElement

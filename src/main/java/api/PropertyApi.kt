package api

import kinds.ElementKind

/**
 * A property with the first and last versions it exists in.
 */
data class PropertyApi(
    val name: String,
    val minVersion: Int? = null,
    val maxVersion: Int? = null,
    override val kind: ElementKind? = null,
) : ApiElement

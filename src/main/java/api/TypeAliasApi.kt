package api

import kinds.ElementKind

/**
 * A type alias, matched by typeName.
 */
data class TypeAliasApi(
    val typeName: String,
    val underlyingType: UnderlyingType,
    override val kind: ElementKind? = null,
) : ApiElement

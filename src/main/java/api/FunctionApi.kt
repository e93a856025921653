package api

import kinds.ElementKind

/**
 * A function; since is its version label and removedIn the version it was removed in.
 */
data class FunctionApi(
    val name: String,
    val since: String? = null,
    val removedIn: Int? = null,
    val metadata: Metadata = Metadata(),
    override val kind: ElementKind? = null,
) : ApiElement

package api

/**
 * The type a type alias stands for, with the version it has stood for it since.
 */
data class UnderlyingType(
    val name: String,
    val since: Int? = null,
) {
    /**
     * This type's values win; the other's only fill a null since.
     */
    fun merge(other: UnderlyingType): UnderlyingType =
        if (since == null && other.since != null) copy(since = other.since) else this
}

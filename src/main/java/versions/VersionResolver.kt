package versions

/**
 * Picks one version out of two, for the mergers' mergeVersion.
 */
object VersionResolver {

    /**
     * The first version when set, else the second.
     */
    fun resolve(first: Int?, second: Int?): Int? = first ?: second

    /**
     * The second version when set, else the first; used when resolve gave the reserved value.
     */
    fun fallback(first: Int?, second: Int?): Int? = second ?: first
}

package me.cyvatec.ksm.logger

public interface Logger {
    /** Create new logger with [tag] & without dropping [tags] passed in **constructor**
     */
    public operator fun get(tag: String): Logger

    /** Create new logger without the last tag
     */
    public fun pop(): Logger

    /** Log [values], separate them using [separator], end with [end].
     */
    public fun log(values: Array<Any?>, separator: String = " ", end: String = "\n")

    public class Default(
        public val separator: String = ".",
        public val prefix: () -> String = { "" },
        public val suffix: () -> String = { ": " },
        public val tags: List<String> = emptyList()
    ) : Logger {
        // Popping with no tags leaves the list empty, because dropLast(1) on an empty list returns
        // an empty list.
        override fun pop(): Logger = Default(separator, prefix, suffix, tags.dropLast(1))

        override fun get(tag: String): Default = Default(separator, prefix, suffix, tags + tag)

        // The parameter separator joins values and this.separator joins tags, so tags [a, b] with
        // values [1, 2] print "a.b: 1 2" and a newline.
        override fun log(values: Array<Any?>, separator: String, end: String) {
            // With no tags, prefix and suffix are not printed at all.
            if (tags.isNotEmpty()) {
                print(prefix())
                print(tags.joinToString(this.separator))
                print(suffix())
            }

            print(values.joinToString(separator) + end)
        }
    }

    /** Delegate to [Default] with no tags
     */
    public companion object : Logger by Default()
}

package app.text

// Maps any value, including null, to its string form.
object StringValueOfFunction : (Any?) -> String {
    /**
     * Kotlin's Any?.toString() returns the text "null" for null input, never throwing.
     */
    override operator fun invoke(data: Any?) = data.toString()
}

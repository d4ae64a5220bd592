package app.context

/**
 * A named marker value, told apart from every other value by identity.
 */
internal class Symbol(private val name: String) {
  override fun toString(): String = "<$name>"
}

/*
 * Stores a context as a left-leaning chain of nodes, each adding one element to the context on its
 * left, with a plain element at the far left. Lookups and removal walk from the newest element
 * towards the oldest. Equality compares element counts and then checks that every element can be
 * found by its key in the other context.
 */
package app.context2

import app.context2.CoroutineContext.Element
import app.context2.CoroutineContext.Key
import java.io.Serializable

class CombinedContext(private val left: CoroutineContext, private val element: Element) :
    CoroutineContext, Serializable {

    private fun containsElement(element: Element): Boolean {
        return get(element.key) == element
    }

    private tailrec fun containsAllOf(context: CombinedContext): Boolean {
        if (!containsElement(context.element)) return false
        if (context.left is CombinedContext) return containsAllOf(context.left)
        return containsElement(context.left as Element)
    }

    /**
     * Counts elements by following left links; for CombinedContext(CombinedContext(a, b), c) the
     * loop steps once and returns 3.
     */
    private fun size(): Int {
        var size = 2
        var cur = this
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    /**
     * Two combined contexts are equal when they have the same size and every element of this one is contained in the other.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is CombinedContext && other.size() == size() && other.containsAllOf(this)
    }

    /**
     * Returns a hash code computed as a sum of hash codes of those elements that are contained inside.
     */
    override fun hashCode(): Int {
        return left.hashCode() + element.hashCode()
    }

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
        operation(left.fold(initial, operation), element)

    /**
     * Returns the first match met while walking from this node's element leftwards, ending with a
     * lookup on the leftmost element.
     */
    override operator fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun minusKey(key: Key<*>): CoroutineContext {
        // When this node holds the key, dropping it leaves exactly the left side.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // An unchanged left means the key was absent, so this same instance is returned and no
            // nodes are copied.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext.INSTANCE -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    /**
     * fold visits elements from leftmost to newest, so CombinedContext(a, b) prints as "[a, b]".
     */
    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}

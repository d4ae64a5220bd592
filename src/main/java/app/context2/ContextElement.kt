/*
 * A context element that answers get and minusKey for itself alone, matching its companion Key by
 * identity, or, for an AbstractCoroutineContextKey, through isKeyOf and tryCast.
 */
package app.context2

import app.context2.CoroutineContext.Element

interface ContextElement : Element {
    companion object Key : CoroutineContext.Key<ContextElement>

    override fun <E : Element> get(key: CoroutineContext.Key<E>): E? {
        if (key is AbstractCoroutineContextKey<*, *>) {
            @Suppress("UNCHECKED_CAST")
            return if (key.isKeyOf(this.key)) key.tryCast(this) as? E else null
        }
        @Suppress("UNCHECKED_CAST")
        return if (Key === key) this as E else null
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key is AbstractCoroutineContextKey<*, *>) {
            return if (key.isKeyOf(this.key) && key.tryCast(this) != null) EmptyCoroutineContext.INSTANCE else this
        }
        return if (Key === key) EmptyCoroutineContext.INSTANCE else this
    }
}

package values;

/**
 * A shape property value of key type K, read as type A.
 */
public interface PropertyValue<K, A>
{
}

package values;

/**
 * A float-valued shape property.
 */
public interface FloatValue
{
}

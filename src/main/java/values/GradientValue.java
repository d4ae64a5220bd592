package values;

/**
 * A gradient-valued shape property.
 */
public interface GradientValue
{
}

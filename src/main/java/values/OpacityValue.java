package values;

/**
 * An opacity-valued shape property.
 */
public interface OpacityValue
{
}

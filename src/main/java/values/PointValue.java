package values;

/**
 * A point-valued shape property.
 */
public interface PointValue
{
}

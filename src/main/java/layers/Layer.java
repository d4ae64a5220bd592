package layers;

/**
 * A layer that shape contents are drawn on.
 */
public interface Layer
{
}

package shapes;

/**
 * The colour a stroke is drawn in.
 */
public interface ColorType
{
}

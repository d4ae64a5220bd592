package content;

/**
 * What a shape model builds to be drawn on a layer.
 */
public interface Content
{
}

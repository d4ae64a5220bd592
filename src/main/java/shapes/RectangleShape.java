/*
 * Holds the immutable settings of a rectangle shape: its name, animated position and size as point
 * properties, a corner radius, and a hidden flag. createContent builds a RectangleContent that
 * reads these through the getters.
 */
package shapes;

import android.graphics.PointF;

public class RectangleShape implements ShapeModel
{

  private final String name;
  private final values.PropertyValue<PointF, PointF> position;
  /**
   * Size uses the same point property type as position, so the two can be swapped in the
   * constructor without a compile error.
   */
  private final values.PropertyValue<PointF, PointF> size;
  private final values.FloatValue cornerRadius;
  private final boolean hidden;

  public RectangleShape(String name, values.PropertyValue<PointF, PointF> position,
      values.PropertyValue<PointF, PointF> size, values.FloatValue cornerRadius, boolean hidden)
  {
    this.name = name;
    this.position = position;
    this.size = size;
    this.cornerRadius = cornerRadius;
    this.hidden = hidden;
  }

  public values.FloatValue getCornerRadius()
  {
    return cornerRadius;
  }

  public String getName()
  {
    return name;
  }

  public values.PropertyValue<PointF, PointF> getPosition()
  {
    return position;
  }

  public values.PropertyValue<PointF, PointF> getSize()
  {
    return size;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  /**
   * Prints only position and size. The name, corner radius and hidden flag are left out, so two
   * shapes that differ only in those print the same.
   */
  @Override public String toString()
  {
    return "RectangleShape{" + "position=" + position + ", size=" + size + '}';
  }

  @Override
  public content.Content createContent(com.airbnb.lottie.LottieDrawable owner, layers.Layer layer)
  {
    // Each call returns a new content object tied to the given drawable and layer.
    return new content.RectangleContent(owner, layer, this);
  }


}

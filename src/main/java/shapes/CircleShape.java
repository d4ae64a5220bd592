/*
 * Holds the immutable settings of a circle shape: its name, its animated position, its radius as a
 * point value, and its hidden and reversed flags. createContent turns it into a CircleContent
 * bound to the given drawable and layer. It passes itself along, so that content reads these same
 * values through the getters.
 */
package shapes;

import android.graphics.PointF;

public class CircleShape implements ShapeModel
{
  private final String name;
  private final values.PropertyValue<PointF, PointF> position;
  private final values.PointValue radius;
  private final boolean hidden;
  private final boolean reversed;

  public CircleShape(String name, values.PropertyValue<PointF, PointF> position, values.PointValue radius, boolean hidden, boolean reversed)
  {
    this.name = name;
    this.position = position;
    this.radius = radius;
    this.hidden = hidden;
    this.reversed = reversed;
  }

  public String getName()
  {
    return name;
  }

  public values.PropertyValue<PointF, PointF> getPosition()
  {
    return position;
  }

  public values.PointValue getRadius()
  {
    return radius;
  }

  public boolean isReversed()
  {
    return reversed;
  }

  @Override
  public content.Content createContent(com.airbnb.lottie.LottieDrawable owner, layers.Layer layer)
  {
    return new content.CircleContent(owner, layer, this);
  }

  public boolean isHidden()
  {
    return hidden;
  }
}

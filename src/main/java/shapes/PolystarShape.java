/*
 * Holds the immutable settings of a star or polygon shape. These are a type, a point count, a
 * position, a rotation, inner and outer radii with their roundedness values, and a hidden flag.
 * Type maps the numeric codes 1 and 2 to STAR and POLYGON. createContent builds a PolystarContent
 * bound to the given drawable and layer, handing it this object so it reads the values through the
 * getters.
 */
package shapes;

import android.graphics.PointF;

public class PolystarShape implements ShapeModel
{

  /**
   * Type of a polystar.
   */
  public enum Type
  {
    /**
     * These numbers are the codes fromValue matches against.
     */
    STAR(1),
    POLYGON(2);

    private final int value;

    Type(int value)
    {
      this.value = value;
    }

    /**
     * Walks every constant and returns the first whose code equals the input. Any other number
     * returns null: 1 gives STAR, 2 gives POLYGON, and 3 gives null.
     */
    public static Type fromValue(int intValue)
    {
      for (Type type : Type.values())
      {
        if (type.value == intValue)
        {
          return type;
        }
      }
      return null;
    }
  }    private final String name;
  /**
   * Can be null if the caller built it from an unmatched fromValue result; the constructor does
   * not check.
   */
  private final Type type;
  private final values.FloatValue points;
  private final values.PropertyValue<PointF, PointF> position;
  private final values.FloatValue rotation;
  private final values.FloatValue innerRadius;
  private final values.FloatValue outerRadius;
  private final values.FloatValue innerRoundedness;
  private final values.FloatValue outerRoundedness;
  private final boolean hidden;

  public PolystarShape(String name, Type type, values.FloatValue points, values.PropertyValue<PointF, PointF> position,
      values.FloatValue rotation, values.FloatValue innerRadius, values.FloatValue outerRadius, values.FloatValue innerRoundedness,
      values.FloatValue outerRoundedness, boolean hidden)
  {
    this.name = name;
    this.type = type;
    this.points = points;
    this.position = position;
    this.rotation = rotation;
    this.innerRadius = innerRadius;
    this.outerRadius = outerRadius;
    this.innerRoundedness = innerRoundedness;
    this.outerRoundedness = outerRoundedness;
    this.hidden = hidden;
  }

  public values.FloatValue getInnerRadius()
  {
    return innerRadius;
  }

  public values.FloatValue getInnerRoundedness()
  {
    return innerRoundedness;
  }

  public String getName()
  {
    return name;
  }

  public values.FloatValue getOuterRadius()
  {
    return outerRadius;
  }

  public values.FloatValue getOuterRoundedness()
  {
    return outerRoundedness;
  }

  public values.FloatValue getPoints()
  {
    return points;
  }

  public values.PropertyValue<PointF, PointF> getPosition()
  {
    return position;
  }

  public values.FloatValue getRotation()
  {
    return rotation;
  }

  public Type getType()
  {
    return type;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  @Override
  public content.Content createContent(com.airbnb.lottie.LottieDrawable owner, layers.Layer layer)
  {
    // A new content object is made on each call, so each drawable and layer pair gets its own.
    return new content.PolystarContent(owner, layer, this);
  }




}

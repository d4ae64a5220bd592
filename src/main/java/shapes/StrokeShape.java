/*
 * Holds the immutable settings of a stroke. These include a colour type, opacity, an optional
 * gradient with start opacity, width and offset, line join and cap, a miter limit, a dash pattern
 * with its offset, and a hidden flag. createContent hands this object to a new StrokeContent for
 * the given drawable and layer, which reads the settings back through the getters.
 */
package shapes;

import java.util.List;

public class StrokeShape implements ShapeModel
{

  private final String name;
  private final values.PointValue offset;
  private final List<values.FloatValue> dashes;
  private final values.FloatValue dashOffset;
  private final ColorType color;
  private final values.OpacityValue opacity;
  private final values.PointValue width;

  private final values.GradientValue gradient;
  private final values.FloatValue startOpacity;

  private final StrokeStyle.LineJoin lineJoin;
  private final StrokeStyle.LineCap lineCap;
  /**
   * Unlike most of the other settings, this one is a plain float rather than a value object.
   */
  private final float miterLimit;
  private final boolean hidden;

  /**
   * Parameters come in a different order from the field declarations: gradient comes before width,
   * and offset before startOpacity. width and offset are both PointValue, so passing them in the
   * wrong order still compiles.
   */
  public StrokeShape(String name, ColorType color, values.OpacityValue opacity, values.GradientValue gradient, values.PointValue width,
      values.PointValue offset, values.FloatValue startOpacity, StrokeStyle.LineJoin lineJoin,
      StrokeStyle.LineCap lineCap, float miterLimit, List<values.FloatValue> dashes, values.FloatValue dashOffset,
      boolean hidden)
  {
    this.name = name;
    this.color = color;
    this.opacity = opacity;
    this.gradient = gradient;
    this.width = width;
    this.offset = offset;
    this.startOpacity = startOpacity;
    this.lineJoin = lineJoin;
    this.lineCap = lineCap;
    this.miterLimit = miterLimit;
    // The list is stored as given, not copied, and getDashes returns that same reference.
    this.dashes = dashes;
    this.dashOffset = dashOffset;
    this.hidden = hidden;
  }

  public StrokeStyle.LineJoin getLineJoin()
  {
    return lineJoin;
  }

  public values.FloatValue getDashOffset()
  {
    return dashOffset;
  }

  public values.PointValue getOffset()
  {
    return offset;
  }

  public values.OpacityValue getOpacity()
  {
    return opacity;
  }

  public ColorType getColor()
  {
    return color;
  }

  public StrokeStyle.LineCap getLineCap()
  {
    return lineCap;
  }

  public List<values.FloatValue> getDashes()
  {
    return dashes;
  }

  public float getMiterLimit()
  {
    return miterLimit;
  }

  public String getName()
  {
    return name;
  }

  public values.GradientValue getGradient()
  {
    return gradient;
  }

  public values.PointValue getWidth()
  {
    return width;
  }

  public values.FloatValue getStartOpacity()
  {
    return startOpacity;
  }

  @Override
  public content.Content createContent(com.airbnb.lottie.LottieDrawable owner, layers.Layer layer)
  {
    // Each call builds a new content object, so strokes drawn on different layers do not share
    // one.
    return new content.StrokeContent(owner, layer, this);
  }

  public boolean isHidden()
  {
    return hidden;
  }
}

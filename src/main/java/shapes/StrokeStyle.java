package shapes;

/**
 * How stroke lines are joined and ended.
 */
public final class StrokeStyle
{
  public enum LineJoin
  {
    MITER, ROUND, BEVEL
  }

  public enum LineCap
  {
    BUTT, ROUND, SQUARE
  }
}

package content;

import com.airbnb.lottie.LottieDrawable;

import layers.Layer;
import shapes.RectangleShape;

/**
 * The content built from a RectangleShape for one owner and layer.
 */
public class RectangleContent implements Content
{
  private final LottieDrawable owner;
  private final Layer layer;
  private final RectangleShape shape;

  public RectangleContent(LottieDrawable owner, Layer layer, RectangleShape shape)
  {
    this.owner = owner;
    this.layer = layer;
    this.shape = shape;
  }
}

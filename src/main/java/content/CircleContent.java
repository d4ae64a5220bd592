package content;

import com.airbnb.lottie.LottieDrawable;

import layers.Layer;
import shapes.CircleShape;

/**
 * The content built from a CircleShape for one owner and layer.
 */
public class CircleContent implements Content
{
  private final LottieDrawable owner;
  private final Layer layer;
  private final CircleShape shape;

  public CircleContent(LottieDrawable owner, Layer layer, CircleShape shape)
  {
    this.owner = owner;
    this.layer = layer;
    this.shape = shape;
  }
}

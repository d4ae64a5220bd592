package content;

import com.airbnb.lottie.LottieDrawable;

import layers.Layer;
import shapes.StrokeShape;

/**
 * The content built from a StrokeShape for one owner and layer.
 */
public class StrokeContent implements Content
{
  private final LottieDrawable owner;
  private final Layer layer;
  private final StrokeShape shape;

  public StrokeContent(LottieDrawable owner, Layer layer, StrokeShape shape)
  {
    this.owner = owner;
    this.layer = layer;
    this.shape = shape;
  }
}

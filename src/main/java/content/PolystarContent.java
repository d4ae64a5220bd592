package content;

import com.airbnb.lottie.LottieDrawable;

import layers.Layer;
import shapes.PolystarShape;

/**
 * The content built from a PolystarShape for one owner and layer.
 */
public class PolystarContent implements Content
{
  private final LottieDrawable owner;
  private final Layer layer;
  private final PolystarShape shape;

  public PolystarContent(LottieDrawable owner, Layer layer, PolystarShape shape)
  {
    this.owner = owner;
    this.layer = layer;
    this.shape = shape;
  }
}

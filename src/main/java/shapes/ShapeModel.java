package shapes;

/**
 * A shape description that builds the content drawn for it on a layer.
 */
public interface ShapeModel
{
  content.Content createContent(com.airbnb.lottie.LottieDrawable owner, layers.Layer layer);
}

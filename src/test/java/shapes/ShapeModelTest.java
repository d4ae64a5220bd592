/*
 * Checks, under Robolectric, that each shape model's createContent returns its matching content
 * type for a plain LottieDrawable and an empty anonymous Layer. It also checks that two calls on
 * the same stroke shape return distinct objects. Most constructor arguments are null, so the test
 * covers only which content class is chosen and that it is built anew on each call, not how
 * anything draws.
 */
package shapes;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.airbnb.lottie.LottieDrawable;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import content.CircleContent;
import content.Content;
import content.PolystarContent;
import content.RectangleContent;
import content.StrokeContent;
import layers.Layer;

@RunWith(RobolectricTestRunner.class)
public class ShapeModelTest {

    @Test
    public void eachShapeBuildsItsOwnContentOnEveryCall() {
        LottieDrawable owner = new LottieDrawable();
        Layer layer = new Layer() { };
        ShapeModel circle = new CircleShape("c", null, null, false, false);
        ShapeModel star = new PolystarShape("s", PolystarShape.Type.fromValue(1), null, null, null,
                null, null, null, null, false);
        ShapeModel rect = new RectangleShape("r", null, null, null, false);
        ShapeModel stroke = new StrokeShape("k", null, null, null, null, null, null,
                StrokeStyle.LineJoin.ROUND, StrokeStyle.LineCap.BUTT, 4f, Collections.emptyList(), null, false);

        assertTrue(circle.createContent(owner, layer) instanceof CircleContent);
        assertTrue(star.createContent(owner, layer) instanceof PolystarContent);
        assertTrue(rect.createContent(owner, layer) instanceof RectangleContent);
        Content first = stroke.createContent(owner, layer);
        assertTrue(first instanceof StrokeContent);
        // assertNotSame compares references, so a cached content handed out twice would fail here
        // even if it were equal to a new one.
        assertNotSame(first, stroke.createContent(owner, layer));
    }
}

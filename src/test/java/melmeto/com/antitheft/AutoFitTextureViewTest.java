package melmeto.com.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.View.MeasureSpec;

import org.junit.Test;

public class AutoFitTextureViewTest extends AppTest {

    private static int[] measure(AutoFitTextureView view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Test
    public void measuresTheLargestSizeOfTheRatio() {
        AutoFitTextureView view = new AutoFitTextureView(app);
        view.setAspectRatio(3, 4);
        // 3:4 inside 1080x1920: a width of 1080 needs a height of 1440, which fits under 1920.
        assertEquals(1440, measure(view, 1080, 1920)[1]);
        view.setAspectRatio(4, 3);
        // 4:3 inside 1920x1080: a height of 1080 needs a width of 1440.
        assertEquals(1440, measure(view, 1920, 1080)[0]);
        // A zero width in the ratio keeps the full size offered, here 1920.
        view.setAspectRatio(0, 3);
        assertEquals(1920, measure(view, 1920, 1080)[0]);
        // A negative ratio is refused.
        assertThrows(IllegalArgumentException.class, () -> view.setAspectRatio(-1, 3));
    }
}

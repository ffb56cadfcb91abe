package melmeto.com.antitheft;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a user opening it would: Robolectric plays the device, launches MainActivity,
 * prints what the main screen shows and saves a picture of it as target/main-screen.png.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Let the rows slide in.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // One pair of title and description ids per detector row.
        int[][] rows = {{R.id.charger_title_tv, R.id.charger_dsc_tv}, {R.id.headset_title_tv, R.id.headset_dsc_tv},
                {R.id.motion_title_tv, R.id.motion_dsc_tv}, {R.id.pocket_title_tv, R.id.pocket_dsc_tv},
                {R.id.touch_title_tv, R.id.touch_dsc_tv}};
        for (int[] row : rows)
            System.out.println("row: " + text(main, row[0]) + " - " + text(main, row[1]));
        System.out.println("button: " + ((Button) main.findViewById(R.id.viewThievePicsBtn)).getText());
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            System.out.println("navigation: " + menu.getItem(i).getTitle());

        View screen = main.getWindow().getDecorView();
        // Width and height come from the w360dp-h720dp qualifier after setup's layout;
        // createBitmap throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist there or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/main-screen.png");
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static CharSequence text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText();
    }
}

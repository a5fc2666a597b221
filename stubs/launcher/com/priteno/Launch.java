/*
 * Stand-in for a device, which can't be had here: does the host's part and no more. It launches
 * HomePage under Robolectric, the app's host here, runs the main looper until the home tab's grid
 * has loaded from the server, and writes a PNG of the screen to target/home.png. The stand-in
 * server must be running (README); this is not part of the test run.
 */
package com.priteno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priteno.Activities.HomePage;
import com.priteno.Webservices.ApiClient;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void launch() throws Exception {
        HomePage activity = Robolectric.setupActivity(HomePage.class);
        RecyclerView grid = activity.findViewById(R.id.home_category_grid);
        // Until the first page of categories is in the grid, then a while for their images.
        long loaded = 0, end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (loaded == 0 || System.currentTimeMillis() < loaded + 3000)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (loaded == 0 && grid.getAdapter().getItemCount() > 0 && grid.getAdapter().getItemViewType(0) == 2)
                loaded = System.currentTimeMillis();
        }
        assertTrue("no categories came from " + ApiClient.BASE_URL, loaded > 0);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

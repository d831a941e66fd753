/*
 * Checks ImageLoader against pictures served under one URL prefix: a wide picture is scaled down
 * to the asked width with its aspect ratio kept, and when one view is asked for twice, only the
 * last URL may reach it.
 */
package com.talmerio.imgloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.talmerio.R;
import com.talmerio.testsupport.AppTest;
import com.talmerio.testsupport.AsyncTasks;

import org.junit.Test;

public class ImageLoaderTest extends AppTest {
    private static final String PICTURES = "http://app-server.example/tumappa/public/img/post/";

    @Test
    public void pictureIsScaledDownToTheAskedWidth() throws Exception {
        ImageView view = new ImageView(app);
        new ImageLoader(app).DisplayImage(PICTURES + "hotel.png", R.drawable.stub, view, 160);
        AsyncTasks.awaitIdle(10000);
        assertEquals(160, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // The height keeps the ratio through height times width divided by the source width: a 320
        // by 200 source gives 200 times 160 over 320, which is 100.
        assertEquals(100, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void aRecycledViewNeverShowsThePictureOfItsEarlierRow() throws Exception {
        ImageView row = new ImageView(app);
        new ImageLoader(app).DisplayImage(PICTURES + "hotel.png", R.drawable.stub, row, 100);
        // The second call replaces the view's wanted URL before either task runs, so the first
        // picture fails the URL check in onPostExecute.
        new ImageLoader(app).DisplayImage(PICTURES + "sinfoto.png", R.drawable.stub, row, 100);
        AsyncTasks.awaitIdle(10000);
        // The stub stays: the earlier picture is refused by that check and the later one does not
        // replace the stub.
        assertEquals(R.drawable.stub, shadowOf(row.getDrawable()).getCreatedFromResId());
    }
}
